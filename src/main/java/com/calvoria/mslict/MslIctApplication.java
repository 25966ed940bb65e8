/*
 * Sets up process-wide state at start: onCreate records the instance for getApplication, starts
 * the app's coroutine scope, creates a notification channel on Android 8.0 and later, initialises
 * EzvizGlobal and registers an activity lifecycle callback. That callback counts started
 * activities, so isAppForeground is true while at least one activity lies between onStart and
 * onStop, and each destroyed activity is passed on to EzvizGlobal. The three token fields are
 * plain public statics with no locking.
 */
package com.calvoria.mslict;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.calvoria.mslict.coroutines.CoroutinesKt;
import com.calvoria.mslict.notibar.Utils;
import com.calvoria.mslict.hikvision.EzvizGlobal;

/**
 * The app's Application: keeps the process-wide instance, the push tokens that the receivers and
 * the push registration store, whether one of the app's activities is on screen; it starts the camera cloud SDK.
 */
public class MslIctApplication extends AApplication {
    private static MslIctApplication sApplication;
    /**
     * Rises on each onActivityStarted and falls on each onActivityStopped; while one activity
     * hands over to another it can briefly read 2.
     */
    private static int sStartedActivities = 0;

    public static String HuaWeiToken;
    public static String XiaoMiToken;
    public static String UmengToken;

    public static MslIctApplication getApplication() {
        return sApplication;
    }

    public static boolean isAppForeground() {
        return sStartedActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that anything the following steps call can already reach getApplication.
        sApplication = this;
        CoroutinesKt.initApplicationScope();
        // Notification channels exist only from API 26; older systems post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Utils.creatNotificationChannel(Utils.NOTIFICATION_CHANNEL_SPEEDY, getString(R.string.channel_speedy),
                    NotificationManager.IMPORTANCE_DEFAULT, this);
        }
        EzvizGlobal.initializeAll(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Each stop matches an earlier start, so the count returns to 0 when the last
                // visible activity stops.
                sStartedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                EzvizGlobal.onActivityDestroyed(activity);
            }
        });
    }
}
