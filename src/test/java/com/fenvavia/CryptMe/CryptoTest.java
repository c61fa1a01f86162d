/*
 * Checks which strings Crypto.isEncrypted accepts and that damaged texts fail to decrypt.
 * Ciphertexts are made the same way the app makes them: a fresh salt, a key derived from it, then
 * encryptPkcs12.
 */
package com.fenvavia.CryptMe;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

	/**
	 * The salt is passed to both calls; a different salt for the key would make the text
	 * undecryptable.
	 */
	private static String encrypt(String plaintext, String password) {
		byte[] salt = Crypto.generateSalt();
		return Crypto.encryptPkcs12(plaintext, Crypto.deriveKeyPkcs12(salt, password), salt);
	}

	@Test
	public void isEncryptedOnlyForSaltAndCipherBlocks() {
		String ciphertext = encrypt("hello", "secret");
		assertTrue(Crypto.isEncrypted(ciphertext));
		assertFalse(Crypto.isEncrypted(""));
		assertFalse(Crypto.isEncrypted("hello"));
		// Brackets in ordinary text give three fields, so the text is not taken for ciphertext.
		assertFalse(Crypto.isEncrypted("see [1] and [2]"));
		// A second "]" makes three fields.
		assertFalse(Crypto.isEncrypted(ciphertext + "]AAAA"));
		// Dropping 4 Base64 characters leaves 20, or 15 bytes, which is not a whole number of
		// 16-byte blocks.
		assertFalse(Crypto.isEncrypted(ciphertext.substring(0, ciphertext.length() - 4)));
	}

	@Test
	public void damagedTextFailsToDecrypt() {
		String ciphertext = encrypt("hello", "secret");
		// "hello" has no "]", so decodeFields throws IllegalArgumentException, a RuntimeException.
		assertThrows(RuntimeException.class, () -> Crypto.decryptPkcs12("hello", "secret"));
		assertThrows(RuntimeException.class,
				() -> Crypto.decryptPkcs12(ciphertext.substring(0, ciphertext.length() - 4), "secret"));
	}
}
