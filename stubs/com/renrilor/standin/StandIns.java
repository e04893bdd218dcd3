/*
 * Stand-in: starts the stand-in servers under stubs/ once per process and points the app's host
 * settings (the system properties that Config reads) at them. Runs and tests call start() before
 * the app's Config class is first used.
 */
package com.renrilor.standin;

import com.renrilor.binder.android.Config;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class StandIns {
    private static boolean sStarted;
    private static IdentityServer sIdentity;
    private static EulaServer sEula;
    private static NotificationServer sNotification;
    private static ContentServer sContent;
    private static LmsServer sLms;

    private StandIns() {
    }

    public static synchronized void start() {
        if (sStarted) {
            return;
        }
        // The app's id and key are compile-time constants, so reading them leaves Config's hosts
        // unread until the properties below are set.
        sIdentity = new IdentityServer(Config.Edudentity.APP_ID, Config.Edudentity.APP_KEY);
        System.setProperty("binder.edudentity.host", sIdentity.url());
        sStarted = true;
        sEula = new EulaServer();
        System.setProperty("binder.eula.host", sEula.url());
        sNotification = new NotificationServer();
        System.setProperty("binder.notification.host", sNotification.url());
        // The content server knows users by the access tokens the identity server issued.
        final IdentityServer identity = sIdentity;
        sContent = new ContentServer(token -> identity.userForToken(token));
        // Config.Cps.HOST ends with a slash.
        System.setProperty("binder.cps.host", sContent.url() + "/");
    }

    /**
     * The LMS, started on first use rather than in start(): it holds the fixed port 443, which a
     * run only takes when it goes to the LMS. The user reaches it by typing its host name
     * (LmsServer.HOST); this JVM's default SSL context trusts its certificate from then on.
     */
    public static synchronized LmsServer lms() {
        start();
        if (sLms == null) {
            sLms = new LmsServer(Config.Lms.APP_ID, Config.Lms.APP_KEY);
            SSLContext trusting = sLms.trustingContext();
            SSLContext.setDefault(trusting);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        }
        return sLms;
    }

    public static EulaServer eula() {
        return sEula;
    }

    public static NotificationServer notification() {
        return sNotification;
    }

    /** The identity server; the other stand-ins check access tokens with it. */
    public static synchronized IdentityServer identity() {
        start();
        return sIdentity;
    }

    /** The content server. */
    public static synchronized ContentServer content() {
        start();
        return sContent;
    }
}
