package com.renrilor.binder.android;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Works around the weak default SecureRandom of Android 4.1 to 4.3 (API 16 to 18): on those
 * versions it installs, ahead of every other provider, a SHA1PRNG that reads the kernel's
 * /dev/urandom. On other versions the platform's generator is sound and nothing is changed.
 */
public final class PRNGFixes {

    private static final int FIRST_AFFECTED_SDK = 16;
    private static final int LAST_AFFECTED_SDK = 18;
    private static final File URANDOM = new File("/dev/urandom");

    private PRNGFixes() {
    }

    /**
     * Applies the fix if this Android version needs it. Safe to call more than once.
     *
     * @throws SecurityException if the fix could not be installed
     */
    public static void apply() {
        if (Build.VERSION.SDK_INT < FIRST_AFFECTED_SDK || Build.VERSION.SDK_INT > LAST_AFFECTED_SDK) {
            return;
        }
        installUrandomProvider();
    }

    private static void installUrandomProvider() {
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length < 1 || !UrandomProvider.NAME.equals(providers[0].getName())) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }
        // Check that both ways of asking for a generator now get this one.
        if (!UrandomProvider.NAME.equals(new SecureRandom().getProvider().getName())) {
            throw new SecurityException("new SecureRandom() does not use " + UrandomProvider.NAME);
        }
        try {
            if (!UrandomProvider.NAME.equals(SecureRandom.getInstance("SHA1PRNG").getProvider().getName())) {
                throw new SecurityException("SecureRandom.getInstance(\"SHA1PRNG\") does not use " + UrandomProvider.NAME);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityException("SHA1PRNG not available", e);
        }
    }

    private static class UrandomProvider extends Provider {
        static final String NAME = "UrandomPRNG";

        UrandomProvider() {
            super(NAME, 1.0, "SHA1PRNG that reads /dev/urandom");
            put("SecureRandom.SHA1PRNG", UrandomSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    /**
     * Reads every byte from /dev/urandom; a seed the caller supplies is mixed in by the kernel
     * when written there.
     */
    public static class UrandomSecureRandom extends SecureRandomSpi {
        private static final Object LOCK = new Object();
        private static DataInputStream sInput;

        @Override
        protected void engineSetSeed(byte[] seed) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(URANDOM)) {
                out.write(seed);
            } catch (IOException ignored) {
                // Writing a seed is optional; the kernel pool stays seeded either way.
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try {
                synchronized (LOCK) {
                    if (sInput == null) {
                        sInput = new DataInputStream(new FileInputStream(URANDOM));
                    }
                    sInput.readFully(bytes);
                }
            } catch (IOException e) {
                throw new SecurityException("Failed to read from " + URANDOM, e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }
    }
}
