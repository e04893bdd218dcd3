/*
 * Encrypts and decrypts strings with AES in CBC mode, carrying the ciphertext as Base64 text. Both
 * directions derive every input from the password alone: a 256-bit key from PBKDF2 with 100
 * iterations, salted with the password's first 16 bytes, and an IV taken from its bytes 16 to 31.
 * A given plaintext and password therefore give the same ciphertext on every call, and decrypt
 * needs the exact password that encrypt used. Any failure inside either call is logged and
 * surfaced as CryptoException.
 */
package com.renrilor.android.common.util;

import android.util.Base64;

import com.renrilor.android.common.log.AppLog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	
	private static final String TAG = Crypto.class.getCanonicalName();
	
	private static final String CIPHER_ALGORITHM	= "AES/CBC/PKCS5Padding";
	private static final String KEY_FACTORY_ALGORITHM	= "PBKDF2WithHmacSHA1";
	private static final String KEY_SPEC_ALGORITHM = "AES";
	private static final String CHARSET		= "UTF-8";

	private static final int KEY_LENGTH	= 256;							// bits
	private static final int ITERATIONS	= 100;
	private static final int SALT_LENGTH	= 16;							// bytes
	private static final int IV_LENGTH		= 16;							// bytes

	public static String encrypt(String plaintext, String password) throws CryptoException {
		
		// The check counts characters, while getIv needs 32 bytes. 32 is KEY_LENGTH / Byte.SIZE,
		// the figure shown in the message. A 32-character ASCII password gives exactly 32 UTF-8
		// bytes.
		if (password.length() < 32) {
			throw new IllegalArgumentException(String.format("password must be at least %d characters long", (KEY_LENGTH / Byte.SIZE)));
		}
		
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getSecret(password), new IvParameterSpec(getIv(password.getBytes(CHARSET))));
			byte[] results = cipher.doFinal(plaintext.getBytes(CHARSET));
			return encode(results);
		} catch (Exception e) {
			AppLog.exception(TAG, "an error occured while encrypting your message", e);
		}
		
		// Reached only after the catch block has logged a failure. The cause is not attached to
		// this exception.
		throw new CryptoException();
	}

	public static String decrypt(String ciphertext, String password) throws CryptoException {
		// No length check is made here. A password shorter than 32 bytes makes getIv's array copy
		// throw, and the catch turns that into CryptoException.
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getSecret(password), new IvParameterSpec(getIv(password.getBytes(CHARSET))));
			return new String(cipher.doFinal(decode(ciphertext)), CHARSET);
		} catch (Exception e) {
			AppLog.exception(TAG, "an error occured while decrypting your message", e);
		}
		
		throw new CryptoException();
	}

	private static String encode(byte[] data) throws UnsupportedEncodingException {
		return new String(Base64.encode(data, Base64.DEFAULT), CHARSET);
	}

	private static byte[] decode(String data) throws UnsupportedEncodingException {
		return Base64.decode(data.getBytes(CHARSET), Base64.DEFAULT);
	}

	private static SecretKey getSecret(String password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// The derived key bytes are rewrapped as an AES key spec so the AES cipher accepts them.
		SecretKey key = SecretKeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generateSecret(new PBEKeySpec(password.toCharArray(), getSalt(password.getBytes()), ITERATIONS, KEY_LENGTH));
		return new SecretKeySpec(key.getEncoded(), KEY_SPEC_ALGORITHM);
	}

	private static byte[] getSalt(byte[] password) {
		byte[] saltBytes = new byte[SALT_LENGTH];
		// Copies bytes 0 to 15. For a password of at least 32 bytes, the salt and the IV never
		// overlap.
		System.arraycopy(password, 0, saltBytes, 0, saltBytes.length);
		return saltBytes;
	}

	private static byte[] getIv(byte[] password) {
		byte[] ivBytes = new byte[IV_LENGTH];
		// Starts at offset IV_LENGTH, so it reads bytes 16 to 31 of the password.
		System.arraycopy(password, IV_LENGTH, ivBytes, 0, ivBytes.length);
		return ivBytes;
	}
	
	/**
	 * A convenient little wrapper exception.
	 * 
	 */
	public static class CryptoException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
}
