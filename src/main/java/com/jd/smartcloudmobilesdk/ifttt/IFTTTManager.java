/*
 * Wraps the cloud's scene calls as static posts through NetManager, each to its own ApiEndpoints
 * address, with the answer going to the caller's ResponseCallback. The list request sends no body,
 * while running, enabling and disabling a scene turn the caller's map into a JSON body.
 */
package com.jd.smartcloudmobilesdk.ifttt;

import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.Map;

import app.net.ApiEndpoints;

/**
 * The user's scenes: list them, run one, switch a scene's logic on or off.
 */
public class IFTTTManager {

    public static void getSceneList(ResponseCallback callback) {
        NetManager.post(ApiEndpoints.sceneListUrl, callback);
    }

    public static void executeScene(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiEndpoints.executeSceneUrl, NetManager.toJsonBody(params), callback);
    }

    public static void enableLogicScene(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiEndpoints.enableLogicUrl, NetManager.toJsonBody(params), callback);
    }

    public static void disableLogicScene(Map<String, Object> params, ResponseCallback callback) {
        NetManager.post(ApiEndpoints.disableLogicUrl, NetManager.toJsonBody(params), callback);
    }
}
