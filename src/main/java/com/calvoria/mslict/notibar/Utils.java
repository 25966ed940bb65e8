/*
 * Creates Android notification channels: a silent channel on request, and one high-importance
 * channel per alert sound in soundChnList. rebuildAlertSoundChannels runs only on Android O or
 * later and only in the Play build. It compares the channels already registered with the list and
 * creates just the missing ones through createAlertSoundChannel, whose channel id is also the raw
 * sound resource name.
 */
package com.calvoria.mslict.notibar;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.calvoria.mslict.mslict;

import java.util.List;

public class Utils {
    public static final String NOTIFICATION_CHANNEL_SPEEDY = "speedy";

    private static String TAG = "Utils";

    /**
     * Builds a channel with sound, vibration and lights turned off. NotificationChannel needs API
     * 26 and this method does no version check, so callers must make it.
     */
    public static void creatNotificationChannel(String channelID, String channelNAME, int level, Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelNAME, level);
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(false);
        notificationChannel.enableLights(false);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(notificationChannel);
    }

    /**
     * Each entry is both a channel id and the name of a raw sound resource; its position sets the
     * visible name, so "doorbell" at index 2 becomes "Alert sound 3".
     */
    private static final String[] soundChnList = {
            "alarm_1",
            "doorbell_1",
            "doorbell",
            "carbon_monoxide_30s",
            "electronic_beep_30s",
            "high_pitch_1_30s",
            "indoor_siren_30s",
            "pager_tone_30s",
            "police_siren_30s",
            "smoke_detector_1_30s",
            "smoke_detector_2_30s"
    };

    public static void rebuildAlertSoundChannels() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (!mslict.isGooglePlayVersion()) {
            // only play version
            return;
        }
        final NotificationManager notificationManager =
                (NotificationManager)mslict.getMslIctInstance().getApplicationContext().
                        getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        for (int i = 0; i < soundChnList.length; ++i) {
            final String channelId = soundChnList[i];
            boolean bFound = false;
            if (channels != null) {
                for (NotificationChannel channel : channels) {
                    if (channelId.equals(channel.getId())) {
                        bFound = true;
                        break;
                    }
                }
            }
            // Existing channels are left as they are, so any sound or vibration the user changed
            // on them survives a rebuild.
            if (!bFound)
                createAlertSoundChannel(notificationManager, i, channelId);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createAlertSoundChannel(NotificationManager notificationManager,
                                                int id,
                                                String soundName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String packageName = mslict.getMslIctInstance().getApplicationContext().getPackageName();
        String name = "Alert sound " + (id + 1);
        String description = "";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(soundName, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // The first value is the delay before vibrating, then on and off durations alternate; the
        // whole pattern lasts 2800 ms.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        Uri uri = Uri.parse("android.resource://" + packageName + "/raw/" + soundName);
        mChannel.setSound(uri, null);
        notificationManager.createNotificationChannel(mChannel);
    }
}
