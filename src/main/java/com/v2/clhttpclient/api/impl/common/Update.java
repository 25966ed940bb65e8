/*
 * Builds auto-update requests for the update server. checkCompatibility and checkClient each
 * collect their parameters in an inner JSONObject and serialize it to a string. That string is
 * sent as the single field jsonObject of the outer body via the inherited requestAsync. Camera ids
 * become a JSON array through string2Array, and the includeDisabled boolean is sent as the string
 * true or false.
 */
package com.v2.clhttpclient.api.impl.common;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.EsdCheckClientListRet;
import com.v2.clhttpclient.api.model.EsdCheckCompatibilityRet;
import com.v2.clhttpclient.api.protocol.common.IUpdate;
import com.v2.clsdk.common.CLLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends BaseRequestWrapper implements IUpdate {
    private static final String TAG = "Update";

    private static final String URL_CHECK_COMPATIBILITY = "/auto-update/checkCompatibility";
    private static final String URL_CHECK_CLIENT = "/auto-update/checkClient";

    public Update(IDns mDns, BaseConfiguration mConfig) {
        this.mDns = mDns;
        this.mConfig = mConfig;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public <T extends EsdCheckCompatibilityRet> void checkCompatibility(String os,
            String clientAppVersion, String[] cameraId, boolean includeDisabled, String signFrom,
            String bundleId, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            params.put("productKey", mConfig.getValue("product_key"));
            params.put("os", os);
            params.put("clientAppVersion", clientAppVersion);
            // A null objKey makes string2Array add the ids as plain strings, so ids a and b become
            // ["a","b"].
            params.put("cameraId", string2Array(null, cameraId));
            // Sent as the text "true" or "false", not as a JSON boolean.
            params.put("includeDisabled", String.valueOf(includeDisabled));
            params.put("signFrom", signFrom);
            params.put("bundleId", bundleId);
            // The inner object is nested as a string, so the server receives escaped JSON text,
            // such as {"jsonObject":"{\"os\":...}"}.
            requestData.put("jsonObject", params.toString());
        } catch (JSONException e) {
            // The request is still sent; if the error struck before jsonObject was put, the outer
            // body is {}.
            e.printStackTrace();
            CLLog.i(TAG, "checkCompatibility error", e);
        }
        requestAsync(mDns.getUpdateServer(), URL_CHECK_COMPATIBILITY, requestData.toString(),
                callback);
    }

    public <T extends EsdCheckClientListRet> void checkClient(String[] cameraId, String os,
            String clientAppVersion, boolean includeDisabled, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            JSONObject params = new JSONObject();
            // checkClient sends no product key, signFrom or bundleId, only the camera ids, os,
            // version and flag.
            params.put("cameraId", string2Array(null, cameraId));
            params.put("os", os);
            params.put("clientAppVersion", clientAppVersion);
            params.put("includeDisabled", String.valueOf(includeDisabled));
            requestData.put("jsonObject", params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "checkCompatibility error", e);
        }
        requestAsync(mDns.getUpdateServer(), URL_CHECK_CLIENT, requestData.toString(), callback);
    }

    // objKey 为空时直接放入字符串, 否则包装成 {objKey: value} 对象
    private JSONArray string2Array(String objKey, String[] array) {
        JSONArray jArray = new JSONArray();
        // A null array yields an empty JSON array rather than null, so cameraId is always present
        // in the body.
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                // TextUtils.isEmpty treats null and "" alike, so both give plain strings. Any
                // other key wraps each element: key "id" turns ["a"] into [{"id":"a"}].
                if (TextUtils.isEmpty(objKey)) {
                    jArray.put(array[i]);
                } else {
                    JSONObject jObj = new JSONObject();
                    try {
                        jObj.put(objKey, array[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jArray.put(jObj);
                }
            }
        }
        return jArray;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration mConfig) {
        // Adds no common parameters; returns null.
        return null;
    }

}
