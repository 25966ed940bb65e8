package com.open.opensdk.api.utils;

/**
 * Base64 text of the REST client's signatures and header values (standard alphabet, no line
 * breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
