/*
 * Stand-in for the HMS push kit's HmsMessageService (a vendor service, not served by any
 * registry): the push kit hands the service a new token; here it comes in the intent that starts
 * the service (extra "token"; the other extras are the Bundle).
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra("token");
        if (token != null) {
            Bundle extras = new Bundle(intent.getExtras());
            extras.remove("token");
            if (extras.isEmpty()) {
                onNewToken(token);
            } else {
                onNewToken(token, extras);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }
}
