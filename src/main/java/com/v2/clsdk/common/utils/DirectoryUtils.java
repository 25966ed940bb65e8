package com.v2.clsdk.common.utils;

import android.content.Context;

/**
 * The SDK's files folder: the app's files dir, set by init, given with a trailing "/".
 */
public class DirectoryUtils {
    private static String sAppFilesDir;

    public static void init(Context context) {
        sAppFilesDir = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static String getAppFilesDir() {
        return sAppFilesDir;
    }
}
