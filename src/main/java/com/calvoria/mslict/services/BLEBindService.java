package com.calvoria.mslict.services;

import android.app.IntentService;
import android.content.Intent;

import com.lorreno.opensdk.bluetooth.LCOpenSDK_BluetoothConfig;
import com.lorreno.opensdk.utils.LCOpenSDK_Utils;

public class BLEBindService extends IntentService {

    public BLEBindService() {
        super("BLEBindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent!=null) {
            String deviceId = intent.getStringExtra("deviceId");
            String productId = intent.getStringExtra("productId");
            String ssid = intent.getStringExtra("wifiName");
            String wifiPwd = intent.getStringExtra("wifiPwd");
            LCOpenSDK_Utils.enableLogPrint(false);
            LCOpenSDK_BluetoothConfig.stop();
            LCOpenSDK_BluetoothConfig.startBleConfig(this, deviceId, productId, ssid, wifiPwd, null);
        }
    }
}
