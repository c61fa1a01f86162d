/*
 * Wraps two DES ciphers, one per direction, both initialised once with the same key and reused by
 * every call. The output of encrypt can therefore be passed back to decrypt on the same instance.
 * Text crosses the cipher as UTF-8 bytes and travels as unwrapped Base64.
 */
package com.fenvavia.CryptMe;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** DES with the given key; the ciphertext travels as Base64. */
public class DesEncrypter {

	private final Cipher ecipher;
	private final Cipher dcipher;

	/**
	 * Failures in getInstance or init propagate to the caller, and no instance is made.
	 */
	public DesEncrypter(SecretKey key) throws Exception {
		ecipher = Cipher.getInstance("DES");
		dcipher = Cipher.getInstance("DES");
		ecipher.init(Cipher.ENCRYPT_MODE, key);
		dcipher.init(Cipher.DECRYPT_MODE, key);
	}

	public String encrypt(String str) throws Exception {
		byte[] enc = ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(enc, Base64.NO_WRAP);
	}

	public String decrypt(String str) throws Exception {
		// The NO_WRAP flag matches the one used in encrypt.
		byte[] dec = dcipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
		return new String(dec, StandardCharsets.UTF_8);
	}
}
