/*
 * Loads a device's detail record, caches it, and sends pull and control requests for that device
 * through a DeviceRequest gateway. loadDeviceDetail must run first: it sets feedId and derives the
 * two hashed cache paths that the other methods and DeviceDetailCallback rely on. A detail load
 * may first deliver a cached Result and then posts to the detail endpoint. DeviceDetailCallback
 * writes the fresh Result into deviceResult and calls cacheResult. cacheResult stores a trimmed
 * copy with app version info and keeps the reduced stream list both here and on the gateway.
 */
package app.device.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.devicecontrol.model.ResultDevice;
import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cache.CacheStore;
import app.net.ApiEndpoints;
import app.util.BytesEncoder;
import internal.sdk.core.util.HashUtil;

public class DeviceController {

    /**
     * Hash of keyPrefix plus feedId. It names the cache entry for the trimmed snapshot that
     * cacheResult writes, and it is copied to the gateway.
     */
    public String cachePath;
    /**
     * Hash of keyPrefix, feedId and "_device_detail". It names the cache entry for the full
     * serialized Result, which loadDeviceDetail reads and DeviceDetailCallback writes.
     */
    public String detailCachePath;

    public Gson gson;

    public DeviceRequest gateway;

    public String keyPrefix;
    /**
     * Last Result loaded from the cache or the network; null until one loads.
     */
    public Result deviceResult;
    /**
     * Reduced stream list from the last cacheResult call, with each item holding only stream_id
     * and current_value. It is null when the result has no streams.
     */
    public JSONArray streams;

    /**
     * Set by loadDeviceDetail. pullDeviceData, controlDevice and saveAccessKey all read it, so
     * calling them before a detail load leaves it null and Long.parseLong throws
     * NumberFormatException.
     */
    public String feedId;

    /**
     * Serializes the Result with Gson and round-trips it through JSONObject so it can be edited.
     * The edited copy is stored under cachePath.
     */
    public final void cacheResult(Result result) {
        String cacheResultString = gson.toJson(result);
        JSONObject cacheResultJsonObject = null;
        try {
            cacheResultJsonObject = new JSONObject(cacheResultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject appInfoJsonObject = new JSONObject();
            // Version name and code are nested under "appinfo". A failure here is ignored and the
            // remaining steps still run.
            appInfoJsonObject.put("version_name", AppManager.getInstance().getVersionName());
            appInfoJsonObject.put("version_code", AppManager.getInstance().getVersionCode());
            cacheResultJsonObject.put("appinfo", appInfoJsonObject);
        } catch (Exception e) {
        }

        // Reset first, so a result without a usable device or streams leaves null on the gateway
        // rather than the previous device's streams.
        streams = null;
        try {
            JSONObject resultJsonObject = cacheResultJsonObject.getJSONObject("device");
            // The access key is blanked in this copy; saveAccessKey stores it separately.
            resultJsonObject.put("access_key", "");
            // getString returns the value as text, so a numeric feed_id such as 123 is rewritten
            // as "123".
            resultJsonObject.put("feed_id", resultJsonObject.getString("feed_id"));
            streams = cacheResultJsonObject.optJSONArray("streams");
            if (null != streams) {
                JSONArray jsonArray = new JSONArray();
                // Each stream is cut down to stream_id and current_value; opt leaves a missing
                // field out of the new item.
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject item = streams.optJSONObject(i);
                    JSONObject o = new JSONObject();
                    o.put("stream_id", item.opt("stream_id"));
                    o.put("current_value", item.opt("current_value"));
                    jsonArray.put(o);
                }
                streams = jsonArray;
            }
        } catch (Exception e) {
        }

        cacheResultString = cacheResultJsonObject.toString();
        CacheStore.save(cacheResultString, cachePath);

        // The gateway receives the same reduced array, or null.
        gateway.streams = streams;
    }


