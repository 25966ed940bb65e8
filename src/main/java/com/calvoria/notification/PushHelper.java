/*
 * Sets up the push, analytics and crash-report SDKs at startup and offers small static entry
 * points for later calls. init reads each key from the manifest's meta-data, starts the analytics
 * and push configuration, registers for push and keeps the device token on the application, routes
 * notification taps to NotificationMgr, and starts crash reporting. The other methods are short
 * bridges: keep a URL in the "push" preferences, turn a JSON event into an analytics event, return
 * the analytics id to a waiting caller, and tag crash reports with a user id.
 */
package com.calvoria.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.notibar.NotificationMgr;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.zenvanor.bridge.ZenvaNor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Push, analytics and crash reports: the Umeng push and analytics SDKs and the crash-report SDK,
 * with their keys from the manifest's meta-data.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";
    private static final String PREFS = "push";

    /**
     * md.get returns the raw value, and String.valueOf also covers values the manifest stores as
     * numbers; a name missing from the bundle yields the text "null", while a missing bundle or
     * package yields null.
     */
    private static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = info.metaData;
            return md == null ? null : String.valueOf(md.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void init(Context context) {
        UMConfigure.init(context, metaData(context, "UMENG_APPKEY"), metaData(context, "UMENG_CHANNEL"),
                UMConfigure.DEVICE_TYPE_PHONE, metaData(context, "UMENG_MESSAGE_SECRET"));
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "push registered: " + deviceToken);
                // UmengToken is only assigned here, after registration succeeds; a failed
                // registration leaves it as it was.
                MslIctApplication.UmengToken = deviceToken;
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                Log.e(TAG, "push register failed: " + errCode + " " + errDesc);
            }
        });
        PushAgent.getInstance(context).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void handleMessage(Context context, UMessage msg) {
                NotificationMgr.getInstance().handleClickedMessage(msg);
                // NotificationMgr handles the tap first, then the SDK's default click behaviour
                // runs.
                super.handleMessage(context, msg);
            }
        });
        CrashReport.initCrashReport(context, metaData(context, "BUGLY_APPID"), false);
    }

    /** Keeps the address to which the Google Play build reports the user's push id. */
    public static void setUserIdOnGooglePlay(String url) {
        MslIctApplication.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putString("replacePostUrl", url).apply();
    }

    /** json: {"eventId": id, "params": {...}}; without "params", the other keys are the params. */
    public static void onEventObject(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // getString throws when eventId is missing, and the catch below turns that into a log
            // line with no event sent.
            String eventId = obj.getString("eventId");
            JSONObject params = obj.optJSONObject("params");
            if (params == null) {
                params = obj;
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String k = it.next();
                // When the keys are top-level, eventId itself is left out; for example
                // {"eventId":"buy","n":2} and {"eventId":"buy","params":{"n":2}} both send event
                // buy with {n=2}.
                if (params != obj || !k.equals("eventId")) {
                    map.put(k, params.get(k));
                }
            }
            MobclickAgent.onEventObject(MslIctApplication.getApplication(), eventId, map);
        } catch (Exception e) {
            Log.e(TAG, "onEventObject: " + e);
        }
    }

    /** Answers cbsn with the device's analytics id (null before init). */
    public static void getUMIDString(int cbsn) {
        ZenvaNor.ReturnCallerSuccess(cbsn, UMConfigure.getUMIDString(MslIctApplication.getApplication()));
    }

    public static void setBuglyUid(String uid) {
        // Later crash reports carry this uid.
        CrashReport.setUserId(uid);
    }
}
