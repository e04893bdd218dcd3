/*
 * Defers turning a password and salt into an AES key until the key, its size or its Base64 form is
 * first requested. That first call hashes salt then password with SHA-256, wraps the 32-byte
 * digest as a 256-bit key, and keeps it in loadedKey. The input arrays are then zeroed. All public
 * methods are synchronized on the instance, so concurrent first calls derive the key only once.
 */
package com.renrilor.android.common.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Describes a key of type AES. Keys can be built from a password.
 *
 * Uses SHA-256 and loads lazily.
 */
public class LazyAESKey implements AESKey {
    private AESKey loadedKey;

    /**
     * These are the caller's own arrays, not copies, so the caller's password and salt bytes are
     * overwritten with zeros after the first load.
     */
    private byte[] password;
    private byte[] salt;

    public LazyAESKey(byte[] password, byte[] salt) {
        this.password = password;
        this.salt = salt;
    }

    public synchronized SecretKey getKey() {
        this.loadKey();
        return this.loadedKey.getKey();
    }

    public synchronized int getKeyBitSize() {
        this.loadKey();
        return this.loadedKey.getKeyBitSize();
    }

    public synchronized String getBase64() {
        this.loadKey();
        return this.loadedKey.getBase64();
    }

    private synchronized void loadKey() {
        // Once a key exists, later calls return here, so the cleared inputs are never read again.
        if(this.loadedKey != null) {
            return;
        }
        GeneralSecurityException error = null;
        try {
            this.deriveKey();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException exc) {
            error = exc;
        }
        // If derivation fails, loadedKey stays null and the inputs are left intact, so a later
        // call tries again. The checked exception reaches callers as a RuntimeException.
        if(error != null) {
            throw new RuntimeException("Unable to load key", error);
        }

        // Clear out the password & salt so we can't load again.

        for(int i = 0; i < this.password.length; i++) {
            this.password[i] = 0;
        }
        for(int i = 0; i < this.salt.length; i++) {
            this.salt[i] = 0;
        }
        // Dropping the references after zeroing means a later derivation attempt would fail with a
        // NullPointerException, which is why the loadedKey check above must run first.
        this.password = null;
        this.salt = null;
    }

    private synchronized void deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // Order matters: salt then password gives a different digest, and so a different key, than
        // password then salt.
        digest.update(this.salt);
        digest.update(this.password);
        byte[] keyBytes = digest.digest();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        this.loadedKey = new AESKeyImpl(key);
    }
}
