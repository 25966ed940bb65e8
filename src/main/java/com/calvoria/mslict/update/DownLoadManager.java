/*
 * Downloads an update package over HTTP to a fixed file in the external storage root, copying it
 * in 1 KB chunks and posting progress to a ProgressDialog on the UI thread. Two volatile flags,
 * set from other threads, steer the loop. The pause flag makes it poll every 100 ms without
 * reading; the break flag stops it, deletes the partial file and returns null. Null is also
 * returned when external storage is not mounted.
 */
package com.calvoria.mslict.update;

import android.app.ProgressDialog;
import android.os.Environment;

import com.calvoria.mslict.mslict;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
    /**
     * Volatile, so a change made on another thread is seen by the download loop on its next pass.
     */
    private volatile boolean breakFlag = false;
    private volatile boolean pauseFlag = false;

    public void setDownLoadBreakFlag(boolean breakFlag) {
        this.breakFlag = breakFlag;
    }

    public void setDownLoadPauseFlag(boolean pauseFlag) {
        this.pauseFlag = pauseFlag;
    }

    /**
     * 从服务器下载apk文件
     *
     * @return 返回所下载得apk文件
     * @throws Exception 网络或写文件时出错
     */
    public File getFileFromServer(String path, final ProgressDialog pd) throws Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);// 设置超时时间
            // Asking for an unencoded body keeps the content length equal to the bytes actually
            // read, so progress can reach the maximum.
            conn.setRequestProperty("Accept-Encoding", "identity");
            
            // getContentLength gives -1 when the server sends no length, and that value then
            // becomes the dialog maximum.
            int fileLength = conn.getContentLength();
            // Example: 5,242,880 bytes gives all = 5.00, so halfway through the label reads
            // "2.50M/5.00M".
            final float all = fileLength / 1024f / 1024f;
            pd.setMax(fileLength);
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "lifesmart_upd.apk");// 取得sd卡目录
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while (!breakFlag) {
                if (pauseFlag) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                    continue;
                }
                
                if ((len = bis.read(buffer)) == -1) {
                    break;
                }
                
                fos.write(buffer, 0, len);
                total += len;
                // The anonymous Runnable needs a final copy because total keeps changing.
                final int total2 = total;
                // Posted through the mslict handler because dialog views may only be touched on
                // the UI thread.
                mslict.runOnUiThread(mslict.getMslIctInstance().mHandler, new Runnable() {
                    @Override
                    public void run() {
                        pd.setProgress(total2);
                        pd.setProgressNumberFormat(String.format("%.2fM/%.2fM", total2/1024f/1024f, all));
                    }
                });
            }
            
            try {
                fos.close();
                bis.close();
                is.close();
            } catch (Exception e) {}
            
            // A break leaves only part of the file, so it is deleted and null is returned;
            // reaching end of stream returns the file.
            if (breakFlag) {
                file.delete();
                return null;
            }
            return file;
        } else {
            return null;
        }
    }
}
