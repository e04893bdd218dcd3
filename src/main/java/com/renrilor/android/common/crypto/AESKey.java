package com.renrilor.android.common.crypto;

import javax.crypto.SecretKey;

/**
 * Represents an AESKey
 */
public interface AESKey {
    /**
     * Gets the underlying {@link SecretKey} that can be used with the standard Java cryptography
     * classes.
     * @return a {@link SecretKey} with the properties of the key
     */
    SecretKey getKey();

    /**
     * Gets the bit size of the underlying AESKey.
     * @return the key bit size
     */
    int getKeyBitSize();

    /**
     * Gets the AESKey as a Base64 encoded string
     * @return a Base64-encoded key with NO_WRAP and NO_PADDING flags specified
     * @see android.util.Base64
     */
    String getBase64();
}
