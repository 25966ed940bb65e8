package com.open.opensdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as 32 hex digits (callers lower-case it for the stream keys).
 */
public class MD5Utils {

    public static String getMD5(String str) throws NoSuchAlgorithmException {
        byte[] bs = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bs.length * 2);
        for (byte b : bs) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
