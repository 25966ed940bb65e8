/*
 * Computes MD5 digests of a string's bytes or of a file's contents and turns them into text
 * through a shared nibble lookup table. encode uppercases its text and returns null if MD5 is
 * unavailable. getMD5 reads the file in 2048-byte chunks and returns null on any failure.
 */
package com.zenvanor.modules.dolynk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {
    private static byte[] hex = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};

    public static String encode(String str) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(str.getBytes());
            result = convertToHexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result != null ? result.toUpperCase() : null;
    }

    public static String encodeToLowerCase(String str) {
        // Calls toLowerCase on encode's result, so it throws NullPointerException whenever encode
        // returns null.
        return encode(str).toLowerCase();
    }

    public static String getMD5(File file) {
        FileInputStream is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[0x800];
            int length;
            while ((length = is.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            return convertToHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits two table entries per byte, high nibble first. The 0x0f mask keeps each index within
     * 0..15 even for negative bytes, where the shift carries the sign.
     */
    private static String convertToHexString(byte[] data) {
        byte[] buffer = new byte[data.length * 2];
        int index = 0;
        for (byte b : data) {
            buffer[index++] = hex[(b >> 0x4) & 0x0f];
            buffer[index++] = hex[b & 0x0f];
        }
        return new String(buffer);
    }
}
