/*
 * Stand-in for the camera cloud SDK's global (outside China) entry point (com.videogo, not served):
 * init, the login page of an area, logout, the account's device list and the live player, over the
 * stand-in cloud that EZOpenSDK describes.
 */
package com.videogo.openapi;

import android.app.Application;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZDeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EZGlobalSDK extends EZOpenSDK {

    public static EZGlobalSDK getInstance() {
        return (EZGlobalSDK) EZOpenSDK.getInstance();
    }

    public static void showSDKLog(boolean show) {
        showLog = show;
    }

    public static void enableP2P(boolean enable) {
        // the stand-in cloud streams nothing, P2P or not
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static boolean initLib(Application application, String key, String other) {
        app = application;
        appKey = key;
        return application != null && key != null && !key.isEmpty();
    }

    @Override
    public void openLoginPage(int areaId) {
        super.openLoginPage(areaId);
    }

    public void logout() {
        try {
            post("/api/lapp/logout", new JSONObject());
        } catch (BaseException e) {
            // signed out here either way
        }
    }

    public List<EZDeviceInfo> getDeviceList(int pageIndex, int pageSize) throws BaseException {
        try {
            JSONArray data = (JSONArray) post("/api/lapp/device/list", new JSONObject().put("pageStart", pageIndex).put("pageSize", pageSize));
            List<EZDeviceInfo> list = new ArrayList<>();
            for (int i = 0; data != null && i < data.length(); i++) list.add(new EZDeviceInfo(data.getJSONObject(i)));
            return list;
        } catch (org.json.JSONException e) {
            throw new BaseException("bad answer: " + e, 99999);
        }
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }
}
