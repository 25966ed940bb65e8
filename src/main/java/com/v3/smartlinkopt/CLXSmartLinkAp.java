/*
 * Runs the access-point pairing flow. After the parent's prepare() has stored a checkId, start()
 * builds an APManager.WiFiInfo from the constructor's network values. On a new thread it passes
 * that info to APManager.addToWifi, together with the Wi-Fi password, user name, CloudManager
 * short token, qrKey and a locale string ending in checkId. A non-null reply becomes a response
 * with code 0 carrying the reply; a null reply reaches the callback as a null response. Without a
 * checkId the callback gets code 4116 straight away on the caller's thread.
 */
package com.v3.smartlinkopt;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.ap.APManager;
import com.v2.clsdk.apdevice.CLXApDeviceCallback;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.LocaleUtils;
import com.v3.smartlinkopt.model.CLXSmartLinkResponse;

import java.util.ArrayList;

public class CLXSmartLinkAp extends CLXSmartLinkOpt {

    private final static String TAG = "CLXSmartLinkAp";

    private int mode;
    private String password, ssid, bssid, wifiPwd, qrKey;
    private String signal;

    public CLXSmartLinkAp(String userName, String bundleId, String timeZone,
                          String qrKey, String password, String ssid,
                          String bssid, String rssi, String wifiPwd, int mode) {
        super(userName, bundleId, timeZone);

        this.qrKey = qrKey;
        this.password = password;
        this.ssid = ssid;
        this.bssid = bssid;
        // The rssi argument is kept as a string and copied into WiFiInfo.signal unchanged.
        this.signal = rssi;
        this.wifiPwd = wifiPwd;
        this.mode = mode;
    }

    /**
     * The list is fetched on a new thread, so the callback runs there, not on the caller's thread.
     */
    void getWifiList(final CLXSmartLinkCallback<ArrayList<APManager.WiFiInfo>> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<APManager.WiFiInfo> wiFiList = APManager.getInstance().getWiFiList();
                if (null != callback) {
                    callback.onResponse(wiFiList);
                }
            }
        }).start();
    }

    @Override
    public void start(final CLXSmartLinkCallback<CLXSmartLinkResponse> callback) {
        // checkId starts as "" and is set only by a successful prepare(), so start must follow
        // that callback.
        if (!TextUtils.isEmpty(checkId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    APManager.WiFiInfo wiFiInfo = new APManager.WiFiInfo();
                    wiFiInfo.bssid = CLXSmartLinkAp.this.bssid;
                    wiFiInfo.ssid = CLXSmartLinkAp.this.ssid;
                    wiFiInfo.mode = CLXSmartLinkAp.this.mode;
                    wiFiInfo.signal = CLXSmartLinkAp.this.signal;
                    // The checkId is appended directly to the locale text with no separator.
                    String locale = LocaleUtils.getLocale(true) + checkId;
                    APManager.getInstance().addToWifi(wiFiInfo, wifiPwd, userName,
                            CloudManager.getInstance().getShortToken(),
                            locale, qrKey, 0, new CLXApDeviceCallback<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // Callers must check for null, because only a non-null reply
                                    // produces a response object.
                                    CLXSmartLinkResponse response = null;
                                    if (null != s) {
                                        response = new CLXSmartLinkResponse();
                                        response.setCode(0);
                                        response.setData(s);
                                    }
                                    if (null != callback) {
                                        callback.onResponse(response);
                                    }
                                }
                            });
                }
            }).start();
        } else {
            CLLog.e(TAG, "error: checkId is null");
            if (null != callback) {
                CLXSmartLinkResponse response = new CLXSmartLinkResponse();
                response.setCode(4116);
                response.setMsg("checkId is null");
                callback.onResponse(response);
            }
        }
    }

}
