package com.open.opensdk.api.utils;

import android.util.Log;

/**
 * The REST client's log, kept apart from the native Logger so that requests log before and
 * without the SDK's libraries.
 */
public class BaseLogger {
    private static final String TAG = "OpenSDK Api";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
