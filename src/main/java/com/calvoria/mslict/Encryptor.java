/*
 * Encrypts and decrypts strings with AES-CBC and PKCS5 padding, with URL-safe Base64 as the text
 * form. encryptString and decryptString take the first 16 characters of the device UDID and their
 * reverse as key and IV, and the forward flag swaps which is which. A string must therefore be
 * decrypted with the same forward value it was encrypted with. Every failure is printed and
 * returns null.
 */
package com.calvoria.mslict;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {
    public static final String TAG = "Encryptor";

    /**
     * The UTF-8 key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws and null is
     * returned. The data and IV use the platform default charset. With URL_SAFE alone, Android's
     * Base64 also inserts line breaks and a trailing newline.
     */
    public static String encrypt(String key, String data, String ivStr) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // 初始化Cipher对象
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(data.getBytes());
            return new String(Base64.encode(encrypted, Base64.URL_SAFE));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String decrypt(String key, String data, String ivStr) {

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            // 初始化Cipher对象
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            // A wrong key, a wrong IV or damaged input usually fails the padding check in doFinal,
            // and the method then returns null.
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.URL_SAFE));
            return new String(decrypted);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String encryptString(String str) {
        return Encryptor.encryptString(str, false);
    }

    public static String decryptString(String str) {
        return Encryptor.decryptString(str, false);
    }

    /**
     * For a prefix P of 16 characters and its reverse R, forward=false uses key P with IV R and
     * forward=true uses key R with IV P. A UDID shorter than 16 characters makes substring throw
     * before any try block.
     */
    public static String decryptString(String str, boolean forward) {
        String sUUId = mslict.getUDID().substring(0, 16);
        if(forward) {
            return Encryptor.decrypt(new StringBuilder(sUUId).reverse().toString(), str, sUUId);
        }
        return Encryptor.decrypt(sUUId, str, new StringBuilder(sUUId).reverse().toString());
    }

    public static String encryptString(String str, boolean forward) {
        String sUUId = mslict.getUDID().substring(0, 16);
        if(forward) {
            return Encryptor.encrypt(new StringBuilder(sUUId).reverse().toString(), str, sUUId);
        }
        return Encryptor.encrypt(sUUId, str, new StringBuilder(sUUId).reverse().toString());
    }
}
