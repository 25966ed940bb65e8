/*
 * Handles two kinds of Xiaomi push callbacks. Command results carry the registration id, which is
 * stored on the application and reported through Agoo's NotifManager as a third-party token. For
 * pass-through messages, content that parses as a JSON array goes to an AgooFactory for Agoo's own
 * processing. Any other content is posted as a local notification that opens the mslict activity.
 * Token handling runs only in the main process, and every plain notification uses one fixed id, so
 * a new one replaces the one before it.
 */
package com.calvoria.mslict.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.R;
import com.calvoria.mslict.mslict;
import com.calvoria.mslict.notibar.Utils;
import com.taobao.accs.utl.UtilityImpl;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import org.android.agoo.control.AgooFactory;
import org.android.agoo.control.NotifManager;
import org.android.agoo.xiaomi.MiPushBroadcastReceiver;
import org.json.JSONArray;

public class LSMiPushReceiver extends MiPushBroadcastReceiver {

    private static final String TAG = "LSMiPushReceiver";

    /**
     * Reassigned with a fresh factory for each JSON-array message, so no state is carried between
     * messages.
     */
    private AgooFactory agooFactory;

    /**
     * Fixed notification id: notify with the same id replaces the earlier notification instead of
     * adding another one.
     */
    private static int notifyID = 126;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Outside the main process the token is neither stored nor reported, so a receiver
        // declared in another process changes nothing.
        if (!UtilityImpl.isMainProcess(context)){
            Log.e(TAG,"donnt report xiami token, LSMiPushReceiver should declare in main process");
            return;
        }
        Log.d(TAG, "onCommandResult message: " + message.toString());

        List<String> arguments = message.getCommandArguments();
        String xiaomiToken = null;

        // The registration id is the first command argument; a null or empty list leaves the token
        // null, and nothing is reported.
        if (arguments != null && !arguments.isEmpty()) {
            xiaomiToken = arguments.get(0);
        }

        Log.d(TAG, "onCommandResult regid: " + xiaomiToken);

        // An empty token string is treated the same as a missing one.
        if (!TextUtils.isEmpty(xiaomiToken)) {
            MslIctApplication.XiaoMiToken = xiaomiToken;
            NotifManager notifManager = new NotifManager();
            // NotifManager gets the application context before the token is reported under the
            // type string "MI_TOKEN".
            notifManager.init(context.getApplicationContext());
            notifManager.reportThirdPushToken(xiaomiToken, "MI_TOKEN");
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        try {
            String content = message.getContent();
            // text is the content re-decoded from its UTF-8 bytes and is what gets logged and
            // shown; a null content throws here and ends in the outer catch.
            byte[] bys = content.getBytes( "UTF-8");
            String text = new String(bys, "utf-8");
            Log.d(TAG, "onReceiveMessage msg: " + text);
            try {
                // Only JSON array payloads go to Agoo; anything else is shown as a plain notification
                new JSONArray(text);
                // Any exception from these three Agoo calls also falls into the catch below, so a
                // failure inside Agoo processing shows the text as a plain notification.
                agooFactory = new AgooFactory();
                agooFactory.init(context, null, null);
                agooFactory.msgRecevie(content.getBytes("UTF-8"),"xiaomi",null);
            } catch (Exception e) {
                // 提示启动应用消息
                //创建通知栏管理工具
                NotificationManager notificationManger=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                //PendingIntent.FLAG_UPDATE_CURRENT:如果PendingIntent已存在，保留它并且只更新它的intent中的额外数据
                Intent notificatioIntent = new Intent(context, mslict.class) ;
                // SINGLE_TOP reuses the mslict activity when it is already on top rather than
                // stacking a second copy.
                notificatioIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//创建意图
                // Request code 1 makes every such notification share one PendingIntent;
                // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
                PendingIntent pi=PendingIntent.getActivity(context, 1, notificatioIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                //设置通知栏
                Notification build;
                // From Android 8.0 a notification must name a channel, so the speedy channel from
                // Utils is used; the compat builder below sets no channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    build = new Notification.Builder(context,Utils.NOTIFICATION_CHANNEL_SPEEDY)
                            .setSmallIcon(R.drawable.preview2)
                            .setAutoCancel(true)
                            .setContentText(text)
                            .setContentIntent(pi)
                            .build();
                } else {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    //8.0以下适配
                    builder.setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentText(text)
                            .setContentIntent(pi)
                            .setAutoCancel(true);
                    builder.setSmallIcon(R.drawable.preview2);

                    build = builder.build();
                }
                //发送通知栏
                notificationManger.notify(notifyID, build);

            }

        } catch (Throwable error) {
            // Any failure, such as a null content or a notification error, is only logged, and the
            // message is dropped.
            Log.e(TAG, "onReceiveMessage error: " + error);
        }
    }
}
