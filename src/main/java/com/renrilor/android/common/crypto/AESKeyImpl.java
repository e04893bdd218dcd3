/*
 * Holds a ready SecretKey and reports its size and Base64 form, both computed from the encoded
 * bytes on each call.
 */
package com.renrilor.android.common.crypto;

import android.util.Base64;

import javax.crypto.SecretKey;

public class AESKeyImpl implements AESKey {
    private final SecretKey key;

    AESKeyImpl(SecretKey key) {
        this.key = key;
    }

    public SecretKey getKey() {
        return this.key;
    }

    public int getKeyBitSize() {
        // A 32-byte encoded key gives 256.
        return this.key.getEncoded().length * 8;
    }

    public String getBase64() {
        return Base64.encodeToString(this.key.getEncoded(), Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
