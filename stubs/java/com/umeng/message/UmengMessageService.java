/*
 * Stand-in for the Umeng push SDK's UmengMessageService (a vendor service, not served by any
 * registry): the service to which the push channel hands each message. Here the message comes in
 * the intent that starts the service (extra "body", the message's JSON) and goes to onMessage on a
 * worker thread, as the SDK does.
 */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengMessageService extends IntentService {
    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            onMessage(this, intent);
        }
    }

    public abstract void onMessage(Context context, Intent intent);
}
