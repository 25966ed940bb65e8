/*
 * Sends IoT requests over the shared HTTP client, turns the reply text into IOTHttpResponse
 * objects, and signs request JSON with the product secret. parseDataFromServer chains the raw
 * request, logging and parsing; IOTDeviceManager calls it after adding sig via signatureWithMD5V1.
 */
package com.v2.clsdk.iot;

import android.text.TextUtils;

import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.CLSDK;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.iot.model.IOTHttpResponse;
import com.v3.httpclient.CLHttpClientManager;
import com.v3.httpclient.http.CLRequest;
import com.v3.httpclient.http.CLResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IOTServiceUtils {
    private static final String TAG = "CoreServiceBaseApi";

    public static CLResponse parseSDKResultFromServer(String domain, String path,
                                                      JSONObject jsonObject) {

        // Flattens the JSON into string parameters, so every field, sig included, reaches the
        // server as a name/value pair.
        HashMap<String, String> params = GsonUtils.convertToHashMap(jsonObject.toString());
        CLRequest request = new CLRequest(domain, path, "",
                FlowUtils.mUserAgent, FlowUtils.mFlowInfo,
                params, "", null);
        return CLHttpClientManager.getInstance().perform(request);
    }

    public static IOTHttpResponse parseDataFromServer(String domain, String path,
                                                      JSONObject jsonObject) {
        CLResponse sdkResult = parseSDKResultFromServer(domain, path, jsonObject);
        CLLog.d(TAG, "User-Agent = " + FlowUtils.mUserAgent);
        CLLog.d(TAG, String.format("the IOTSDKResult.sdkCode=%s, sdkData=%s",
                sdkResult.getCode(), sdkResult.getMessage()));
        // The response's message is treated as the body; an empty or non-JSON body yields a
        // response with none of code, msg or data set.
        return parseIOTHttpResponse(sdkResult.getMessage());
    }

    private static IOTHttpResponse parseIOTHttpResponse(String httpResponseStr) {
        IOTHttpResponse httpResponse = new IOTHttpResponse();
        if (!TextUtils.isEmpty(httpResponseStr)) {
            try {
                JSONObject responseJsonObject = new JSONObject(httpResponseStr);
                // optString gives "" for a missing key, which never equals "0" in the callers'
                // checks. For data that holds an object or array, it returns that JSON text for
                // Gson to parse.
                httpResponse.setCode(responseJsonObject.optString("code"));
                httpResponse.setMsg(responseJsonObject.optString("msg"));
                httpResponse.setData(responseJsonObject.optString("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return httpResponse;
    }

    public static String signatureWithMD5V1(JSONObject requestJObject) {
        // Signs the whole serialized JSON with the product secret, so any change in that text,
        // such as 1 versus "1", changes the signature.
        return CoreServiceManager.getInstance().
                signatureWithMD5V1(CLSDK.getProductSecret(), requestJObject.toString());
    }
}
