/*
 * Stand-in for the Umeng push SDK's UmengNotificationClickHandler (a vendor service, not served by
 * any registry): what the SDK does with a tapped notification that it showed. handleMessage opens
 * the app for a message that goes to the app (after_open "go_app"); the app may override it.
 */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void handleMessage(Context context, UMessage msg) {
        if ("go_app".equals(msg.after_open)) {
            launchApp(context, msg);
        }
    }

    public void launchApp(Context context, UMessage msg) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
