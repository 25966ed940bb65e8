/*
 * Registers as an Android broadcast receiver, but onReceive has an empty body, so each delivered
 * intent is dropped.
 */
package com.calvoria.mslict.hikvision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EzvizBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "EzvizBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
