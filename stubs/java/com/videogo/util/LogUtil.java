/*
 * Stand-in for the camera cloud SDK's log (com.videogo, not served): while the SDK's log is shown
 * (EZGlobalSDK.showSDKLog), each line is printed as "sdk log <- TAG: message".
 */
package com.videogo.util;

import com.videogo.openapi.EZGlobalSDK;

public class LogUtil {
    public static void debugLog(String tag, String msg) { print(tag, msg); }
    public static void infoLog(String tag, String msg) { print(tag, msg); }
    public static void d(String tag, String msg) { print(tag, msg); }

    private static void print(String tag, String msg) {
        if (EZGlobalSDK.isShowLog()) System.out.println("sdk log <- " + tag + ": " + msg);
    }
}
