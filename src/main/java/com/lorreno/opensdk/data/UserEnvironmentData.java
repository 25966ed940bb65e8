package com.lorreno.opensdk.data;

import android.os.Build;

/**
 * The phone the SDK runs on, reported once per window.
 */
public class UserEnvironmentData {
    private static final UserEnvironmentData instance = new UserEnvironmentData();

    public static UserEnvironmentData getInstance() {
        return instance;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getNetworkType() {
        return InternetUtil.getInstance().getNetworkType();
    }
}
