package com.renrilor.android.common.crypto;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The README's example of the common library's AES cipher with a key made from a password. */
public class AESCipherTest {

    /** The text comes back encrypted as Base64 and decrypts to itself with the same key. */
    @Test
    public void encryptsAndDecryptsWithLazyKey() throws Exception {
        AESKey key = new LazyAESKey("a password".getBytes("UTF-8"), "a salt".getBytes("UTF-8"));
        AESCipher aes = AESCipher.getInstance();
        String secret = aes.doEncrypt("Read chapter 2", key, AESCipher.BASE_64_OUTPUT);
        assertNotEquals("Read chapter 2", secret);

        assertEquals("Read chapter 2", aes.doDecrypt(secret, key, AESCipher.BASE_64_INPUT));
    }
}
