/*
 * Encrypts and decrypts text with a password-based AES-CBC cipher whose key comes from a password
 * and a random salt. The salt feeds both the key, in deriveKeyPkcs12, and the cipher parameters,
 * in cipher. So encryptPkcs12 must be given the same salt that the key was derived from. It writes
 * that salt in front of the ciphertext, which lets decryptPkcs12 rebuild key and cipher from the
 * password alone. isEncrypted and decryptPkcs12 both go through decodeFields, so they split and
 * decode a text the same way.
 */
package com.fenvavia.CryptMe;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based encryption: a PKCS#12 key derived from the password and a random salt, AES-CBC,
 * written as Base64(salt) DELIMITER Base64(ciphertext).
 */
public class Crypto {

	/**
	 * Used both when deriving the key and when initialising the cipher, so texts made with one
	 * value cannot be decrypted after changing it.
	 */
	private static final int ITERATION_COUNT = 1000;
	/**
	 * isEncrypted accepts only a first field that decodes to exactly this many bytes, so changing
	 * it stops existing texts from being recognised.
	 */
	private static final int SALT_LENGTH = 8;
	/**
	 * The salt and ciphertext are Base64 without wrapping, and "]" is not a Base64 character, so a
	 * well-formed text splits into exactly two fields.
	 */
	private static final String DELIMITER = "]";

	/**
	 * Read on every call, both for the key size and for the algorithm name, so a text must be
	 * decrypted with the same value it was encrypted with.
	 */
	public static int key_length = 128;

	private static String pkcs12Algorithm() {
		// With key_length 128 this gives "PBEWITHSHA256AND128BITAES-CBC-BC".
		return "PBEWITHSHA256AND" + key_length + "BITAES-CBC-BC";
	}

	public static byte[] generateSalt() {
		byte[] salt = new byte[SALT_LENGTH];
		// A fresh salt per text means the same password and plaintext give different output each
		// time.
		new SecureRandom().nextBytes(salt);
		return salt;
	}

	public static SecretKey deriveKeyPkcs12(byte[] salt, String password) {
		try {
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt,
					ITERATION_COUNT, key_length);
			return SecretKeyFactory.getInstance(pkcs12Algorithm()).generateSecret(keySpec);
		} catch (Exception e) {
			// Checked failures from the key factory reach callers as unchecked exceptions.
			throw new RuntimeException(e);
		}
	}

	public static String encryptPkcs12(String plaintext, SecretKey key, byte[] salt) {
		try {
			byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, salt)
					.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
			// The 8-byte salt becomes 12 Base64 characters; "hello" (5 bytes) pads to one 16-byte
			// block, or 24 characters, so the whole text is 37 characters.
			return toBase64(salt) + DELIMITER + toBase64(cipherText);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String decryptPkcs12(String ciphertext, String password) {
		try {
			// Wrong field counts and bad Base64 raise IllegalArgumentException here, which the
			// first catch passes on unchanged.
			byte[][] fields = decodeFields(ciphertext);
			byte[] salt = fields[0];
			// The key is re-derived from the salt stored in the text, so only the password has to
			// be supplied.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, deriveKeyPkcs12(salt, password), salt)
					.doFinal(fields[1]);
			// a wrong key may still end in valid padding: its bytes are then rarely valid UTF-8
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
		} catch (RuntimeException e) {
			// Unchecked exceptions such as IllegalArgumentException reach callers as they are;
			// only checked ones, like a padding failure or a CharacterCodingException from the
			// strict UTF-8 decoder, are wrapped below.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks only the shape of the text, not whether any password opens it. "hello" gives one
	 * field and "see [1] and [2]" gives three, so both return false.
	 */
	public static boolean isEncrypted(String text) {
		try {
			byte[][] fields = decodeFields(text);
			// The AES-CBC output is whole 16-byte blocks, and at least one of them.
			return fields[0].length == SALT_LENGTH
					&& fields[1].length > 0 && fields[1].length % 16 == 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder buff = new StringBuilder();
		for (byte b : bytes) {
			// %02X prints each byte as two upper-case hex digits; a negative byte such as -1 is
			// printed as "FF".
			buff.append(String.format("%02X", b));
		}
		return buff.toString();
	}

	private static Cipher cipher(int mode, SecretKey key, byte[] salt) throws Exception {
		Cipher cipher = Cipher.getInstance(pkcs12Algorithm());
		// The salt and iteration count are passed again as cipher parameters, alongside the key
		// made from them.
		cipher.init(mode, key, new PBEParameterSpec(salt, ITERATION_COUNT));
		return cipher;
	}

	/** The salt and the ciphertext of an encrypted text; IllegalArgumentException for other text. */
	private static byte[][] decodeFields(String text) {
		// Limit -1 keeps trailing empty fields, so "abc]" gives two fields, the second empty,
		// which isEncrypted then rejects by length.
		String[] fields = text.split(DELIMITER, -1);
		if (fields.length != 2) {
			throw new IllegalArgumentException("Invalid encrypted text format");
		}
		// Base64.decode throws IllegalArgumentException on characters outside the alphabet, which
		// isEncrypted turns into false.
		return new byte[][] { Base64.decode(fields[0], Base64.NO_WRAP),
				Base64.decode(fields[1], Base64.NO_WRAP) };
	}

	private static String toBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
