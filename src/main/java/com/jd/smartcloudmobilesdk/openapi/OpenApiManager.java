package com.jd.smartcloudmobilesdk.openapi;

import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiEndpoints;

/**
 * The cloud's open API: one router address, the API named by "method".
 */
public class OpenApiManager {

    public static void post(String method, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        NetManager.post(ApiEndpoints.openApiUrl, params, callback);
    }
}
