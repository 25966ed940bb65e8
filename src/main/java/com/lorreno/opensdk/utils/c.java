package com.lorreno.opensdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a message: two command bytes, then items of type (1 byte), length (1 byte) and value.
 * The map holds "cmdH_cmdL" and each item's type, all in hex.
 */
public class c {
    /** item: result, "01" is a failure */
    public static final String b = "01";
    /** command: the device's public key answer */
    public static final String c = "0000";
    /** item: the device's public key, X and Y */
    public static final String d = "02";
    /** command: the device information answer */
    public static final String e = "0010";
    /** item: product id */
    public static final String f = "03";
    /** item: serial number */
    public static final String g = "04";
    /** item: token */
    public static final String h_2 = "05";
    /** command: the Wi-Fi set-up answer */
    public static final String i = "0011";

    public static Map<String, String> a(byte[] msg) {
        Map<String, String> map = new HashMap<>();
        if (msg == null || msg.length < 2) {
            return map;
        }
        map.put("cmdH_cmdL", h.a(msg, 0, 2));
        int p = 2;
        while (p + 2 <= msg.length) {
            int len = Math.min(msg[p + 1] & 0xff, msg.length - p - 2);
            map.put(h.a(msg, p, 1), h.a(msg, p + 2, len));
            p += 2 + len;
        }
        return map;
    }
}
