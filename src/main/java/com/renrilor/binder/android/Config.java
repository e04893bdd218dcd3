package com.renrilor.binder.android;

import java.util.concurrent.TimeUnit;

/**
 * Each server host can be pointed elsewhere with a system property (binder.eula.host,
 * binder.edudentity.host, binder.cps.host, binder.notification.host); the values below are the defaults.
 */
public class Config {

    public static class RemoteFlag {
        /**
         * Key under which the remote offline flag is looked up.
         */
        public static final String OFFLINE = "offline_release";
    }

    /**
     * Eula configurations
     */
    public static class Eula {
        public static final String HOST = System.getProperty("binder.eula.host", "https://appcheck.example");
        public static final String APP_NAME = "BinderCollections";
    }

    public static class Mimes {
        /**
         * 60 minutes converted to milliseconds: 3,600,000.
         */
        public static final long REFRESH_PERIOD_MS = TimeUnit.MILLISECONDS.convert(60, TimeUnit.MINUTES);
    }

    /**
     * Edudentity configurations
     */
    public static class Edudentity {
        public static final String HOST = System.getProperty("binder.edudentity.host", "https://identity.example");
        public static final String APP_ID = "YOUR_APP_ID";
        public static final String APP_KEY = "YOUR_APP_KEY";
        /**
         * No account is preselected by default.
         */
        public static final String DEFAULT_STORED_ACCOUNT = null;
    }

    /**
     * LMS configurations: the app's id and key towards an LMS, with which it signs LMS requests
     */
    public static class Lms {
        public static final String APP_ID = "YOUR_LMS_APP_ID";
        public static final String APP_KEY = "YOUR_LMS_APP_KEY";
    }

    /**
     * CPS Configurations
     */
    public static class Cps {
        public static final String HOST = System.getProperty("binder.cps.host", "https://api.collections.example/");
    }

    /**
     * GCM Configurations
     */
    public static class Gcm {
        public static final String NOTIFICATION_SERVICE_HOST = System.getProperty("binder.notification.host", "https://notification.collections.example");
        /**
         * Sent as the token type when the device registers for notifications.
         */
        public static final int TOKEN_TYPE = 2;
    }
}
