/*
 * Stand-in for the Agoo/ACCS bridge to MiPush, MiPushBroadcastReceiver (a vendor service, not
 * served by any registry): MiPush broadcasts what it receives; an intent with extra "command"
 * (and "arguments", comma-separated) is a command result, one with extra "content" a message.
 */
package org.android.agoo.xiaomi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.Arrays;

public class MiPushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String command = intent.getStringExtra("command");
        if (command != null) {
            String args = intent.getStringExtra("arguments");
            onCommandResult(context, new MiPushCommandMessage(command,
                    args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args.split(",")))));
        } else if (intent.hasExtra("content")) {
            onReceiveMessage(context, new MiPushMessage(intent.getStringExtra("content")));
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }
}
