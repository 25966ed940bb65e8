/*
 * Handles download-complete broadcasts. It reads the download id stored under "extra_download_id"
 * in the default shared preferences and, unless this is the Play build, starts the APK install
 * through UpdateManager once that download reports success.
 */
package com.calvoria.mslict;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvoria.mslict.update.UpdateManager;

public class DownloadFinishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to -1 when no id is stored, and that value is passed to getDownloadStatus
        // unchanged.
        long extraDownloadId = sp.getLong("extra_download_id", -1);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {// 检查下载的apk文件
            if(!mslict.isGooglePlayVersion()) {
                if (UpdateManager.getInstance(context).getDownloadStatus(extraDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    UpdateManager.getInstance(context).startInstallAPK();
                }
            }
        }
    }
}
