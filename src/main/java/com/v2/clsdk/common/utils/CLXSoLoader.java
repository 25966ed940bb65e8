package com.v2.clsdk.common.utils;

import com.v2.clsdk.common.CLLog;

/**
 * Loads the SDK's native libraries by name ("tcpbuffer", or "crypto.so" for lib crypto.so). A library
 * that is absent or fails to load is logged and skipped, so the callers go on without it.
 */
public class CLXSoLoader {
    private static final String TAG = "CLXSoLoader";

    public static void loadLibrary(String name) {
        String lib = name.endsWith(".so") ? name.substring(0, name.length() - 3) : name;
        try {
            System.loadLibrary(lib);
        } catch (UnsatisfiedLinkError e) {
            CLLog.e(TAG, "load library " + name + " failed: " + e.getMessage());
        }
    }
}
