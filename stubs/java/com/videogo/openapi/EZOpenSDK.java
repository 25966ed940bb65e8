/*
 * Stand-in for the camera cloud SDK's entry point (com.videogo, not served by any registry): the
 * members its callers use. The cloud it talks to is the address in the system property
 * "ezviz.api.url" (the stand-in server on 127.0.0.1 sets it); requests are JSON POSTs whose
 * answers are {"code": "200", "data": ...} or an error code with "msg". The login page is the
 * SDK's own activity, com.videogo.main.EzvizWebViewActivity.
 */
package com.videogo.openapi;

import android.app.Application;
import android.content.Intent;

import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.main.EzvizWebViewActivity;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EZOpenSDK {
    public static final String API_URL_PROPERTY = "ezviz.api.url";
    static Application app;
    static String appKey;
    static boolean showLog;
    private static final EZGlobalSDK instance = new EZGlobalSDK();

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void openLoginPage() {
        openLoginPage(0);
    }

    void openLoginPage(int areaId) {
        Intent intent = new Intent(app, EzvizWebViewActivity.class);
        intent.putExtra("areaId", areaId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /** POSTs the params to the cloud's path; gives the answer's "data", or throws its error. */
    static Object post(String path, JSONObject params) throws BaseException {
        JSONObject answer;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty(API_URL_PROPERTY) + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(params.put("appKey", appKey).toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new BaseException("network error: " + e, 99999);
        }
        int code = Integer.parseInt(answer.optString("code", "99999"));
        if (code != 200) throw new BaseException(answer.optString("msg"), code);
        return answer.opt("data");
    }
}
