/*
 * Runs a Bluetooth network set-up for one device on the IntentService worker thread. It reads the
 * device id, product id and Wi-Fi credentials from the intent extras, calls stop on the SDK's
 * Bluetooth config and then starts a new set-up. The result is posted to a main-thread handler,
 * which forwards it to ZenvaNor.
 */
package com.calvoria.mslict.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorreno.opensdk.bluetooth.LCOpenSDK_BluetoothConfig;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;
import com.zenvanor.bridge.ZenvaNor;

public class BLEBindService extends IntentService {
    // the set-up's outcome (0 done, -1 no answer in time) goes to the engine as an event
    private final Handler mResultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ZenvaNor.OnEvent("LBMUtilSys", "startLeCameraBluetooth", msg.what == 0, msg.what);
        }
    };

    public BLEBindService() {
        super("BLEBindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, so no set-up is started.
        if (intent!=null) {
            String deviceId = intent.getStringExtra("deviceId");
            String productId = intent.getStringExtra("productId");
            String ssid = intent.getStringExtra("wifiName");
            String wifiPwd = intent.getStringExtra("wifiPwd");
            LCOpenSDK_Utils.enableLogPrint(false);
            LCOpenSDK_BluetoothConfig.stop();
            LCOpenSDK_BluetoothConfig.startBleConfig(this, deviceId, productId, ssid, wifiPwd, mResultHandler);
        }
    }
}
