/*
 * Entry points for device activation: a static status check that posts a JSON body to a remote
 * endpoint, and instance methods that pass devices to a BindController.
 */
package com.jd.smartcloudmobilesdk.activate;

import smart.cloud.sdk.bind.BindController;
import smart.cloud.sdk.api.ApiEndpoints;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateManager {
    /**
     * Public and mutable, so callers may replace it; if it is set to null, the checks below skip
     * binding silently.
     */
    public BindController bindController = new BindController();

    /**
     * Posts {deviceId, productId} as JSON. A JSONException is swallowed, so the post still goes
     * out with whatever fields were set, and the result arrives only through callback.
     */
    public static void checkJAVSStatus(String productId,
                                       String deviceId,
                                       ResponseCallback callback) {
        JSONObject checkSound = new JSONObject();
        try {
            checkSound.put("deviceId", deviceId);
            checkSound.put("productId", productId);
        } catch (JSONException e) {
        }
        NetManager.post(ApiEndpoints.checkJavsStatusUrl, checkSound.toString(), callback);

    }


    /**
     * Wraps one device in a list; a null device means no bind call and no callback.
     */
    public void activateBindDevice(WiFiScanDevice deviceInfo, BindCallback bindCallback){
        if (bindController != null && deviceInfo != null){
            List<WiFiScanDevice> deviceInfos = new ArrayList<>();
            deviceInfos.add(deviceInfo);
            bindController.bind(false, deviceInfos, bindCallback);
        }
    }

    public void activateBindDevice(List<WiFiScanDevice> deviceInfos, BindCallback bindCallback){
        if (bindController != null){
            bindController.bind(false, deviceInfos, bindCallback);
        }
    }

}
