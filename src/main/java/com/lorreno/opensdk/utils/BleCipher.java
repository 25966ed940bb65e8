package com.lorreno.opensdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 and the session's AES (CBC, PKCS5): the key is the first 16 bytes of the shared
 * secret's SHA-256, the IV the MD5 of the product id.
 */
public class BleCipher {
    public static byte[] fromBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String toBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] decrypt(byte[] data, byte[] secret, byte[] pid) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, secret, pid).doFinal(data);
    }

    public static byte[] encrypt(byte[] data, byte[] secret, byte[] pid) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, secret, pid).doFinal(data);
    }

    /** body (one char a byte) encrypted, in Base64. */
    public static String encryptToBase64(String body, byte[] secret, byte[] pid) throws Exception {
        return toBase64(encrypt(body.getBytes(StandardCharsets.ISO_8859_1), secret, pid));
    }

    private static Cipher cipher(int mode, byte[] secret, byte[] pid) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);
        byte[] iv = MessageDigest.getInstance("MD5").digest(pid);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
