/*
 * Common base for the Wi-Fi provisioning strategies that WiFiConfigManager picks by product type.
 * It holds the parameters and callback the manager assigns before calling startWiFiConfig, and it
 * wraps a lazily created WiFiScanManager. Each notify method posts its callback event through a
 * Handler on the main looper. stopWiFiConfig drops any of those events still queued.
 */
package app.softap.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigParam;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanManager;
import com.jd.smartcloudmobilesdk.utils.JLog;

public abstract class BaseWiFiConfig {

    /**
     * Simple name of the concrete subclass.
     */
    public final String tag = getClass().getSimpleName();

    public WiFiConfigParam configParam;
    public WiFiConfigCallback callback;

    public WiFiScanManager scanManager;
    /**
     * Bound to the main looper in the constructor, so posted callbacks run on the main thread
     * whichever thread calls a notify method.
     */
    public Handler handler;

    public volatile boolean scanning;

    public BaseWiFiConfig() {
        handler = new Handler(Looper.getMainLooper());
    }

    public String getProductUuid() {
        // Returns an empty string when no parameters are set, so log lines and the default AP name
        // can still be built.
        return configParam != null ? configParam.getProductUuid() : "";
    }

    public void startWiFiScan() {
        // Created on the first scan and reused for later ones.
        if (scanManager == null) {
            scanManager = new WiFiScanManager();
        }
        // hand the iot alpha flag to the scan task before scanning
        String iotAlpha = configParam.isIotAlpha();
        // scanTask can be null, and in that case the flag is not passed.
        WiFiScanTask scanTask = scanManager.scanTask;
        if (scanTask != null) {
            scanTask.iotAlpha = iotAlpha;
        }
        scanManager.startScan(getProductUuid(), configParam != null ? configParam.getChallengeC2d() : "", callback);
    }

    public void stopWiFiScan() {
        if (null != scanManager) {
            scanManager.stopScan();
        }
    }


    public void notifyConfigFailed(final String msg) {
        // Nothing is posted while the handler or callback is missing, so events raised before the
        // manager sets callback are dropped.
        if (null != handler && null != callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConfigFailed(msg);
                }
            });
        }
    }

    public void notifyConfigBind(final String deviceUuid, final String mac, final int status) {
        if (null != handler && null != callback) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConfigBind(deviceUuid, mac, status);
                }
            });
        }
    }

    public void notifyConnectAp(final boolean success, String ap) {
        if (TextUtils.isEmpty(ap)) {
            // With no AP name, a default is built from the product uuid; for example, uuid "P1"
            // gives "JYAP********P1********".
            ap = String.format("JYAP********%s********", getProductUuid());
        }
        if (null != handler && null != callback) {
            final String apName = ap;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onConnectAp(success, apName);
                }
            });
        }
    }

    /**
     * Only logs the product uuid; it starts no scan itself.
     */
    public void startWiFiConfig() {
        JLog.o("startWiFiConfig  productUuid：" + getProductUuid());
    }

    public void stopWiFiConfig() {
        JLog.o("stopWiFiConfig  productUuid：" + getProductUuid());
        if (null != handler) {
            // Passing null removes every pending callback and message, so notifications posted but
            // not yet run never arrive after a stop.
            handler.removeCallbacksAndMessages(null);
        }
    }

}
