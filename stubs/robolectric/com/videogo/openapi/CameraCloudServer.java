/*
 * Stand-in for the camera cloud that the camera cloud SDK (com.videogo) calls: a plain HTTP server
 * on 127.0.0.1 (a free port) that points the SDK at itself through the system property
 * "ezviz.api.url". It holds one signed-in account, given as JSON text or a file:
 * {"devices": [{"deviceSerial": "D1", "deviceName": "Hall", "deviceType": "NVR", "deviceVersion":
 * "V1", "status": 1, "cameras": [{"cameraNo": 1, "cameraName": "Gate"}]}]} (status 1 = online).
 * It answers the SDK's POSTs: /api/lapp/device/list (a page of the devices), /api/lapp/live/start
 * (code 20007 unless the device is online and has that camera), /api/lapp/logout (signs the
 * account out: later requests get code 10002). Each request is printed as "cloud <- PATH PARAMS".
 */
package com.videogo.openapi;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.JsonCloudServer;

public class CameraCloudServer extends JsonCloudServer {
    private final JSONArray devices;
    private volatile boolean signedIn = true;

    public CameraCloudServer(String accountJsonOrFile) throws Exception {
        devices = json(accountJsonOrFile).getJSONArray("devices");
        System.out.println("camera cloud on " + start(EZOpenSDK.API_URL_PROPERTY));
    }

    @Override
    protected String failure(Exception e) {
        return "{\"code\":\"49999\",\"msg\":\"" + e + "\"}";
    }

    @Override
    protected JSONObject answer(String path, JSONObject params) throws Exception {
        System.out.println("cloud <- " + path + " " + params);
        if (!signedIn) return error("10002", "accessToken expired");
        switch (path) {
            case "/api/lapp/device/list": {
                int size = params.getInt("pageSize");
                JSONArray page = new JSONArray();
                for (int i = params.getInt("pageStart") * size; i < devices.length() && page.length() < size; i++) page.put(devices.get(i));
                return new JSONObject().put("code", "200").put("data", page);
            }
            case "/api/lapp/live/start":
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    JSONArray cams = d.optJSONArray("cameras");
                    for (int j = 0; cams != null && j < cams.length(); j++) {
                        if (d.optString("deviceSerial").equals(params.optString("deviceSerial")) && d.optInt("status") == 1
                                && cams.getJSONObject(j).optInt("cameraNo") == params.optInt("cameraNo")) return new JSONObject().put("code", "200");
                    }
                }
                return error("20007", "device offline or no such camera");
            case "/api/lapp/logout":
                signedIn = false;
                return new JSONObject().put("code", "200");
            default:
                return error("10001", "no such API: " + path);
        }
    }

    private static JSONObject error(String code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
