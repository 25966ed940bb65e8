/*
 * Turns a key string into a DES key and builds one encrypt cipher and one decrypt cipher from it.
 * The class also converts between bytes and lowercase hex text. The string overloads chain these
 * steps: encrypt enciphers the text's bytes and hex-encodes the result, and decrypt hex-decodes,
 * deciphers and reads the bytes as UTF-8. Both ciphers are built once in the constructor and
 * reused by every call.
 */
package com.pelderex.MediaPlayer;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

class DESUtil {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * DESKeySpec reads only the first 8 bytes of the key string, and a string shorter than 8 bytes
     * makes it throw. Any exception here is only printed, which leaves both ciphers null, so later
     * encrypt or decrypt calls hit a NullPointerException.
     */
    public DESUtil(String encryptKey) {
        try {
            SecureRandom sr = new SecureRandom();
            DESKeySpec dks = new DESKeySpec(encryptKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(dks);
            this.encryptCipher = Cipher.getInstance("DES");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, key, sr);
            this.decryptCipher = Cipher.getInstance("DES");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, key, sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts bytes to a lowercase hex string, two digits per byte
    public static String byteArr2HexStr(byte[] arrB) {
        int iLen = arrB.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            // Java bytes are signed, so adding 256 maps them into 0..255; -1 becomes 255 and
            // prints as "ff".
            while (intTmp < 0) {
                intTmp += 256;
            }
            // Integer.toString gives a single digit below 16, so the leading zero keeps every byte
            // at two characters; 10 becomes "0a".
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * Reads the text two characters at a time, so "0aff" yields {10, -1}: parseInt gives 255 and
     * the byte cast wraps it to -1. With an odd length, the last two-character read runs past the
     * end and throws.
     */
    public static byte[] hexStr2ByteArr(String strIn) {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    public byte[] encrypt(byte[] src) throws IllegalBlockSizeException,
            BadPaddingException {
        return encryptCipher.doFinal(src);
    }

    public String encrypt(String strData) throws IllegalBlockSizeException,
            BadPaddingException {
        return byteArr2HexStr(encrypt(strData.getBytes()));
    }

    public byte[] decrypt(byte[] src) throws IllegalBlockSizeException,
            BadPaddingException {
        return this.decryptCipher.doFinal(src);
    }

    public String decrypt(String strData) throws IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // Reverses encrypt(String) by decoding the hex and then deciphering; a wrong key or
        // altered text normally shows up as BadPaddingException.
        return new String(this.decrypt(hexStr2ByteArr(strData)), "UTF-8");
    }

    @SuppressWarnings("unused")
    private Key getKey(byte[] arrBTmp) {
        byte[] arrB = new byte[8];
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        Key key = new javax.crypto.spec.SecretKeySpec(arrB, "DES");
        return key;
    }

    public static void main(String[] args) throws IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // Round trip: prints the hex ciphertext of "12345", then its decryption.
        DESUtil des = new DESUtil("encryptKey");
        String s = des.encrypt("12345");

        System.out.println(s);
        System.out.println(des.decrypt(s));
    }

}
