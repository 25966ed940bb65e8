package com.v2.clsdk.common;

import android.util.Log;

/**
 * The camera SDK's log: android.util.Log under the SDK's own calls. Debug and info lines are written
 * while the debug log level (BaseSDK.setDebugLogLevel: 0 off, 255 all) is above 0; errors always.
 */
public class CLLog {
    private static int sLogLevel = 0;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel > 0) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogLevel > 0) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void info(String tag, Throwable tr, String msg) {
        Log.i(tag, msg, tr);
    }
}
