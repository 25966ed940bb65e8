/*
 * Stand-in for the IoT cloud SDK's API client (com.aliyun.iot.aep.sdk.apiclient, not served by any
 * registry). It does a client's work: each request goes as JSON over HTTP POST to the cloud whose
 * base URL the system property "iot.api.url" gives (http://127.0.0.1:PORT in runs and tests), as
 * {"id", "version", "request": {"apiVer", "iotToken"}, "params"}; an "iotAuth" request carries the
 * signed-in user's iotToken. The answer {"code", "data", "message", "localizedMsg"} becomes an
 * IoTResponse. Callbacks come on the client's own thread.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IoTAPIClient {
    public static final String API_URL_PROPERTY = "iot.api.url";

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "IoTAPIClient");
        t.setDaemon(true);
        return t;
    });

    public void send(final IoTRequest request, final IoTCallback callback) {
        executor.execute(() -> {
            IoTResponse response;
            try {
                response = post(request);
            } catch (Exception e) {
                if (callback != null) callback.onFailure(request, e);
                return;
            }
            if (callback != null) callback.onResponse(request, response);
        });
    }

    private IoTResponse post(IoTRequest request) throws Exception {
        String base = System.getProperty(API_URL_PROPERTY);
        // Requests here go to whatever address this property names and fail through onFailure when
        // it is unset, unlike the SDK's client, which sends them to its own cloud endpoint.
        if (base == null || base.isEmpty()) throw new IOException("no cloud API address set (" + API_URL_PROPERTY + ")");
        JSONObject req = new JSONObject();
        req.put("apiVer", request.getApiVersion());
        if ("iotAuth".equals(request.getAuthType())) {
            IoTCredentialData credential = IoTCredentialManageImpl.getInstance(null).getIoTCredential();
            if (credential != null) req.put("iotToken", credential.iotToken);
        }
        JSONObject body = new JSONObject();
        body.put("id", UUID.randomUUID().toString());
        body.put("version", "1.0");
        body.put("request", req);
        body.put("params", new JSONObject(request.getParams() != null ? request.getParams() : new HashMap<>()));

        HttpURLConnection conn = (HttpURLConnection) new URL(base + request.getPath()).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int http = conn.getResponseCode();
            if (http != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + http + " for " + request.getPath());
            JSONObject answer = new JSONObject(read(conn.getInputStream()));
            Object data = answer.opt("data");
            return new IoTResponse(answer.optInt("code"), data == JSONObject.NULL ? null : data,
                    answer.optString("message", null), answer.optString("localizedMsg", null));
        } finally {
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
