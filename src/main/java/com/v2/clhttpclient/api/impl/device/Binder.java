/*
 * Builds JSON request bodies for binding a wired camera and for fetching a check ID. Each body
 * goes with its endpoint path and the caller's callback to performWithEncryptText, on the host
 * from mDns.getPurchaseServer(). Apart from their arguments, the methods read only product_key
 * from mConfig, in getCheckId.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.protocol.device.IBinder;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Binder extends BaseRequestWrapper implements IBinder{

    private static final String TAG = Binder.class.getSimpleName();

    private static final String URL_GET_CHECK_ID = "/lecam/service/device/setAppInfo";
    private static final String URL_BIND_WIRED_CAMERAINFO = "/lecam/oem/andmu/bindWiredCameraInfo";


    public Binder(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    /**
     * Returns null because both request methods build their own JSON rather than starting from
     * common parameters.
     */
    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public <T extends BindWiredCameraInfoResult> void bindWiredCameraInfo(String token, String deviceid, String appShortPK, String username, String locale, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", token);
            param.put("deviceid", deviceid);
            param.put("username", username);
            // appShortPK is sent only when it is non-null and non-empty. The other fields are
            // always put, but org.json drops a key whose value is null, so a null token, deviceid,
            // username or locale leaves that key out.
            if (!TextUtils.isEmpty(appShortPK)) {
                param.put("appShortPK", appShortPK);
            }
            param.put("locale", locale);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request still goes out with whichever
            // fields were put before it.
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_BIND_WIRED_CAMERAINFO, param.toString(), callback);
    }

    @Override
    public <T extends GetCheckIdResultInfo> void getCheckId(String account, String productId,
                                                            String timeZone, CLCallback<T> callback) {
        JSONObject jsonparam = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonparam.put("account", account);
            jsonparam.put("productKey", mConfig.getValue("product_key"));
            content.put("bundleId", productId);
            content.put("timeZone", timeZone);
            // content is stored as a string, not a nested object. With productId "a" and timeZone
            // "b", the field holds the text {"bundleId":"a","timeZone":"b"} inside the outer JSON.
            jsonparam.put("content", content.toString());
            CLLog.i(TAG, String.format("checkTrialAllow: request is %s", jsonparam.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_CHECK_ID, jsonparam.toString(), callback);
    }
}
