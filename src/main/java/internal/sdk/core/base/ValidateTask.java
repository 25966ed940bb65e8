/*
 * Builds a form of app key, package name, a seconds timestamp and the identity and signature
 * computed from that timestamp, posts it without an access token, and on an accepted answer marks
 * the app validated and starts every download queued in HttpTransport.
 */
package internal.sdk.core.base;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiEndpoints;
import sdk.internal.core.net.HttpTransport;
import sdk.internal.core.task.PendingDownload;

/**
 * Asks the cloud to accept this app (key, package, identity and certificate hashes); once it does,
 * the app is marked validated and the downloads that waited for it start.
 */
public class ValidateTask implements Runnable {

    @Override
    public void run() {
        AppManager app = AppManager.getInstance();
        // Seconds since the epoch, the same text for the time field and both computed values.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", app.getAppKey());
        params.put("package_name", app.getPackageName());
        params.put("time", time);
        params.put("identity", app.getAuthIdentity(time));
        params.put("signature", app.getAuthSignature(time));
        HttpTransport.requestPost(false, ApiEndpoints.validateUrl, null, HttpTransport.toQueryString(params),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // Runs on the main thread; a non-200 answer goes to onFailure instead, and
                        // a 200 answer that CommonUtil rejects does nothing, leaving the queued
                        // downloads in place.
                        if (CommonUtil.isSuccess(response)) {
                            AppManager.getInstance().setValidated(true);
                            // takePendingDownloads empties the queue, so each download starts only
                            // once.
                            for (PendingDownload d : HttpTransport.takePendingDownloads()) {
                                NetManager.downLoad(d.url, d.savePath, d.fileName, d.callback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                    }
                });
    }
}
