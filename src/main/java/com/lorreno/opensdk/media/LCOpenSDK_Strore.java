package com.lorreno.opensdk.media;

/**
 * Keeps the key that play tokens are decrypted with, once the platform has handed it out.
 */
public class LCOpenSDK_Strore {
    private static final LCOpenSDK_Strore instance = new LCOpenSDK_Strore();
    private volatile String key;

    public static LCOpenSDK_Strore getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
