/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. The key comes from
 * getKey(seed) and the IV is the bytes of vectorName. Both sides must pass the same seed and
 * vector to round-trip. The Base64 helpers turn the binary ciphertext into text without line
 * breaks and back.
 */
package com.v2.clsdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CLXEncryptUtils
{

	public static byte[] encrypt(String clear, String seed, String vectorName) throws Exception {
		SecretKeySpec skeySpec = getKey(seed);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV must be exactly 16 bytes in the platform default charset, or init throws.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(vectorName.getBytes()));
		return cipher.doFinal(clear.getBytes());
	}

	public static String decrypt(byte[] encrypted, String seed, String vectorName) throws Exception {
		SecretKeySpec skeySpec = getKey(seed);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(vectorName.getBytes()));
		byte[] decrypted = cipher.doFinal(encrypted);
		// The plaintext bytes are decoded with the platform default charset, matching encrypt's
		// getBytes.
		return new String(decrypted);
	}

	/**
	 * Builds an AES key from the first 16 bytes of the seed, zero-padded.
	 *
	 * @param seed
	 * @throws Exception
	 */
	public static SecretKeySpec getKey(String seed) throws Exception
	{
		byte[] seedb = seed.getBytes();
		byte[] rawkey = new byte[16]; // 128 bit
		for (int i = 0; i < seedb.length && i < 16; i++) {
			rawkey[i] = seedb[i];
		}
		SecretKeySpec skeySpec = new SecretKeySpec(rawkey, "AES");
		return skeySpec;
	}

	public static byte[] base64Encode(byte[] byteArray) {
		return Base64.encode(byteArray, Base64.NO_WRAP); // NO_WRAP
	}

	public static byte[] base64Decode(String base64EncodedString)
			throws Exception
	{
		// Malformed Base64 makes Android's decoder throw IllegalArgumentException.
		return Base64.decode(base64EncodedString, Base64.NO_WRAP);
	}
}
