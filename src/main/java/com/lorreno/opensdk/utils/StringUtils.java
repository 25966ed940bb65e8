package com.lorreno.opensdk.utils;

public class StringUtils {
    /** The last four characters of s (all of s when shorter). */
    public static String getLastFourStr(String s) {
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }
}
