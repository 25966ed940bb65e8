package com.v2.clsdk.common;

import android.util.Log;

/**
 * The camera SDK's log: android.util.Log under the SDK's own calls.
 */
public class CLLog {

    public static void info(String tag, Throwable tr, String msg) {
        Log.i(tag, msg, tr);
    }
}
