package com.calvoria.mslict.whale;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Store and key names for the smart-home account: MD5 as 32 lower-case hex digits.
 */
public class Md5Util {

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
