/*
 * Sends product lookups: bundle id info goes to the cloud server, while product key info and UTC
 * time go to the purchase server. getBundleIdInfo signs its body with signatureWithMD5V1 over
 * client_id and bundle_id. getProductKeyInfoT instead sends the configured product key and secret
 * with a model id through performWithEncryptText. getUTCTimeSync is the only call here that
 * returns a response instead of using a callback.
 */
package com.v2.clhttpclient.api.impl.common;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;
import com.v2.clhttpclient.api.model.GetProductKeyInfoResult;
import com.v2.clhttpclient.api.protocol.common.IInfo;
import com.v2.clsdk.common.CLLog;
import com.v3.httpclient.http.CLResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Info extends BaseRequestWrapper implements IInfo {
    private final static String TAG = "Info";
    
    private final static String URL_GET_PRODUCTKEY_INFO = "/lecam/service/support/getProductkeyInfo";
    private final static String URL_GET_BUNDLE_ID_INFO = "/productKey/getBundleIdInfo";
    private static final String URL_GET_UTC_TIME = "/lecam/service/support/getUtcTime";
    
    public Info(IDns dns, BaseConfiguration baseConfiguration) {
        this.mDns = dns;
        this.mConfig = baseConfiguration;
    }
    @Override
    public <T extends GetBundleIdInfoResult> void getBundleIdInfo(String bundleId, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("client_id", mConfig.getValue("product_key"));
            requestData.put("bundle_id", bundleId);
            // The signature covers only client_id and bundle_id, the fields put before it.
            requestData.put("sig", signatureWithMD5V1(requestData.toString()));
        } catch (JSONException e) {
            // A JSON error is swallowed and the request still goes out with the fields added so
            // far.
            e.printStackTrace();
        }
        requestAsync(mDns.getCloudServer(), URL_GET_BUNDLE_ID_INFO, requestData.toString(), callback);
    }

    @Override
    public CLResponse getUTCTimeSync(String deviceId) {
        JSONObject param = new JSONObject();
        try {
            param.put("deviceid", deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the response from the inherited request directly to the caller.
        return request(mDns.getPurchaseServer(), URL_GET_UTC_TIME,
                param.toString());
    }
    
    @Override
    public <T extends GetProductKeyInfoResult> void getProductKeyInfoT(String deviceType, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("productkey", mConfig.getValue("product_key"));
            requestData.put("secret", mConfig.getValue("product_secret"));
            // The method's argument is sent under the key modelid, alongside the configured key
            // and secret.
            requestData.put("modelid", deviceType);
            CLLog.vv(TAG, "getProductKeyInfo: request is: " + requestData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No sig field is added; this call goes through performWithEncryptText rather than
        // requestAsync.
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_PRODUCTKEY_INFO, requestData.toString(), callback);
    }
    

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }
    @Override
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        // Adds no common parameters; returns null.
        return null;
    }
}
