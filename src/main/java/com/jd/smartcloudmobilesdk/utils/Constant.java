/*
 * Shared string keys and server-selection values held as static fields.
 */
package com.jd.smartcloudmobilesdk.utils;

public class Constant {
    public static final String KEY_FEED_ID = "feed_id";
    public static final String KEY_DEVICE_TYPE = "device_type";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_DEVICE_MAC = "device_mac";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_URL = "url";
    public static final String KEY_PRODUCT_UUID = "product_uuid";

    /**
     * IS_INNER and SERVER_ADDRESS are not final, so any caller can change them at runtime;
     * SERVER_ADDRESS starts at 0, the same value as SERVER_ONLINE.
     */
    public static boolean IS_INNER = false;
    public static int SERVER_ADDRESS = 0;
    public static final int SERVER_ONLINE = 0;
    public static final int SERVER_BOX = 1;
    public static final int SERVER_YFT = 2;
    public static final int SERVER_107 = 3;

}
