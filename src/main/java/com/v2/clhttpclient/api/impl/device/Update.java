/*
 * Sends device update requests to the update server named by the DNS provider and turns the
 * check-update reply into result objects. updateCameraStatus hands the caller's callback straight
 * to requestAsync, while getDevicesUpdateInfo wraps it in an InnerCallback that runs
 * parseDeviceUpdateResult with the same device and service lists it sent. The parse therefore
 * looks up exactly the devices that were requested. Both calls use the mDns and mConfig fields set
 * in the constructor.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdUpdateResult;
import com.v2.clhttpclient.api.protocol.device.IUpdate;
import com.v2.clsdk.common.CLLog;
import com.v3.httpclient.http.CLResponse;
import com.v3.httpclient.http.InnerCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update extends BaseRequestWrapper implements IUpdate {

    private static final String TAG = "Update";

    private static final String URL_CHECK_DEVICE_UPDATE = "/auto-update/app/checkDeviceUpdate";

    private static final String URL_UPDATE_CAMERA_STATUS = "/auto-update/updateCameraStatus";

    public Update(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    /**
     * The parameters form an inner object that is serialised to text and stored under the key
     * "jsonObject", so for status 2 the body looks like
     * {"jsonObject":"{\"cameraId\":...,\"status\":\"2\",\"accessToken\":...}"}; no signature is
     * added.
     */
    @Override
    public <T extends EsdUpdateResult> void updateCameraStatus(
            String cameraId, int status, String token, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("cameraId", cameraId);
            jsonParam.put("status", String.valueOf(status));
            jsonParam.put("accessToken", token);
            jsonObject.put("jsonObject", jsonParam.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "updateCameraStatus error", e);
        }
        // The request goes out even if building the body threw, carrying whatever was put before
        // the exception, possibly just {}.
        requestAsync(mDns.getUpdateServer(), URL_UPDATE_CAMERA_STATUS, jsonObject.toString(), callback);
    }

    /**
     * No request is made when callback is null, and a JSONException while building the body also
     * skips it. A null response is dropped, so in both cases the callback is never called.
     */
    @Override
    public void getDevicesUpdateInfo(final List<String> deviceIdList,
                                     final List<Integer> serviceTypes, final CLCallback<CheckDeviceUpdateResult> callback) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productKey", mConfig.getValue("product_key"));
            // Each id becomes its own object, e.g. ["a","b"] is sent as
            // [{"deviceId":"a"},{"deviceId":"b"}]; a null list throws NullPointerException here.
            jsonObject.put("devices", string2Array("deviceId",deviceIdList.toArray(new String[deviceIdList.size()])));
            // The service types go as one string, the list's toString text such as "[1, 2]" for an
            // ArrayList, not as a JSON array.
            jsonObject.put("serviceTypes", serviceTypes.toString());
            // The signature covers the body as built so far and is added last, so any field put
            // after this line would be unsigned.
            jsonObject.put("sig", signature(jsonObject.toString()));
            if (callback != null) {
                requestAsync(mDns.getUpdateServer(), URL_CHECK_DEVICE_UPDATE, jsonObject.toString(), new InnerCallback(){
                    @Override
                    public void onResponse(CLResponse response) {
                        if (callback != null && response != null) {
                            callback.onResponse(parseDeviceUpdateResult(response.getMessage(), deviceIdList, serviceTypes));
                        }
                    }

                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "checkCompatibility error", e);
        }

    }

    /**
     * With a null or empty key the strings become bare array items; otherwise each is wrapped in a
     * one-field object under key. A null arr gives an empty array.
     */
    private JSONArray string2Array(String key, String[] arr) {
        JSONArray jsonArray = new JSONArray();
        if (arr != null) {
            for (int i = 0; i < arr.length; i ++) {
                if (TextUtils.isEmpty(key)) {
                    jsonArray.put(arr[i]);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(key, arr[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jsonArray.put(jsonObject);
                }
            }
        }
        return jsonArray;
    }

    /**
     * Walks deviceIdList, not the keys of updateInfo, so results follow request order, unrequested
     * entries are ignored and requested ids without an entry are skipped. Empty or unparseable
     * data returns the blank result.
     */
    private CheckDeviceUpdateResult parseDeviceUpdateResult(String data, List<String> deviceIdList, List<Integer> serviceTypes) {
        CheckDeviceUpdateResult updateResult = new CheckDeviceUpdateResult();
        if (TextUtils.isEmpty(data)) {
            CLLog.i(TAG, "data is " + data);
            return updateResult;
        }
        CLLog.d(TAG, "data is " + data);
        try {
            JSONObject rootObject = new JSONObject(data);
            updateResult.setFailflag(rootObject.optInt("failflag"));
            updateResult.setFailmsg(rootObject.optString("failmsg"));
            JSONObject updateInfoObject = rootObject.optJSONObject("updateInfo");
            if (updateInfoObject != null && updateInfoObject.length() > 0) {
                List<DeviceUpdateInfo> deviceUpdateInfos = new ArrayList<DeviceUpdateInfo>();
                for (int i = 0; i < deviceIdList.size(); i ++) {
                    JSONObject object = updateInfoObject.optJSONObject(deviceIdList.get(i));
                    if(object != null) {
                        DeviceUpdateInfo deviceUpdateInfo = new DeviceUpdateInfo();
                        deviceUpdateInfo.setSrcId(deviceIdList.get(i));
                        deviceUpdateInfo.setServiceType(object.optInt("serviceType"));
                        deviceUpdateInfo.setNewServiceVersion(object.optString("newServiceVersion"));
                        deviceUpdateInfo.setChecksum(object.optString("checksum"));
                        deviceUpdateInfo.setUpdateUrl(object.optString("url"));
                        // optInt gives 0 when updateType is missing or not numeric; the number is
                        // compared with enum ordinals, and anything matching neither constant's
                        // position becomes NotAvailable.
                        int updateType = object.optInt("updateType");
                        if (updateType == DeviceUpdateInfo.UpdateType.Available.ordinal()) {
                            deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.Available);
                        } else if (updateType == DeviceUpdateInfo.UpdateType.ForceUpdate.ordinal()) {
                            deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.ForceUpdate);
                        } else {
                            deviceUpdateInfo.setUpdateType(DeviceUpdateInfo.UpdateType.NotAvailable);
                        }
                        deviceUpdateInfo.setDeviceDesc(object.optString("deviceDesc"));
                        List<DeviceUpdateInfo.CurrentServiceVersion> currentServiceVersionList = new ArrayList<DeviceUpdateInfo.CurrentServiceVersion>();
                        JSONObject serviceVerObj = object.optJSONObject("currentServiceVersion");
                        // Each requested service type is read by its decimal text, e.g. types [1,
                        // 3] read keys "1" and "3", and a missing key yields an empty version
                        // string.
                        if(serviceVerObj != null) {
                            for (int serviceType : serviceTypes) {
                                currentServiceVersionList.add(new DeviceUpdateInfo.CurrentServiceVersion(serviceType,serviceVerObj.optString("" + serviceType)));
                            }
                            deviceUpdateInfo.setCurrentServiceVersionList(currentServiceVersionList);
                        }
                        deviceUpdateInfos.add(deviceUpdateInfo);
                    }
                }
                updateResult.setDeviceUpdateInfos(deviceUpdateInfos);
            } else {
                CLLog.i(TAG, "updateInfo is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return updateResult;
    }

    @Override
    public boolean setConfig(String name, String value) {
        return setConfigParams(name, value);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }
}
