/*
 * Encrypts and decrypts strings with AES, using one shared Cipher per instance, and can optionally
 * Base64-decode the input or Base64-encode the output. Callers pick the encodings with a bit mask.
 * A typical pairing is encrypting UTF-8 text with BASE_64_OUTPUT and later decrypting that text
 * with BASE_64_INPUT. getAlgos is a separate diagnostic that lists the security providers'
 * entries.
 */
package com.renrilor.android.common.crypto;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class AESCipher {
    private final Cipher cipher;

    /**
     * Bit flags to OR together: 1 decodes Base64 input, 2 produces Base64 output, and 3 does both.
     */
    public final static int BASE_64_INPUT = 1;
    public final static int BASE_64_OUTPUT = 1 << 1;

    private AESCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        this.cipher = Cipher.getInstance("AES");
    }

    public String doEncrypt(String contents, AESKey key, int flags) throws Exception {
        return doCrypt(Cipher.ENCRYPT_MODE, key, contents, flags);
    }

    public String doDecrypt(String contents, AESKey key, int flags) throws Exception {
        return doCrypt(Cipher.DECRYPT_MODE, key, contents, flags);
    }

    /**
     * The method is synchronized because init and doFinal change the shared Cipher's state, and
     * interleaved calls from two threads would corrupt each other's results.
     */
    private synchronized String doCrypt(int mode, AESKey key, String contents, int flags) throws Exception {
        byte[] rawInput;
        byte[] rawOutput;
        if((flags & BASE_64_INPUT) > 0) {
            // The input must be Base64 without padding or line breaks, matching the form produced
            // for BASE_64_OUTPUT.
            rawInput = Base64.decode(contents, Base64.NO_WRAP | Base64.NO_PADDING);
        } else {
            rawInput = contents.getBytes("UTF-8");
        }

        cipher.init(mode, key.getKey());
        rawOutput = cipher.doFinal(rawInput);

        if((flags & BASE_64_OUTPUT) > 0) {
            return Base64.encodeToString(rawOutput, Base64.NO_WRAP | Base64.NO_PADDING);
        } else {
            // Without BASE_64_OUTPUT the raw bytes are read back as UTF-8, which fits decrypted
            // text but can mangle encrypted bytes.
            return new String(rawOutput, "UTF-8");
        }
    }

    public static AESCipher getInstance() throws Exception {
        return new AESCipher();
    }

    /**
     * Gets a list of all the installed {@link java.security.Provider}s and the algorithms they
     * support.
     *
     * @return a set of strings indicating the algorithms and what provider supports them
     */
    public static Set<String> getAlgos() {
        Set<String> toReturn = new TreeSet<>();
        for(Provider provider : Security.getProviders()) {
            for(Map.Entry<Object, Object> entry : provider.entrySet()) {
                String algo = entry.getKey().toString() + " -> " + entry.getValue().toString();
                // The prefix has 10 characters, so "Alg.Alias.X -> Y" is recorded as "X -> Y". The
                // TreeSet sorts the entries and removes duplicates.
                if(algo.startsWith("Alg.Alias.")) {
                    algo = algo.substring(10);
                }
                toReturn.add(algo);
            }
        }
        return toReturn;
    }
}
