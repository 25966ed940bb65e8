package com.lorreno.opensdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a message: two command bytes, then items of type (1 byte), length (1 byte) and value.
 * The map holds "cmdH_cmdL" and each item's type, all in hex.
 */
public class BleMessage {
    /** item: result, "01" is a failure */
    public static final String RESULT = "01";
    /** command: the device's public key answer */
    public static final String CMD_PUBLIC_KEY = "0000";
    /** item: the device's public key, X and Y */
    public static final String PUBLIC_KEY = "02";
    /** command: the device information answer */
    public static final String CMD_DEVICE_INFO = "0010";
    /** item: product id */
    public static final String PRODUCT_ID = "03";
    /** item: serial number */
    public static final String SERIAL_NUMBER = "04";
    /** item: token */
    public static final String TOKEN = "05";
    /** command: the Wi-Fi set-up answer */
    public static final String CMD_WIFI_CONFIG = "0011";

    public static Map<String, String> parse(byte[] msg) {
        Map<String, String> map = new HashMap<>();
        if (msg == null || msg.length < 2) {
            return map;
        }
        map.put("cmdH_cmdL", BleBytes.hex(msg, 0, 2));
        int p = 2;
        while (p + 2 <= msg.length) {
            int len = Math.min(msg[p + 1] & 0xff, msg.length - p - 2);
            map.put(BleBytes.hex(msg, p, 1), BleBytes.hex(msg, p + 2, len));
            p += 2 + len;
        }
        return map;
    }
}
