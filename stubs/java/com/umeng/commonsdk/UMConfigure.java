/*
 * Stand-in for the Umeng common SDK's UMConfigure (a vendor service, not served by any registry).
 * It keeps the app key and channel it is given and makes the device's analytics id (UMID) once,
 * kept in the app's preferences, as the SDK does; it sends nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static String pushSecret;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appkey;
        UMConfigure.channel = channel;
        UMConfigure.pushSecret = pushSecret;
        getUMIDString(context);
    }

    /** The device's analytics id; null before init. */
    public static String getUMIDString(Context context) {
        if (appKey == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("umeng_common", Context.MODE_PRIVATE);
        String umid = sp.getString("umid", null);
        if (umid == null) {
            umid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("umid", umid).apply();
        }
        return umid;
    }
}
