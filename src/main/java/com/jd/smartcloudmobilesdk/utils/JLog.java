package com.jd.smartcloudmobilesdk.utils;

import android.util.Log;

/**
 * The SDK's log: writes only while debug is on (JDSmartSDK.setDebug).
 */
public class JLog {
    private static final String TAG = "JDSmartSDK";
    private static boolean openDebug = false;

    public static void setOpenDebug(boolean debug) {
        openDebug = debug;
    }

    public static void o(String msg) {
        if (openDebug) {
            Log.d(TAG, msg);
        }
    }
}
