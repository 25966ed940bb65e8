/*
 * Stand-in for the Umeng push SDK's UmengMessageHandler (a vendor service, not served by any
 * registry): shows a message as a notification (title, text, ticker) on the SDK's own channel;
 * a tap on it (a broadcast to the SDK's receiver) hands the message to PushAgent's click handler.
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.message.entity.UMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles only notification messages: unlike the SDK's class, this stub has no
 * dealWithCustomMessage or getNotification to override, so a subclass can change what is shown
 * only by overriding dealWithNotificationMessage.
 */
public class UmengMessageHandler {
    public static final String CHANNEL_ID = "upush_default";
    private static final String ACTION_CLICK = "com.umeng.message.NOTIFICATION_CLICK";
    private static int sNextId = 1;
    private static final Map<Integer, UMessage> sShown = new ConcurrentHashMap<>();
    private static Context sReceiverOn;

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Context app = context.getApplicationContext();
        int id;
        synchronized (UmengMessageHandler.class) {
            id = sNextId++;
            if (sReceiverOn != app) {
                sReceiverOn = app;
                app.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent tap) {
                        UMessage m = sShown.remove(tap.getIntExtra("id", 0));
                        if (m != null) {
                            PushAgent.getInstance(c).mClickHandler.handleMessage(c, m);
                        }
                    }
                }, new IntentFilter(ACTION_CLICK), Context.RECEIVER_NOT_EXPORTED);
            }
        }
        sShown.put(id, msg);
        Intent tap = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra("id", id);
        Notification.Builder b = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_IMMUTABLE));
        nm.notify(id, b.build());
    }
}
