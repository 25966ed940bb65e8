/*
 * Builds JSON request bodies for device-account operations (device listing, unregistering, sharing
 * and cancelling shares, share lists, groups, and share-id-to-token exchange) and passes them to
 * the inherited request helpers. Most methods start from getCommonParams, which supplies the
 * token, and then add their own fields. The group and batch-share calls add accessKey and a
 * signature from signatureWithMD5 and send with requestAsync; most other calls send with
 * performWithEncryptText. getDeviceList is the only method that edits the response before the
 * callback sees it. A JSONException while building a request is printed, and the request is still
 * sent with whatever fields were added.
 */
package com.v2.clhttpclient.api.impl.device;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AddOrUpdateResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetGroupListResult;
import com.v2.clhttpclient.api.model.GetPrivateShareListResult;
import com.v2.clhttpclient.api.model.ShareDeviceByBatchResult;
import com.v2.clhttpclient.api.model.ShareDeviceResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.protocol.device.IOption;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each method sends to the server chosen through mDns and reports the outcome through the caller's
 * CLCallback.
 */
public class Option extends BaseRequestWrapper implements IOption {
    private static final String TAG = "Option";

    /**
     * Endpoint paths are relative; every call except getSharedCameraToken joins them to
     * mDns.getPurchaseServer().
     */
    private static final String URL_CANCEL_SHAREDEVICE = "/lecam/service/device/deviceShareCancel";
    private static final String URL_SHAREDEVICE = "/lecam/service/device/devicePrivateShare";
    private static final String URL_GET_PRIVATE_SHARELIST = "/lecam/service/device/getPrivateShareList";
    private static final String URL_UNREGISTER_DEVICE = "/lecam/service/device/deviceUnregist";
    private static final String URL_GET_DEVICELIST = "/lecam/service/device/deviceListApp";
    private static final String URL_GET_GROUP_LIST = "/lecam/sigV3/group/list";
    private static final String URL_ADD_OR_UPDATE_GROUP = "/lecam/sigV3/group/addOrUpdate";
    private static final String URL_DELETE_GROUP = "/lecam/sigV3/group/delete";
    private static final String URL_SHAREDEVICE_BY_BATCH = "/lecam/openapiSig/device/privateShareBatch";
    /**
     * Unlike the other paths, this one is joined to mDns.getCloudServer().
     */
    private final String URL_CLOUD_SHAREID_TO_TOKEN = "/oauth/sharIdToToken";

    /**
     * mDns and mConfig are dereferenced by every request method, so both must be non-null.
     * mDeviceConfig is not set here, and getCommonParams allows it to be null.
     */
    public Option(IDns mDns, BaseConfiguration mConfig) {
        this.mDns    = mDns;
        this.mConfig = mConfig;
    }

