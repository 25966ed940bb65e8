/*
 * Stand-in for the Umeng push SDK's PushAgent (a vendor service, not served by any registry).
 * register() answers through the callback with the device token that the push service would give:
 * the stand-in's token is the Umeng init's app key joined to the device's UMID; nothing is sent.
 * It keeps the notification click handler that the app sets (by default one that opens the app).
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.api.UPushRegisterCallback;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private String mRegistrationId;
    UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void register(UPushRegisterCallback callback) {
        String umid = UMConfigure.getUMIDString(mContext);
        if (umid == null) {
            callback.onFailure("-1", "UMConfigure.init has not run");
            return;
        }
        mRegistrationId = UMConfigure.appKey + ":" + umid;
        callback.onSuccess(mRegistrationId);
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
