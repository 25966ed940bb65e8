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
public class a_2 {
    public static byte[] a(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String a(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] a(byte[] data, byte[] secret, byte[] pid) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, secret, pid).doFinal(data);
    }

    public static byte[] b(byte[] data, byte[] secret, byte[] pid) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE, secret, pid).doFinal(data);
    }

    /** body (one char a byte) encrypted, in Base64. */
    public static String c(String body, byte[] secret, byte[] pid) throws Exception {
        return a(b(body.getBytes(StandardCharsets.ISO_8859_1), secret, pid));
    }

    private static Cipher cipher(int mode, byte[] secret, byte[] pid) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);
        byte[] iv = MessageDigest.getInstance("MD5").digest(pid);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
