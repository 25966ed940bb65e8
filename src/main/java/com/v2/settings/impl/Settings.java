/*
 * Settings module that translates between profile objects and the XML exchanged with the settings
 * API. Reads fetch the current setting, clean up its XML text and deserialize it into the profile
 * type taken from the caller's callback. Writes serialize the given object to XML before sending
 * it by path. Network calls go through an ISettingsApi built from the same DNS and configuration,
 * and configuration calls are passed on to it.
 */
package com.v2.settings.impl;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.impl.device.SettingsApi;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetCurrentSettingResult;
import com.v2.clhttpclient.api.protocol.device.ISettingsApi;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.XmlUtils;
import com.v2.settings.bean.BaseProfile;
import com.v2.settings.bean.MotionRegionValue;
import com.v2.settings.bean.MotionRegions;
import com.v2.settings.protocol.ISettings;

import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class Settings extends BaseRequestWrapper implements ISettings {

    private static final String TAG = "Settings";

    private ISettingsApi mSettingsApi;

    public static ISettings createRequest(IDns mApi, BaseConfiguration mConfig) {
        return new Settings(mApi, mConfig);
    }

    private Settings(IDns mApi, BaseConfiguration mConfig) {
        // The settings API is created here and used by every request method below.
        mSettingsApi = SettingsApi.createRequest(mApi, mConfig);
        this.mDns = mApi;
        this.mConfig = mConfig;
    }

    @Override
    public <T extends EsdRequestResult> void rebootDevice(String deviceId, final CLCallback<T> callback) {
        mSettingsApi.rebootDevice(deviceId, callback);
    }

    @Override
    public <T extends BaseProfile> void getCurrentSetting(String idType, String id, int bucketId, final CLCallback<T> callback) {
        // The caller's callback is wrapped: the raw result arrives here, and the caller receives
        // either a profile or null, never the raw result.
        mSettingsApi.getCurrentSetting(idType, id, bucketId, new CLCallback<GetCurrentSettingResult>() {
            @Override
            public void onResponse(GetCurrentSettingResult result) {
                BaseProfile ret = null;
                // A null result, a nonzero failflag or empty content each give the caller null
                // without any parsing.
                if (result != null && result.getFailflag() == 0 && !TextUtils.isEmpty(result.getContent())) {
                    // Normalize the server XML before deserializing it into the profile class
                    String content = result.getContent()
                            .replaceAll("scheduleValue", "value")
                            .replaceAll("class=\"java.util.ArrayList\"", "")
                            .replaceAll("<motionRegions/></motionRegions>", "");
                    // The target class comes from the first generic interface of the callback's
                    // class. The callback must be non-null and must be a class that implements
                    // CLCallback with a concrete type argument, or no profile is built.
                    try {
                        Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                        // The replacements above act on substrings, so both <scheduleValue> and
                        // </scheduleValue> become value tags before deserializing. A parsing
                        // failure is only logged and leaves ret null, which is then delivered.
                        ret = (T) XmlUtils.getInstance().deserialize((Class<?>) type, content);
                    } catch (Exception e) {
                        CLLog.d(TAG, String.format("getCurrentSetting error: %s", e.getMessage()));
                    }
                    if (callback != null) {
                        callback.onResponse((T) ret);
                    }
                } else {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }
        });
    }


    @Override
    public <T extends EsdRequestResult> void saveSettingByPath(String idType, String id, int bucketId, String path, Object data, final CLCallback<T> callback) {
        // An empty or missing motion-region list is rejected locally and no request is sent. The
        // callback gets a result built from failflag -1, converted by Gson into the callback's
        // declared type, or null if that type cannot be resolved or converted.
        if ("profile/general/motionRegions".equals(path) && data instanceof MotionRegions) {
            MotionRegions tmpMotion = (MotionRegions) data;
            List<MotionRegionValue> motionRegions = tmpMotion.getValue();
            if (motionRegions == null || motionRegions.size() == 0) {
                EsdRequestResult resp = null;
                try {
                    Type type = ((ParameterizedType) callback.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("failflag", "-1");
                    jsonObject.put("failmsg", "Motion region param ");
                    resp = (EsdRequestResult) GsonUtils.gsonToModel(jsonObject.toString(), (Class<?>) type);
                } catch (Exception e) {
                }
                callback.onResponse((T) resp);
                return;
            }
        }
        // Every other path, and motion regions with at least one entry, is sent as XML text.
        StringWriter writer = new StringWriter();
        try {
            // A serialization error is printed and nothing is sent. The callback receives null.
            XmlUtils.getInstance().serialize(data, writer);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onResponse(null);
            }
            return;
        }
        String content = writer.toString();
        CLLog.d(TAG, "saveSettingByPath : " + content);
        mSettingsApi.saveSettingByPath(idType, id, bucketId, path, content.toString(), callback);
    }

    @Override
    public boolean setSettingConfig(String key, String value) {
        // The settings configuration is created on first use and kept, so keys accumulate: after
        // calls with keys a and b, the API receives one configuration holding both. The result is
        // always true.
        if (mSettingConfig == null) {
            mSettingConfig = new BaseConfiguration();
            mSettingConfig.setString(key, value);
        } else {
            mSettingConfig.setString(key, value);
        }
        mSettingsApi.setSettingConfig(mSettingConfig);
        return true;
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Unlike setSettingConfig, this returns whatever the settings API reports.
        return mSettingsApi.setConfig(key, value);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }
}
