/*
 * Stand-in: starts the stand-in servers under stubs/ once per process and points the app's host
 * settings (the system properties that Config reads) at them. Runs and tests call start() before
 * the app's Config class is first used.
 */
package com.renrilor.standin;

public final class StandIns {
    private static boolean sStarted;

    /** The content server (binder.cps.host). */
    public static ContentServer content;

    /**
     * Tells the content server which user an access token belongs to; the identity stand-in,
     * which issues the tokens, answers it.
     */
    public static volatile ContentServer.TokenCheck tokens;

    private StandIns() {
    }

    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        sStarted = true;

        content = new ContentServer(token -> tokens == null ? null : tokens.userForToken(token));
        // Config.Cps.HOST ends with a slash.
        System.setProperty("binder.cps.host", content.url() + "/");
    }
}
