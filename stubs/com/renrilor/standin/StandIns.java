/*
 * Stand-in: starts the stand-in servers under stubs/ once per process and points the app's host
 * settings (the system properties that Config reads) at them. Runs and tests call start() before
 * the app's Config class is first used.
 */
package com.renrilor.standin;

public final class StandIns {
    private static boolean sStarted;
    private static EulaServer sEula;

    private StandIns() {
    }

    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        sStarted = true;
        sEula = new EulaServer();
        System.setProperty("binder.eula.host", sEula.url());
    }

    public static EulaServer eula() {
        return sEula;
    }
}
