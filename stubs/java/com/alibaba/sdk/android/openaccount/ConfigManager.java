/*
 * Stand-in for the OpenAccount SDK's settings (com.alibaba.sdk.android.openaccount, not served by
 * any registry): keeps the bundle name it is given.
 */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();
    private String bundleName;

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
