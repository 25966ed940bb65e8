/*
 * Fetches a product key from the SMB domain and delivers it asynchronously to a CLCallback. The
 * request carries client_id, timestamp and sig. The signature uses CoreServiceManager's MD5 V1
 * scheme with the timestamp string as its key, while signatureWithMD5 keys on product_secret
 * instead. getCommonParams builds the same client_id and timestamp pair on request from the base
 * class.
 */
package com.v2.clsdk.api;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clsdk.api.model.SMBProductInfo;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbProductAPI extends BaseRequestWrapper {
    private static final String TAG = "SmbProductAPI";
    private static final String URL_GET_PRODUCT_KEY = "/v1/pk/app/getPk";

    public static SmbProductAPI createSmbProductRequest(BaseConfiguration configuration) {
        return new SmbProductAPI(configuration);
    }

    private SmbProductAPI(BaseConfiguration configuration) {
        mConfig = configuration;
    }

    public void smbGetProductKeyGb(CLCallback<SMBProductInfo> callback) {
        JSONObject params = new JSONObject();

        String timestamp = String.valueOf(System.currentTimeMillis());
        try {
            params.put("client_id", mConfig.getValue("product_key"));
            params.put("timestamp", timestamp);
            // sig covers the JSON of client_id and timestamp only, and the same timestamp string
            // is both signed into it and sent in the body.
            String sig = signatureSp(timestamp, params.toString());
            params.put("sig", sig);
        } catch (JSONException e) {
            // On a JSON error, the request is still sent with whatever fields were added before
            // the failure.
            e.printStackTrace();
        }
        request(mDns.getSMBDomain(), URL_GET_PRODUCT_KEY, params.toString(), SMBProductInfo.class, callback);
    }

    public String signatureSp(String timestamp, String orignText) {
        return CoreServiceManager.getInstance().signatureWithMD5V1(timestamp, orignText);
    }

    @Override
    public String signatureWithMD5(String plaintext) {
        return CoreServiceManager.getInstance().signatureWithMD5((String) mConfig.getValue("product_secret"), plaintext);
    }

    @Override
    public String signatureWithMD5V1(String plaintext) {
        return null;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject params = new JSONObject();
        // With a null config, an empty object is returned instead of null.
        if (config != null) {
            try {
                params.put("client_id", config.getValue("product_key"));
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));

            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error");
            }
        }
        return params;

    }

    @Override
    public String encryptWithDES(String plaintext) {
        return null;
    }

    @Override
    public String signatureWithRSA(String plaintext) {
        return null;
    }
}
