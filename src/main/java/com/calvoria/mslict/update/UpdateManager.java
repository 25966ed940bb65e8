/*
 * Manages app update downloads through the system DownloadManager, using a single instance built
 * from the first context passed in. update() compares the APK name taken from the URL with the
 * name of the last stored download. On a match it only checks that download's status and installs
 * it if it has finished; otherwise it removes the old entry and enqueues a new download. The
 * latest download id and its APK name are kept in default SharedPreferences, and a
 * DOWNLOAD_COMPLETE receiver re-runs the status check so installation starts once the file
 * arrives. Installation opens the package installer through a FileProvider URI, but first calls
 * mslict.getInstallAPkPermission when install permission is missing on Android 8.0 and later.
 */
package com.calvoria.mslict.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.calvoria.mslict.R;
import com.calvoria.mslict.mslict;

import java.io.File;
import java.util.Objects;

public class UpdateManager {

    private static final String TAG = "UpdateManager";

    public static final String EXTRA_APKNAME_ID = "extra_apkname_id";
    private String downloadUrl;
    private Context context;
    private SharedPreferences sp;
    private DownloadManager downloadManager;

    /**
     * Created on the first getInstance call; later calls ignore their context argument.
     */
    private static UpdateManager instance = null;

    private UpdateManager (Context c)
    {
        downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the application context is kept, so the singleton holds no activity; the
        // DownloadManager and preferences come from the context passed in.
        this.context=c.getApplicationContext();
        sp = PreferenceManager.getDefaultSharedPreferences(c);
    }

    public static UpdateManager getInstance (Context c)
    {
        if (instance == null){
            instance = new UpdateManager(c);
        }
        return instance;
    }

    /**
     * Takes the text after the last slash, e.g. "a/b/v2.apk" gives "v2.apk". With no slash, or a
     * slash only at index 0, the default name is used, and a trailing slash gives an empty name.
     */
    private String genApkNameByUrl(String downloadUrl) {
        int idx = downloadUrl.lastIndexOf('/');
        if (idx > 0) {
            return downloadUrl.substring(idx + 1);
        }
        return "lifesmart.apk";
    }

    /**
     * Preference key for one download's APK name, e.g. id 42 gives "extra_apkname_id42".
     */
    private String genExtraApkNameID(long downloadId) {
        return EXTRA_APKNAME_ID + downloadId;
    }

    public void update(String downloadUrl) {
        long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("extra_download_id", -1);
        String apkName = genApkNameByUrl(downloadUrl);
        Uri uri = getInstallUri();
        // The last name comes from the stored file's URI path, so it is null when no name is
        // stored or the file is gone, and that forces a new download.
        String lastApkName = uri!=null ? genApkNameByUrl(uri.getPath()) : null;
        //如果不相等，直接删除，进行更新
        if (-1==id || apkName==null || !apkName.equals(lastApkName)) {
            remove();
        } else {
            //如果id存在表明已经下载过，但是不知道是否下载完成，查询一次下载状态
            check2InstallApk();
            // A matching earlier download is never enqueued again; if it failed or is unknown to
            // DownloadManager, this call ends without downloading.
            return;
        }
        download(downloadUrl);
    }

    private void check2InstallApk() {
        long lastDownloadId = sp.getLong("extra_download_id", -1);
        int status = UpdateManager.getInstance(context).getDownloadStatus(lastDownloadId);

        // Only a successful status leads to action: it installs and stops listening. Paused,
        // pending, running, failed and an unknown id (-1) leave everything unchanged.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                break;
            case DownloadManager.STATUS_SUCCESSFUL: {//完成
                //启动安装
                startInstallAPK();
                unregisterReceiver();
            }
            case DownloadManager.STATUS_FAILED:
                break;
        }
    }

    /**
     * Fires for every finished DownloadManager download, not only this one; check2InstallApk reads
     * the stored id again, so it acts only on the latest update.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           check2InstallApk();
        }
    };

    private void registerReceiver() {
        // Unregistering first keeps repeated downloads from registering the same receiver twice.
        unregisterReceiver();
        mslict.getMslIctInstance().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void unregisterReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // ignoring it lets this be called at any time.
            mslict.getMslIctInstance().unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the DownloadManager id. The file goes to the app's external Downloads directory
     * under the name from the URL, which is where getInstallUri looks for it.
     */
    public long download(String downloadUrl) {
        String downloadTitle = mslict.getMslIctInstance().getString(R.string.downloading);
        String apkName = genApkNameByUrl(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("LifeSmart");
        request.setDescription(downloadTitle);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, apkName);
        long id = downloadManager.enqueue(request);
        // Both the id and the id-keyed name are saved so that update and getInstallUri can find
        // this download later, also after a restart.
        sp.edit().putLong("extra_download_id", id).apply();
        sp.edit().putString(genExtraApkNameID(id), apkName).apply();
        registerReceiver();
        this.downloadUrl=downloadUrl;
        return id;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Returns one of the DownloadManager STATUS_ constants, or -1 when the id is unknown or the
     * query gives no cursor.
     */
    public int getDownloadStatus(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = downloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }


    private static PackageInfo getApkInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            return pi;
        }
        return null;
    }


    private boolean isInstalling = false;

    public void startInstallAPK() {
        // The flag covers only this call, since install returns once the installer activity has
        // been started.
        if (isInstalling){return;}
        isInstalling = true;
        Uri installuri = getInstallUri();
        if (installuri != null) {
            install(installuri);
        }
        isInstalling = false;
    }

    public Uri getInstallUri() {
        // Resolves the file of the stored download id; returns null when no name is stored for
        // that id or the file does not exist.
        long id = PreferenceManager.getDefaultSharedPreferences(context).getLong("extra_download_id", -1);
        String apkName = PreferenceManager.getDefaultSharedPreferences(context).getString(genExtraApkNameID(id), null);
        if (apkName == null) {
            return null;
        }
        // requireNonNull throws when the external files directory is unavailable.
        String apkPath = Objects.requireNonNull(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath() + "/" + apkName;
        File file = new File(apkPath);
        if (!file.exists()) {
            return null;
        }

        // The authority must match the app's declared FileProvider, or getUriForFile throws.
        return FileProvider.getUriForFile(context, "com.calvoria.mslict.FileProvider", file);
    }

    private File queryDownloadedApk(long downloadId) {
        File targetApkFile = null;
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = dManager.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    if (!TextUtils.isEmpty(uriString)) {
                        targetApkFile = new File(Uri.parse(uriString).getPath());
                    }
                }
                cur.close();
            }
        }

        return targetApkFile;
    }

    public void install(Uri uri) {
        // 提权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0以上版本
            if (!context.getPackageManager().canRequestPackageInstalls()) {
                // 提示
                mslict.getInstallAPkPermission();
                return;
            }
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //通知栏的图标点击不会有效果，会提示解析包为null,改为直接在界面中点击安装（非静默安装）
        context.startActivity(intent);
    }

    /**
     * Cancels and deletes the last recorded download, then clears its id; the id-keyed name entry
     * is kept.
     */
    public void remove() {
        long lastDownloadId = sp.getLong("extra_download_id", -1);
        if (lastDownloadId != -1) {
            downloadManager.remove(lastDownloadId);
        }
        sp.edit().remove("extra_download_id").apply();
    }
}
