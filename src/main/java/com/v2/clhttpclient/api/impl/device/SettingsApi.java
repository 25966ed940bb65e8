/*
 * Sends device profile requests: saving one setting path, reading the current settings and
 * rebooting. Each builds on getCommonParams and goes encrypted to the purchase server. Instances
 * come only from createRequest. setSettingConfig stores a configuration whose non-empty token
 * replaces the account token, so it must be called before requests that need that token.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCurrentSettingResult;
import com.v2.clhttpclient.api.protocol.device.ISettingsApi;
import com.v2.clsdk.common.CLLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends BaseRequestWrapper implements ISettingsApi {
    private static final String TAG = "SettingsApi";

    private static final String URL_GET_CURRENTSETTING = "/lecam/service/profile/app/getCurrentSetting";
    private static final String URL_SAVE_SETTING_BY_PATHS = "/lecam/service/profile/saveSettingByPaths";
    private static final String URL_REBOOT_DEVICE = "/lecam/service/profile/rebootDevice";

    /**
     * The only way to get an instance, because the constructor is private.
     */
    public static ISettingsApi createRequest(IDns dns, BaseConfiguration configuration) {
        return new SettingsApi(dns, configuration);
    }

    private SettingsApi(IDns dns, BaseConfiguration configuration) {
        this.mDns    = dns;
        this.mConfig = configuration;
    }

    @Override
    public <T extends EsdRequestResult> void saveSettingByPath(String serial, String token, int idx, String path, String element, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            JSONArray paths = new JSONArray();
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("path", path );
            paramsObj.put("element", element);
            paths.put(paramsObj);

            params.put("deviceid", serial);
            params.put("phoneid", token);
            params.put("savetype", 0);
            params.put("paths", paths);
            params.put("timestamp", String.valueOf(System.currentTimeMillis()));
            if (idx >= 0)
                params.put("channelNo", idx);
            CLLog.d(TAG, String.format("saveSettingByPath: request is %s", params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_SAVE_SETTING_BY_PATHS, params.toString(), callback);
    }

    @Override
    public <T extends GetCurrentSettingResult> void getCurrentSetting(String serial, String token, int idx, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("deviceid", serial == null ? "" : serial);
            params.put("did", token == null ? "" : token);
            params.put("type", "0");
            if (idx >= 0)
                params.put("channelNo", idx);
            CLLog.d(TAG, String.format("getCurrentSetting: request is %s", params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_CURRENTSETTING, params.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void rebootDevice(String serial, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {

            params.put("deviceid", serial);
            CLLog.d(TAG, String.format("rebootDevice: request is %s", params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_REBOOT_DEVICE, params.toString(), callback);

    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        JSONObject params = new JSONObject();

        if (configuration != null) {
            try {
                params.put("token", mConfig.getValue("token"));

                if (mSettingConfig != null) {
                    String deviceToken = (String) mSettingConfig.getValue("token");
                    if (!TextUtils.isEmpty(deviceToken)) {
                        params.put("token", deviceToken);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error");
            }
        }

        return params;
    }

    @Override
    public boolean setSettingConfig(BaseConfiguration configuration) {
        mSettingConfig = configuration;
        return false;
    }

    @Override
    public boolean setConfig(String mKey, String mCurrentKey) {
        return setConfigParams(mKey, mCurrentKey);
    }
}
