package com.lorreno.opensdk.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Wi-Fi set-up of a camera over Bluetooth LE: the SDK's entry over BluetoothHelper. The helper
 * lives on the main looper, so that its time-out timer and GATT callbacks outlive the caller's
 * thread (a service's worker thread ends after its call).
 */
public class LCOpenSDK_BluetoothConfig {
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static BluetoothHelper sHelper;

    /** Scans for the camera deviceId, sends it ssid/pwd; handler gets what=0 on success, -1 on time-out. */
    public static void startBleConfig(Context context, String deviceId, String productId, String ssid, String pwd, Handler handler) {
        final Context app = context.getApplicationContext();
        sMain.post(() -> {
            if (sHelper == null) {
                sHelper = new BluetoothHelper();
            }
            sHelper.startScan(app, deviceId, productId, ssid, pwd, handler);
        });
    }

    public static void stop() {
        sMain.post(() -> {
            if (sHelper != null) {
                sHelper.stop();
            }
        });
    }
}
