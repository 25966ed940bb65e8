/*
 * Stand-in for the Bugly crash-report SDK's CrashReport (a vendor service, not served by any
 * registry). It keeps the app id and the user id it is given; it reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    public static String appId;
    public static String userId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }
}