    /**
     * 加载设备详情
     *
     * @param feedId
     * @param loadCacheResult true 使用缓存
     * @param listener
     */
    public void loadDeviceDetail(String feedId, boolean loadCacheResult, final DeviceControlManager.OnDeviceDataLoadListener listener) {
        this.feedId = feedId;
        // Both paths depend on keyPrefix and feedId, so each device gets its own pair of cache
        // entries.
        cachePath = HashUtil.hash(keyPrefix + feedId);
        detailCachePath = HashUtil.hash(keyPrefix + feedId + "_device_detail");
        gateway.cachePath = cachePath;
        // With loadCacheResult false, deviceResult keeps whatever it already holds, so a result
        // from an earlier load can still be delivered below.
        if (loadCacheResult) {
            deviceResult = null;
            try {
                String cacheString = CacheStore.load(detailCachePath);
                if (!TextUtils.isEmpty(cacheString)) {
                    // A missing or empty cache entry leaves deviceResult null. A parse failure is
                    // printed and also leaves it null.
                    deviceResult = gson.fromJson(cacheString, Result.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //先取缓存到deviceResult
        if (null != deviceResult) {
            // The cached result refreshes the snapshot and goes to the listener at once. The
            // network result later reaches the same listener a second time.
            cacheResult(deviceResult);
            if (null != listener) {
                listener.onDetailLoad(deviceResult);
            }
        }
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        // The feed id is sent as a number. A non-numeric feedId throws NumberFormatException here,
        // after any cached result has already been delivered.
        stringObjectHashMap.put("feed_id", Long.parseLong(feedId));
        ResponseCallback callback = new DeviceDetailCallback(this, listener);
        NetManager.post(ApiEndpoints.detailUrl, stringObjectHashMap, callback);
    }


    public ResultDevice getDevice() {
        // Null until a result has loaded from the cache or the network.
        if (null != deviceResult) {
            return deviceResult.getDevice();
        }

        return null;
    }

    /**
     * 拉取设备当前状态信息
     *
     * @param pullMode
     * @param controlUnique
     * @param wvjbResponseCallback
     * @param feedId4stream
     */
    public void pullDeviceData(int pullMode, String controlUnique, WVJBResponseCallback wvjbResponseCallback, String feedId4stream) {
        JSONObject params = new JSONObject();
        try {
            params.put("feed_id", Long.parseLong(feedId));
            params.put("digest", "");
            // -100 is a sentinel: passing it leaves pullMode out of the request.
            if (pullMode != -100) {
                params.put("pullMode", pullMode);
            }

            // A different, non-empty feedId4stream replaces the numeric feed_id with that string.
            // For example, feedId "10" with feedId4stream "20" sends "feed_id":"20", while an
            // equal value keeps the number.
            if (!TextUtils.isEmpty(feedId4stream) && !feedId4stream.equals(feedId)) {
                params.put("feed_id", feedId4stream);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // digest is always sent empty, and the body goes to the gateway as a JSON string.
        gateway.request(wvjbResponseCallback, controlUnique, ApiEndpoints.pullUrl, params.toString());
    }


    /**
     * 发送指令 控制设备
     *
     * @param controlUnique
     * @param wvjbResponseCallback
     * @param commandJsonArray
     */
    public void controlDevice(String controlUnique, WVJBResponseCallback wvjbResponseCallback, JSONArray commandJsonArray) {
        String msg = "controlDevice D: " + commandJsonArray.toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feed_id", Long.parseLong(feedId));
            // The command array is embedded as given, next to this controller's numeric feed id.
            jsonObject.put("command", commandJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        gateway.request(wvjbResponseCallback, controlUnique, ApiEndpoints.controlUrl, jsonObject.toString());
    }

    public DeviceController(String keyPrefix) {
        Arrays.asList("NCN67S", "7TN7Y9");
        this.keyPrefix = keyPrefix;
        gson = new Gson();
        // Each controller owns its own gateway; loadDeviceDetail later sets the gateway's
        // cachePath and cacheResult its streams.
        gateway = new DeviceRequest();
    }


    /**
     * Reads device.access_key from raw result text and stores it, when non-empty, after passing it
     * through BytesEncoder.encode. A missing device object makes optJSONObject return null; the
     * exception that follows is caught and printed.
     */
    public final void saveAccessKey(String resultStirng) {
        try {
            JSONObject jsonObject = new JSONObject(resultStirng);
            String accessKey = jsonObject.optJSONObject("device").optString("access_key");
            if (!TextUtils.isEmpty(accessKey)) {
                accessKey = BytesEncoder.encode(accessKey.getBytes());
                // The store name and the key are both hashes, with the name built from feedId plus
                // "access_key", so each device keeps its own entry.
                CacheStore.putString(JDSmartSDK.getInstance().getContext(), HashUtil.hash(feedId + "access_key"), HashUtil.hash("access_key"), accessKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports the active network's type and subtype codes and names as a JSON string.
     */
    public String getNetworkInfoJson() {
        NetworkInfo networkInfo = ((ConnectivityManager) JDSmartSDK.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        JSONObject networkInfoJson = new JSONObject();
        // no active network: an empty object is returned
        if (null != networkInfo) {
            try {
                networkInfoJson.put("Type", networkInfo.getType());
                networkInfoJson.put("TypeName", networkInfo.getTypeName());
                networkInfoJson.put("SubType", networkInfo.getSubtype());
                networkInfoJson.put("SubTypeName", networkInfo.getSubtypeName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return networkInfoJson.toString();
    }
}
