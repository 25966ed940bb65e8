/*
 * Builds JSON bodies for a relay IP list lookup and a missed event count lookup. Each body is
 * passed with its path and callback to performWithEncryptText, on the host from
 * mDns.getPurchaseServer().
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.protocol.device.IInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Info extends BaseRequestWrapper implements IInfo {

    private static final String URL_GET_RELAYIPINFOLIST = "/lookup/getRelayIPList";
    private static final String URL_GET_MISSED_EVENTCOUNT = "/lookup/v1/event/count";

    public Info(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String shareId, String deviceId, String addrType, int os, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            param.put("token", mConfig.getValue("token"));
            // shareid and channelName are sent only when non-empty, and channelNo only when os is
            // 0 or more. For shareId null, addrType "" and os 2, the body holds token, deviceid
            // and channelNo 2.
            if (!TextUtils.isEmpty(shareId)) {
                param.put("shareid", shareId);
            }
            param.put("deviceid", deviceId);
            if (!TextUtils.isEmpty(addrType)) {
                param.put("channelName", addrType);
            }
            if (os >= 0) {
                param.put("channelNo", os);
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the lookup still goes out with the fields set so
            // far.
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_RELAYIPINFOLIST, param.toString(), callback);
    }

    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceId, CLCallback<T> callback) {
        JSONObject param = new JSONObject();
        try {
            // The body holds this single key, and a null deviceId gives an empty object because
            // org.json drops null values.
            param.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_MISSED_EVENTCOUNT, param.toString(), callback);
    }
}
