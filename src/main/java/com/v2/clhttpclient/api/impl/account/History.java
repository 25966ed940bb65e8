/*
 * Builds signed request bodies for the two login-history queries and sends them asynchronously to
 * the cloud server. Both queries start from getCommonParams, which supplies the client id and
 * token, then add optional paging fields, sign the JSON, append the signature under sign, and call
 * requestAsync with the caller's callback.
 */
package com.v2.clhttpclient.api.impl.account;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.UserLoginLogResult;
import com.v2.clhttpclient.api.protocol.account.IHistory;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class History extends BaseRequestWrapper implements IHistory {
    private final String TAG = History.class.getSimpleName();

    private final String URL_CLOUD_GET_LAST_LOGIN;
    private final String URL_CLOUD_GET_LOGIN_DETAIL;

    /**
     * Both are stored on fields inherited from BaseRequestWrapper and read on every request this
     * class sends.
     */
    public History(IDns dns, BaseConfiguration config) {
        URL_CLOUD_GET_LAST_LOGIN = "/user/security/getLoginDetails";
        URL_CLOUD_GET_LOGIN_DETAIL = "/user/security/getDeviceLoginDetails";
        mDns = dns;
        mConfig = config;
    }


    @Override
    public <T extends UserLoginLogResult> void getLoginDetails(long pageSize, long pageNum, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            // A negative value leaves the field out; 20 is sent as the string "20", not as a
            // number.
            if (pageSize >= 0) {
                jsonObject.put("page_size", String.valueOf(pageSize));
            }
            if (pageNum >= 0) {
                jsonObject.put("page_num", String.valueOf(pageNum));
            }

            // The signature covers every field put so far and is added last, so it is not part of
            // the text it signs; a field added after this line would go unsigned.
            String sign = signatureWithMD5V1(jsonObject.toString());
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "lastLogin error", e);
        }
        // Runs even after a JSONException, sending whatever fields were set before the failure.
        requestAsync(mDns.getCloudServer(), URL_CLOUD_GET_LAST_LOGIN, jsonObject.toString(), callback);
    }

    @Override
    public <T extends UserLoginLogResult> void getDeviceLoginDetails(long page_size, long page_num, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            if (page_size >= 0) {
                jsonObject.put("page_size", String.valueOf(page_size));
            }
            if (page_num >= 0) {
                jsonObject.put("page_num", String.valueOf(page_num));
            }

            String sign = signatureWithMD5V1(jsonObject.toString());
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "loginDetail error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_GET_LOGIN_DETAIL, jsonObject.toString(), callback);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject jsonObject = new JSONObject();
        // With no configuration, the caller still gets an empty object to add to, never null.
        if (config == null) {
            return jsonObject;
        }

        try {
            jsonObject.put("client_id", config.getValue("product_key"));
            jsonObject.put("token", config.getValue("token"));
            // A non-empty token in the account configuration replaces the one from the base
            // configuration; an empty or missing one keeps the base token.
            if (mAccountConfig != null) {
                String token = (String) mAccountConfig.getValue("token");
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getCommonParams error", e);
        }
        return jsonObject;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

}
