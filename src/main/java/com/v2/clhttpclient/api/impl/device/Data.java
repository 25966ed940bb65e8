/*
 * Builds signed JSON requests for cloud media files: generating highlights, renaming, sharing and
 * deleting images. Each request starts from getCommonParams, adds its own fields, then adds sig
 * computed over everything put so far, and is passed to requestAsync. generateHighlights sends to
 * mDns.getCloudServer(), while the others use the cloudServer the caller passes. setDeviceParams
 * stores per-device values, and their token replaces the configured one inside getCommonParams.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.HighlightsGenerateResult;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.protocol.device.IData;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Data extends BaseRequestWrapper implements IData {

    private static final String TAG = Data.class.getSimpleName();
    private final String URL_CLOUD_SHARE_FILE = "/lecam/v1/share/file";
    private final String URL_CLOUD_HIGHLIGHT_GENERATE = "/core/v2/highlights/generate";
    private final String URL_CLOUD_RENAME_IMAGE = "/core/v1/image/rename";
    private final String URL_CLOUD_DELETE_IMAGE = "/core/v1/image/delete";


    public Data(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    public <T extends HighlightsGenerateResult> void generateHighlights(String deviceId, int channelId, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("device_id", deviceId);
            param.put("channel_id", channelId);
            // sig must be put last because signature sees the serialized JSON as it stands here,
            // so any field put after it would not be in the signed text.
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            // The error is printed and logged, then the request is still sent with whichever
            // fields were put before it.
            e.printStackTrace();
            CLLog.i(TAG, "generateHighlights error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_HIGHLIGHT_GENERATE, param.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void renameImage(String fileId, String deviceId, String name, String cloudServer, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("file_id", fileId);
            param.put("device_id", deviceId);
            param.put("name", name);
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "vipSet error", e);
        }
        requestAsync(cloudServer, URL_CLOUD_RENAME_IMAGE, param.toString(), callback);
    }

    @Override
    public boolean setDeviceParams(String key, String value) {
        synchronized (this) {
            // Creates the device configuration on first use. The lock keeps two threads from each
            // creating one and one of them losing its value. The method always returns true.
            if (mDeviceConfig == null) {
                mDeviceConfig = new BaseConfiguration();
                mDeviceConfig.setString(key, value);
            } else {
                mDeviceConfig.setString(key, value);
            }
        }
        return true;
    }

    @Override
    public <T extends TimelineShareFileResult> void shareFile(String shareEmail, String fileId, String passCode, String cloudServer, String validity, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("file_id", fileId);
            // passcode, email and validation (filled from validity) are each sent only when
            // non-null and non-empty. A share with none of them carries just file_id, the common
            // fields and sig.
            if (!TextUtils.isEmpty(passCode)) {
                param.put("passcode", passCode);
            }
            if (!TextUtils.isEmpty(shareEmail)) {
                param.put("email", shareEmail);
            }
            if (!TextUtils.isEmpty(validity)) {
                param.put("validation", validity);
            }
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "shareFile error", e);
        }
        requestAsync(cloudServer, URL_CLOUD_SHARE_FILE, param.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void deleteImage(String fileId, String deviceId, String cloudServer, CLCallback<T> callback) {
        JSONObject param = getCommonParams(mConfig);
        try {
            param.put("file_id", fileId);
            param.put("device_id", deviceId);
            param.put("sig", signature(param.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteImage error", e);
        }
        requestAsync(cloudServer, URL_CLOUD_DELETE_IMAGE, param.toString(), callback);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject common = new JSONObject();
        // With a null config the result is an empty object, so the request carries only the
        // method's own fields and sig.
        if (config != null) {
            try {
                common.put("client_id", config.getValue("product_key"));
                common.put("token", config.getValue("token"));
                // a device-specific token overrides the global one
                if (mDeviceConfig != null) {
                    // For example, product_key "p", global token "g" and device token "d" give
                    // {"client_id":"p","token":"d"}. An empty or absent device token keeps "g".
                    String token = (String) mDeviceConfig.getValue("token");
                    if (!TextUtils.isEmpty(token)) {
                        common.put("token", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error", e);
            }
        }
        return common;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }
}