    /**
     * A null path list falls back to the static defaults. A non-empty did is sent as deviceid, and
     * deviceCodes are sent as settingCodes only when non-null.
     */
    @Override
    public <T extends GetDeviceListResult> void getDeviceList(List<String> deviceSupportSettingPaths, List<String> deviceConfigSettingPaths, String did, List<String> deviceCodes, CLCallback<T> outerCallback) {
        JSONObject params = getCommonParams(mConfig);

        if (deviceConfigSettingPaths == null)
            deviceConfigSettingPaths = getCameraConfigSettingPaths();
        JSONArray settingPathsArray = new JSONArray(deviceConfigSettingPaths);

        if (deviceSupportSettingPaths == null)
            deviceSupportSettingPaths = getCameraSupportSettingPaths();
        JSONArray supportPathsArray = new JSONArray(deviceSupportSettingPaths);

        try {
            params.put("useremail", CloudManager.getInstance().getAccount());
            params.put("oemcode", mConfig.getValue("product_key"));
            // The "did" key is always sent as an empty string. The device id passed in goes under
            // "deviceid" instead.
            params.put("did", "");

            if (!TextUtils.isEmpty(did))
                params.put("deviceid", did);

            params.put("settingPaths", settingPathsArray);
            params.put("supportPaths", supportPathsArray);
            if (deviceCodes != null) {
                JSONArray deviceCodeArray = new JSONArray(deviceCodes);
                params.put("settingCodes", deviceCodeArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response arrives as a plain Object. It is serialized with Gson and reparsed as
        // org.json so that device entries can be edited before being mapped to T.
        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_DEVICELIST, params.toString(), new CLCallback<Object>() {
            @Override
            public void onResponse(Object obj) {
                String jsonStr = GsonUtils.toJson(obj);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    JSONArray jarr = jsonObject.optJSONArray("devicelist");
                    // settingExtends holds a JSON array encoded as a string. It is reparsed for
                    // each device inside the loop below.
                    String settingExtends = jsonObject.optString("settingExtends");
                    // An empty or missing devicelist skips the merge and filter and is passed
                    // through unchanged.
                    if (jarr != null && jarr.length() > 0) {
                        JSONArray resultJArr = new JSONArray();
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject j = (JSONObject) jarr.get(i);

                            if (!TextUtils.isEmpty(settingExtends)) {
                                try {
                                JSONArray settingExtendsArr = new JSONArray(settingExtends);
                                if (settingExtendsArr.length() > 0) {
                                    for (int k = 0; k < settingExtendsArr.length(); k++) {
                                        JSONObject settingKs = (JSONObject) settingExtendsArr.get(k);
                                        if (settingKs != null && !TextUtils.isEmpty(settingKs.optString("attributeList"))) {
                                            String settingdId = settingKs.optString("id");
                                            // An id such as "abc@cam01" splits into ["abc",
                                            // "cam01"] and attaches to the device whose deviceid
                                            // is "cam01". Ids without "@" give a single part and
                                            // are skipped.
                                            String[] tempStr = settingdId.split("@");
                                            if (tempStr.length > 1 && TextUtils.equals(j.optString("deviceid"), tempStr[1])) {
                                                // The entry is stored as a JSON string, not a nested
                                                // object. If several entries match one device, the
                                                // last one overwrites the earlier ones.
                                                j.put("settingExtends", settingKs.toString());
                                            }
                                        }
                                    }
                                }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            //使用productkey过滤一下
                            if (j.optString("productkey").equalsIgnoreCase((String) mConfig.getValue("product_key")))
                                resultJArr.put(j);
                        }
                        // This replaces the server's list with the merged and filtered one. The
                        // rest of the response object is kept as received.
                        jsonObject.put("devicelist", resultJArr);
                    }
                } catch (JSONException e) {
                    // If the response cannot be parsed, jsonObject stays null and the callback
                    // gets null. A settingExtends that cannot be parsed is skipped for that
                    // device, and the productkey filter still applies.
                    e.printStackTrace();
                }

                // T is recovered at runtime from the callback's class, using the first type
                // argument of its first generic interface. The callback must be a class, such as
                // an anonymous one, that directly implements CLCallback with a concrete type.
                // Otherwise one of these casts throws.
                ParameterizedType genericInterface = (ParameterizedType) outerCallback.getClass().getGenericInterfaces()[0];
                Type t = genericInterface.getActualTypeArguments()[0];
                Class<T> tClass = (Class<T>) t;

                // The result stays null when the response could not be parsed, and the callback
                // still receives that null.
                T result = null;
                if (jsonObject != null) {
                    CLLog.d(TAG, "getDeviceList json object is " + jsonObject.toString());
                    result = GsonUtils.gsonToModel(jsonObject.toString(), tClass);
                } else {
                    CLLog.d(TAG, "getDeviceList json object is null");
                }

                if (outerCallback != null){
                    outerCallback.onResponse(result);
                }

            }
        });
    }

    /**
     * Uses the default path lists with no device id and no setting codes, so the server returns
     * the whole account list.
     */
    @Override
    public <T extends GetDeviceListResult> void getDeviceList(CLCallback<T> callback) {
        getDeviceList(getCameraSupportSettingPaths(), getCameraConfigSettingPaths(), null, null, callback);
    }

    /**
     * Same as the default overload, but a non-empty did is sent as deviceid.
     */
    @Override
    public <T extends GetDeviceListResult> void getDeviceList(String did, CLCallback<T> callback) {
        getDeviceList(getCameraSupportSettingPaths(), getCameraConfigSettingPaths(), did, null, callback);
    }

    @Override
    public <T extends EsdRequestResult> void unregisterDevice(String account, String serial, String token, int idx, int isClearAssociationInfo, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("did", account);
            params.put("useremail", serial);
            params.put("deviceid", token);
            params.put("unsubscribe", isClearAssociationInfo);
            if (idx >= 0)
                params.put("channelNo", idx);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_UNREGISTER_DEVICE, params.toString(), callback);
    }

    @Override
    public <T extends ShareDeviceByBatchResult> void shareDeviceByBatch(String deviceId, String shareMobileString, String shareShortHoursInfo, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);
        try {
            params.put("accessKey", mConfig.getValue("product_key"));
            params.put("deviceId", deviceId);
            if (!TextUtils.isEmpty(shareMobileString))
                params.put("mobiles", shareMobileString);
            if (!TextUtils.isEmpty(shareShortHoursInfo))
                params.put("shareInfos", shareShortHoursInfo);
            // The signature is computed over the params serialized at this point, so it must be
            // the last field added. Any field put after it would not be covered.
            params.put("signature", signatureWithMD5(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getPurchaseServer(), URL_SHAREDEVICE_BY_BATCH, params.toString(), callback);
    }

    @Override
    public <T extends ShareDeviceResult> void shareDevice(String token, String userEmail, String friendEmail, CLCallback<T> callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("token", token);
            params.put("deviceid", userEmail);
            params.put("useremail", friendEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_SHAREDEVICE, params.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void cancelDeviceShare(String deviceId, String friendId, int type, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("deviceid", deviceId);
            params.put("shareid", friendId == null ? "" : friendId);
            params.put("canceltype", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_CANCEL_SHAREDEVICE, params.toString(), callback);
    }

    @Override
    public <T extends GetPrivateShareListResult> void getPrivateShareList(String userEmail, CLCallback<T> cb) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("deviceid", userEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        performWithEncryptText(mDns.getPurchaseServer(), URL_GET_PRIVATE_SHARELIST, params.toString(), cb);
    }

    @Override
    public <T extends GetGroupListResult> void getGroupList(CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("accessKey", mConfig.getValue("product_key"));
            params.put("signature", signatureWithMD5(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getPurchaseServer(), URL_GET_GROUP_LIST, params.toString(), callback);
    }

    @Override
    public <T extends AddOrUpdateResult> void updateGroup(String groupName, String groupId, String deviceIds, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("accessKey", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(groupName))
                params.put("groupName", groupName);
            if (!TextUtils.isEmpty(groupId))
                params.put("groupId", groupId);
            if (!TextUtils.isEmpty(deviceIds))
                params.put("details", deviceIds);
            params.put("signature", signatureWithMD5(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getPurchaseServer(), URL_ADD_OR_UPDATE_GROUP, params.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void deleteGroup(String groupId, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);

        try {
            params.put("accessKey", mConfig.getValue("product_key"));
            if (!TextUtils.isEmpty(groupId))
                params.put("groupId", groupId);
            params.put("signature", signatureWithMD5(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getPurchaseServer(), URL_DELETE_GROUP, params.toString(), callback);
    }

    @Override
    public <T extends ShareIdToTokenResult> void getSharedCameraToken(String shareid, CLCallback<T> callback) {
        JSONObject params = new JSONObject();

        try {
            params.put("client_id", mConfig.getValue("product_key"));
            params.put("share_id", shareid);
            params.put("access_token", mConfig.getValue("token"));
            // sig must come after the other three fields because it signs their serialized form.
            params.put("sig", signature(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getSharedCameraToken error", e);
        }

        requestAsync(mDns.getCloudServer(), URL_CLOUD_SHAREID_TO_TOKEN, params.toString(), callback);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        JSONObject params = new JSONObject();

        if (configuration != null) {
            try {
                params.put("token", mConfig.getValue("token"));

                if (mDeviceConfig != null) {
                    String deviceToken = (String) mDeviceConfig.getValue("token");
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
    public boolean setConfig(String mKey, String mCurrentKey) {
        return setConfigParams(mKey, mCurrentKey);
    }

    /**
     * Builds a new list on each call, so callers may change it freely. getDeviceList sends these
     * 30 paths as settingPaths when none are given.
     */
    public static List<String> getCameraConfigSettingPaths() {
        List<String> settingPaths = new ArrayList<>();
        settingPaths.add("profile/general/description");
        settingPaths.add("profile/general/deviceType");
        settingPaths.add("profile/general/fisheyeInstallPos");
        settingPaths.add("profile/general/viewTimeline");
        settingPaths.add("profile/general/sdCardRecordDuration");
        settingPaths.add("profile/general/model");
        settingPaths.add("profile/general/imageType");
        settingPaths.add("profile/general/opticalZoom");
        settingPaths.add("profile/general/mechicalShutter");
        settingPaths.add("profile/general/light");
        settingPaths.add("profile/general/acoustoOptic");
        settingPaths.add("profile/general/lightFeature");
        settingPaths.add("profile/general/acoustoOpticFeature");
        settingPaths.add("profile/general/p2pthumb");
        settingPaths.add("profile/general/timeOSD");
        settingPaths.add("profile/general/lightIntensity");
        settingPaths.add("profile/general/resolution");
        settingPaths.add("profile/general/autoCruise");
        settingPaths.add("profile/general/deviceAngle");
        settingPaths.add("profile/general/motionTrack");
        settingPaths.add("profile/general/cameraFocus");
        settingPaths.add("profile/general/zoomRatio");
        settingPaths.add("profile/general/acoustoOpticAlarmDur");
        settingPaths.add("profile/general/acoustoOpticAlarmFeature");
        settingPaths.add("profile/general/videoAdjust");
        settingPaths.add("profile/general/videoAdjustData");
        settingPaths.add("profile/general/cruiseMode");
        settingPaths.add("profile/general/directStorage");
        settingPaths.add("profile/general/localPlaybackMode");
        settingPaths.add("profile/general/cruiseInterval");

        return settingPaths;
    }

    /**
     * Builds a new list on each call; getDeviceList sends it as supportPaths. The groups mirror
     * the inline headings: basic features, online features and advanced features.
     */
    public static List<String> getCameraSupportSettingPaths() {
        List<String> supportPaths = new ArrayList<>();

        //基础功能
        supportPaths.add("profile/general/sdCard");
        supportPaths.add("profile/general/webSocket");
        supportPaths.add("profile/general/fullDuplexTalk");
        supportPaths.add("profile/general/liveCtrl");
        supportPaths.add("profile/general/viewTimeline");
        supportPaths.add("profile/general/sdCardRecordDuration");
        supportPaths.add("profile/general/wifiNetWork");
        supportPaths.add("profile/general/opticalZoom");

        supportPaths.add("profile/general/personStatus");
        supportPaths.add("profile/general/personRegion");
        supportPaths.add("profile/general/personSchedules");
        supportPaths.add("profile/general/p2pthumb");

        supportPaths.add("profile/general/light");
        supportPaths.add("profile/general/acoustoOptic");

        supportPaths.add("profile/general/p2pthumb");

        supportPaths.add("profile/general/localRecording");

        //联机功能
        supportPaths.add("profile/general/newp2p");
        supportPaths.add("profile/general/autoTracking");

        //高级功能
        supportPaths.add("profile/general/timeOSD");
        supportPaths.add("profile/general/lightIntensity");
        supportPaths.add("profile/general/motionDetection");
        supportPaths.add("profile/general/soundDetection");
        supportPaths.add("profile/general/faceDetection");
        supportPaths.add("profile/general/peopleDetection");
        supportPaths.add("profile/general/ptzPano");
        supportPaths.add("profile/general/autoCruise");
        supportPaths.add("profile/general/andlink");
        supportPaths.add("profile/general/cameraFocus");
        supportPaths.add("profile/general/sdcardFeature");
        supportPaths.add("profile/general/motionTrack");
        supportPaths.add("profile/general/binoCam");
        supportPaths.add("profile/general/localPlaybackMode");
        supportPaths.add("profile/general/acoustoOpticAlarmDur");
        supportPaths.add("profile/general/acoustoOpticAlarmFeature");

        supportPaths.add("profile/general/videoAdjust");
        supportPaths.add("profile/general/cruiseMode");

        supportPaths.add("profile/general/directStorage");
        supportPaths.add("profile/general/cruiseInterval");
        // The list is returned in insertion order, which is the order sent in the JSON array.
        supportPaths.add("profile/general/g4NetWork");

        return supportPaths;

    }

}
