/*
 * Connects a Cocos2d-x game layer, through ZenvaNor events and callback sequence numbers, to
 * Aliyun IoT SDKs for a door lock: region selection, login, device pairing and binding, cloud API
 * calls, live video, two-way audio and SD card playback. A lazily created singleton registers a
 * mobile-channel listener that turns pushed JSON into ZenvaNor events. It also posts the creation
 * of two near-invisible TextureViews, and the players bound to them, onto the content view's UI
 * thread. Most cloud calls go through clientSendRequest, which builds an iotAuth request and hands
 * a 200 response to an IoTCallbackListener parser; that parser answers the caller's cbSn with a
 * {true, result} or {false, message} array. Frames from either player are JPEG-compressed and
 * raised as events keyed by currPlayId, the id from the last start call.
 */
package com.zenvanor.modules;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileConnectListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileConnectState;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.SDKInitHelper;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.mslict;
import com.zenvanor.bridge.ZenvaNor;
import com.zenvanor.modules.dunjia.DunJiaLivePlayer;
import com.zenvanor.modules.dunjia.DunJiaVodPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class LBMDunjiaLock {
    /**
     * Sent as the event key, with DUNJIA_DEVICE_STATUS_KEY as the event name, when loginByOAuth
     * reports its boolean outcome.
     */
    private static final String DUNJIA_DEVICE_KEY = "DUNJIA_P";
    private static final String DUNJIA_DEVICE_STATUS_KEY = "DUNJIA_DEVICE_STATUS";
    /**
     * Key of the event raised on every SD player state change; the event name is the device id
     * passed to startPlaySDCardVideo.
     */
    private static final String DUNJIA_SDPLAY_STATUS = "SDCARD_PLAY_STATUS_CHANGED";
    public static final String TAG = "LBMDunjiaLock";
    /**
     * Holds at most one intercom session: startPlayAudio stops and replaces any existing one, and
     * sync_stopPlayAudio releases it and sets this back to null.
     */
    private LiveIntercomV2 liveIntercomV2;
    /**
     * Decor view of the activity; it hosts both TextureViews, and its post queue runs view and
     * player setup on the UI thread.
     */
    protected ViewGroup _contentView;
    protected Cocos2dxActivity _cocos2dxActivity;
    /**
     * Surface for the live player; it stays null until the runnable posted by creatTextureView has
     * run.
     */
    private TextureView textureView;
    /**
     * Created on the first getInstance call; the constructor registers channel listeners and adds
     * views, so each new instance repeats that setup.
     */
    static LBMDunjiaLock s_instance = null;

    public static LBMDunjiaLock getInstance() {
        if (s_instance == null)
            s_instance = new LBMDunjiaLock();
        return s_instance;
    }

    /**
     * Setup order matters: width and height are computed before initView, because the runnable it
     * posts sizes both TextureViews from those fields.
     */
    private LBMDunjiaLock() {
        mslict cocos2dxActivity = mslict.getMslIctInstance();
        _cocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        Point wndSize = new Point();
        // Reads the full window size from the default display; only the y value is used below.
        cocos2dxActivity.getWindowManager().getDefaultDisplay().getSize(wndSize);

        _contentView = mslict.getMslIctInstance().getDecorView();
        // The hardware-acceleration flag is set from a posted runnable, so it takes effect on the
        // UI thread after the constructor returns.
        cocos2dxActivity.getContentView().post(() -> {
            cocos2dxActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        });


        // Builds a 9:16 portrait box from the window height using integer division; for example, a
        // 1920 px height gives 1920*9/16 = 1080 px width, and 2340 px gives 1316 px.
        height = wndSize.y;
        width = wndSize.y * 9 / 16;

        // The connect-state callback is registered but has an empty body, so connection changes
        // have no effect here.
        MobileChannel.getInstance().registerConnectListener(true, new IMobileConnectListener() {
            @Override
            public void onConnectStateChange(MobileConnectState mobileConnectState) {
            }
        });
        // Every downstream message reaches onCommand; the JSON payload must carry an iotId, and
        // the code then branches on whether it has a "value" object or an "items" object.
        MobileChannel.getInstance().registerDownstreamListener(true, new IMobileDownstreamListener() {
            @Override
            public void onCommand(String topic, String data) {
                // Empty payloads, payloads without iotId, and JSON parse errors (through the empty
                // catch) all end the handler without raising any event.
                if (TextUtils.isEmpty(data)) return;
                try {
                    JSONObject root = new JSONObject(data);
                    String deviceId = root.optString("iotId");
                    if (TextUtils.isEmpty(deviceId)) return;
                    // Messages with a "value" object are alarm reports; nothing is raised unless
                    // that object has an AlarmType field.
                    if (root.has("value")) {
                        JSONObject value = root.getJSONObject("value");
                        if (value.has("AlarmType")) {
                            long alarmType = value.optLong("AlarmType");
                            // doorbell alarm
                            if (alarmType == 2000000001L) {
                                // The anonymous HashMap subclass captures deviceId and root;
                                // "time" is taken with optString, so a missing time is sent as an
                                // empty string.
                                ZenvaNor.OnEvent("X100_DOORLOCK_EVENT", "BELL", new Object[]{deviceId, new HashMap() {{
                                    put("iotId", deviceId);
                                    put("time", root.optString("time"));
                                }}});
                            }
                            // Raised for every AlarmType, the bell value included, so a bell push
                            // produces both the BELL event and this status event carrying the
                            // whole value JSON.
                            ZenvaNor.OnEvent("DUNJIA_CURRENT_STATUS", deviceId, new Object[]{deviceId, value.toString()});
                        }
                    } else {
                        // Property pushes arrive under "items"; only those with either
                        // battery-in-place key produce an event, and the event forwards the entire
                        // items JSON, not just those keys.
                        JSONObject items = root.optJSONObject("items");
                        if (items == null) return;
                        if (items.has("DjBatteryInplace0") || items.has("DjBatteryInplace1")) {
                            ZenvaNor.OnEvent("BATTERY_EVENT", deviceId, new Object[]{deviceId, items.toString()});
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldHandle(String topic) {
                // Accepting every topic means filtering happens only on payload content in
                // onCommand.
                return true;
            }
        });
        initView();
    }

    private void initView() {
        creatTextureView();
    }


    /**
     * Looks up the country whose domainAbbreviation equals acc_rgn exactly (case-sensitive) and
     * applies the first match; a null acc_rgn never matches and ends in the not-found error.
     */
    public void initSDKByRegion(final int cbSn, final String acc_rgn) {
        IoTSmart.getCountryList(new IoTSmart.ICountryListGetCallBack() {
            @Override
            public void onSucess(List<IoTSmart.Country> list) {
                for (IoTSmart.Country country : list) {
                    if (country.domainAbbreviation.equals(acc_rgn)) {
                        IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                            @Override
                            public void onCallBack(boolean success) {
                                Log.i(TAG, "IoTSmart.setCountry:" + country.areaName + "," + country.code + "," + country.domainAbbreviation + "," + country.isoCode);
                                if (success) returnSuccess(cbSn, true);
                                else returnError(cbSn, "IoTSmart.setCountry:failed");
                            }
                        });
                        // Returning here keeps the not-found error from firing after a match,
                        // because the answer for cbSn comes later from the asynchronous setCountry
                        // callback.
                        return;
                    }
                }
                returnError(cbSn, "IoTSmart.setCountry:Country not found");
            }

            // A failed list request answers with the SDK's message as the error value.
            @Override public void onFail(String api, int code, String message) {
                returnError(cbSn, message);
            }
        });
    }

    /**
     * Starts the SDK's own login flow; both callbacks have empty bodies, and cbSn is not used in
     * this method.
     */
    public void _showNativeLoginPage(final int cbSn) {
        LoginBusiness.login(new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFailed(int i, String s) {
            }
        });
    }

    /**
     * Both outcomes go through ReturnCallerSuccess with a one-element array, {true} or {false},
     * rather than the two-element returnError form; each outcome is also broadcast as a status
     * event.
     */
    public void loginByOAuth(final int cbSn, String code) {
        Log.i(TAG, "authCodeLogin");
        LoginBusiness.authCodeLogin(code, new ILoginCallback() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                ZenvaNor.OnEvent(DUNJIA_DEVICE_STATUS_KEY,DUNJIA_DEVICE_KEY,new Object[]{true});
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
            }

            @Override
            public void onLoginFailed(int code, String error) {
                Log.e(TAG, "onLoginFailed, i=" + code + ",s=" + error);
                ZenvaNor.OnEvent(DUNJIA_DEVICE_STATUS_KEY,DUNJIA_DEVICE_KEY,new Object[]{false});
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false});
            }
        });
    }

    /**
     * Configures the device for QR-code pairing with the given product key and starts the SDK's
     * add-device flow with no listener; the method returns {true} as soon as the flow is started.
     */
    public Object[] sync_prepareAddDevice(final String productKey, final String devName) {
        final DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.productKey = productKey;
        deviceInfo.linkType = "ForceAliLinkTypeQR";

        AddDeviceBiz.getInstance().setDevice(deviceInfo);
        AddDeviceBiz.getInstance().startAddDevice(mslict.getMslIctInstance(), null);
        return new Object[]{true};
    }

    //region  smartConfig
    public interface IoTCallbackListener {
        void handleSuccess(int cbSn, IoTResponse response);
    }

    /**
     * This overload passes the caller's raw IoTCallback straight to the client, so that callback
     * alone handles both failures and responses with any code.
     */
    private void clientSendRequest(final int cbSn, final String uri, String ver, final Map<String, Object> params, final IoTCallback callback) {
        final IoTRequest request = new IoTRequestBuilder().setPath(uri).setApiVersion(ver).setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /**
     * This overload wraps the request so that transport failures and non-200 codes become
     * returnError, and only 200 responses reach cbListener.
     */
    private void clientSendRequest(final int cbSn, final String uri, String ver, final Map<String, Object> params, final IoTCallbackListener cbListener) {
        final IoTRequest request = new IoTRequestBuilder().setPath(uri).setApiVersion(ver).setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e(TAG, "onFailure: e=" + e);
                // The exception message becomes the error value, so a failure with no message is
                // reported as {false, null}.
                returnError(cbSn, e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                Log.i(TAG, "onResponse: resp=" + ioTResponse);
                // Any code other than 200 answers with the response's localized message, and the
                // listener is skipped.
                if (code != 200) {
                    returnError(cbSn, ioTResponse.getLocalizedMsg());
                    return;
                }
                try {
                    // A null listener forwards getData() unchanged as the success value.
                    if (cbListener != null) {
                        cbListener.handleSuccess(cbSn, ioTResponse);
                    } else {
                        returnSuccess(cbSn, ioTResponse.getData());
                    }
                } catch (Exception e) {
                    returnError(cbSn, e.getMessage());
                }
            }
        });
    }

    /**
     * Always answers with success: any non-null data is sent as its toString(), and null data or
     * an exception is sent as the string "{}".
     */
    private IoTCallbackListener handleDataJSONListener = (cbSn, ioTResponse) -> {
        try {
            Object varObj = ioTResponse.getData();
            if (varObj instanceof JSONObject) {
                returnSuccess(cbSn, varObj.toString());
            } else if (varObj != null) {
                returnSuccess(cbSn, varObj.toString());
            } else {

                returnSuccess(cbSn, "{}");
            }
        } catch (Exception e) {
            returnSuccess(cbSn, "{}");
        }
    };
    /**
     * Copies the entries of the response's "data" object into a map, turning Long values into
     * Double (7L becomes 7.0); other value types, nested objects included, are put as they are.
     */
    private IoTCallbackListener handleData_DataListener = (cbSn, ioTResponse) -> {
        Object varObj = ioTResponse.getData();
        // The cast runs before the try, so non-object data fails in clientSendRequest's wrapper
        // and is reported as an error; null data passes the cast, fails instanceof, and yields an
        // empty map.
        JSONObject root = (JSONObject) varObj;
        Map<String, Object> rv = new HashMap<>();
        try {
            if (root instanceof JSONObject) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    Iterator<String> it = data.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (data.opt(key).getClass().getSimpleName().equals("Long")) {
                            rv.put(key, ((Long) data.opt(key)).doubleValue());
                        } else {
                            rv.put(key, data.opt(key));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Sent even when copying stopped on an exception, so the caller may receive a partial or
        // empty map.
        returnSuccess(cbSn, rv);
    };
    /**
     * Same copy as the listener above, but it reads the "items" object of the response data.
     */
    private IoTCallbackListener handleData_ItemsListener = (cbSn, ioTResponse) -> {
        JSONObject data = (JSONObject) ioTResponse.getData();
        // Long values are passed on as double, arrays are skipped
        Map<String, Object> rv = new HashMap<>();
        try {
            if (data instanceof JSONObject) {
                JSONObject items = data.optJSONObject("items");
                if (items != null)
                    for (Iterator<String> iter = items.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        // A JSON null is stored as JSONObject.NULL, so getClass() does not throw;
                        // nested objects fall through to the final branch and are stored
                        // unchanged.
                        Class<?> aClass = items.opt(key).getClass();
                        if (aClass.getSimpleName().equals("Long")) {
                            rv.put(key, ((Long) items.opt(key)).doubleValue());
                        } else if (aClass.getSimpleName().equals("JSONArray")) {
                            continue;
                        } else {
                            rv.put(key, items.opt(key));
                        }
                    }
            }

        } catch (Exception e) {
        }
        returnSuccess(cbSn, rv);
    };
    /**
     * Reads data.params; if "data" is missing, the chained optJSONObject call throws a
     * NullPointerException, which the catch absorbs, and an empty map is sent.
     */
    private IoTCallbackListener handleData_Data_ParamsListener = (cbSn, ioTResponse) -> {
        Object varObj = ioTResponse.getData();
        JSONObject root = (JSONObject) varObj;
        Map<String, Object> rv = new HashMap<>();
        try {
            if (root instanceof JSONObject) {
                JSONObject data = root.optJSONObject("data").optJSONObject("params");
                if (data != null) {
                    Iterator<String> it = data.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        if (data.opt(key).getClass().getSimpleName().equals("Long")) {
                            rv.put(key, ((Long) data.opt(key)).doubleValue());
                        } else {
                            rv.put(key, data.opt(key));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        returnSuccess(cbSn, rv);
    };
    // values are either directly in the root or in data/params
    private IoTCallbackListener handleData_Data_or_ParamsListener = (cbSn, ioTResponse) -> {
        // When params is not present, the root's own keys are copied; for example,
        // {"a":1,"data":{}} yields entries a and data, with data kept as a JSONObject.
        Object varObj = ioTResponse.getData();
        JSONObject root = (JSONObject) varObj;
        Map<String, Object> rv = new HashMap<>();
        try {
            if (root instanceof JSONObject) {
                JSONObject data = root;
                // has("params") is true even when params is not an object; optJSONObject then
                // returns null, the loop throws, and the caller gets an empty map.
                if (root.optJSONObject("data") != null && root.optJSONObject("data").has("params")) {
                    data = root.optJSONObject("data").optJSONObject("params");
                }
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (data.opt(key).getClass().getSimpleName().equals("Long")) {
                        rv.put(key, ((Long) data.opt(key)).doubleValue());
                    } else {
                        rv.put(key, data.opt(key));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        returnSuccess(cbSn, rv);
    };
    /**
     * Copies only the top-level keys of the response data, with the same Long-to-Double conversion
     * as the other parsers.
     */
    private IoTCallbackListener handleDataListener = (cbSn, ioTResponse) -> {
        JSONObject data = (JSONObject) ioTResponse.getData();
        Map<String, Object> rv = new HashMap<>();
        try {
            if (data instanceof JSONObject) {
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (data.opt(key).getClass().getSimpleName().equals("Long")) {
                        rv.put(key, ((Long) data.opt(key)).doubleValue());
                    } else {
                        rv.put(key, data.opt(key));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        returnSuccess(cbSn, rv);
    };
    // data/params is either an object or an array whose first element is used
    private IoTCallbackListener handleData_Data_Data_or_ParamsListener = (cbSn, ioTResponse) -> {
        JSONObject root = (JSONObject) ioTResponse.getData();
        Map<String, Object> rv = new HashMap<>();
        try {
            if (root instanceof JSONObject) {
                JSONObject data = root.optJSONObject("data");
                if (data != null) {
                    // A missing params leaves this null, so params.getClass() throws and an empty
                    // map is sent; an empty array makes get(0) throw, with the same result.
                    Object params = data.has("params") ? data.get("params") : null;
                    JSONObject paramsObj;
                    if (params.getClass().getSimpleName().equals("JSONArray")) {
                        paramsObj = (JSONObject) ((JSONArray) params).get(0);
                    } else {
                        paramsObj = (JSONObject) params;
                    }
                    if (paramsObj != null) {
                        for (Iterator<String> it = paramsObj.keys(); it.hasNext(); ) {
                            String key = it.next();
                            if (paramsObj.opt(key).getClass().getSimpleName().equals("Long")) {
                                rv.put(key, ((Long) paramsObj.opt(key)).doubleValue());
                            } else {
                                rv.put(key, paramsObj.opt(key));
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        returnSuccess(cbSn, rv);
    };

    /**
     * Checks a pairing token with the cloud; the top level of the response data comes back as a
     * flat map.
     */
    public void queryDeviceByConfigToken(final int cbSn, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        clientSendRequest(cbSn, "/awss/token/check", "1.0.10", params, handleDataListener);
    }

    /**
     * Returns the product info response as a raw JSON string through handleDataJSONListener.
     */
    public void getProductInfo(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", id);
        clientSendRequest(cbSn, "/thing/detailInfo/queryProductInfo", "1.1.4", params, handleDataJSONListener);
    }

    /**
     * productKey and deviceName are read from the caller's map and sent as null if absent; this
     * catch only covers building the request, and request failures come through the wrapper.
     */
    public void bindDeviceToUser(final int cbSn, final HashMap data, String token) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("productKey", (data.get("productKey")));
            params.put("deviceName", data.get("deviceName"));
            params.put("token", token);
            clientSendRequest(cbSn, "/awss/token/user/bind", "1.0.8", params, handleDataListener);
        } catch (Exception e) {
            returnError(cbSn, e.getMessage());
        }
    }

    /**
     * Any 200 response answers {true, true}; the response body is not read.
     */
    public void unbindAccountAndDev(final int cbSn, String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        clientSendRequest(cbSn, "/uc/unbindAccountAndDev", "1.0.9", params, (ccbSn, ioTResponse) -> returnSuccess(ccbSn, true));
    }

    /**
     * Answers the response data as a JSON string, or "{}" when the data is null or not a
     * JSONObject (the cast failure is caught).
     */
    public void getByAccountAndDev(final int cbSn, String iotId) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        clientSendRequest(cbSn, "/uc/getByAccountAndDev", "1.0.6", params, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                try {
                    JSONObject data = (JSONObject) ioTResponse.getData();
                    if (data != null) {
                        returnSuccess(cbSn, data.toString());
                    } else {
                        returnSuccess(cbSn, "{}");
                    }
                } catch (Exception e) {
                    returnSuccess(cbSn, "{}");
                }
            }
        });
    }

    /**
     * Invokes the device's DJ_GetConfig service with the caller's arguments; the parser accepts
     * data.params as either an object or an array.
     */
    public void queryDeviceConfig(final int cbSn, String id, Map<String, Object> params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "DJ_GetConfig");
        paramsClientSend.put("args", params);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_Data_Data_or_ParamsListener);
    }

    /**
     * Invokes the same service as queryDeviceConfig but returns data.params as a JSON string; any
     * missing level gives "{}", and so does a params array, because optJSONObject returns null for
     * it.
     */
    public void queryLockKeys(final int cbSn, String id, Map<String, Object> params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "DJ_GetConfig");
        paramsClientSend.put("args", params);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                try {
                    JSONObject data = (JSONObject) ioTResponse.getData();
                    if (data != null) {
                        JSONObject data1 = data.optJSONObject("data");
                        if (data1 != null) {
                            JSONObject items = data1.optJSONObject("params");
                            if (items != null) returnSuccess(cbSn, items.toString());
                            else returnSuccess(cbSn, "{}");
                        } else {
                            returnSuccess(cbSn, "{}");
                        }

                    } else {
                        returnSuccess(cbSn, "{}");
                    }
                } catch (Exception e) {
                    returnSuccess(cbSn, "{}");
                }
            }
        });
    }

    /**
     * Null response data makes toString() throw inside the listener, and clientSendRequest's
     * wrapper turns that into an error answer.
     */
    public void getLockProperties(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", id);
        clientSendRequest(cbSn, "/thing/properties/get", "1.0.4", params, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                returnSuccess(cbSn,ioTResponse.getData().toString());
            }
        });
    }

    /**
     * Reads the shadow entry "deviceInfo" under a fixed product key; the result is the raw data
     * string, with the same null behaviour as getLockProperties.
     */
    public void getDeviceShadow(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1fs9PYuHrm");
        params.put("iotId", id);
        params.put("shadowKey", "deviceInfo");
        clientSendRequest(cbSn, "/living/device/shadow/get", "1.0.0", params, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                returnSuccess(cbSn,ioTResponse.getData().toString());
            }
        });
    }

    /**
     * Writes shaodwValue into the same "deviceInfo" shadow entry that getDeviceShadow reads; the
     * value is sent exactly as the caller passes it.
     */
    public void updateDeviceShadow(final int cbSn, String id, String shaodwValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1fs9PYuHrm");
        params.put("iotId", id);
        params.put("shadowKey", "deviceInfo");
        params.put("shadowValue", shaodwValue);
        clientSendRequest(cbSn, "/living/device/shadow/set", "1.0.0", params, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                returnSuccess(cbSn,ioTResponse.getData().toString());
            }
        });
    }


    /**
     * Invokes DJ_SetConfig with the caller's arguments; the reply's data object comes back as a
     * map.
     */
    public void setDeviceConfig(final int cbSn, String id, Map<String, Object> params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "DJ_SetConfig");
        paramsClientSend.put("args", params);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * Invokes FormatTFCard with an empty argument map.
     */
    public void formatTFCard(final int cbSn, String id) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "FormatTFCard");
        paramsClientSend.put("args", new HashMap<String, Object>());
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * Numbers from the caller can arrive as Double, so a Double ack is sent as int, truncating
     * (1.0 becomes 1, 1.9 becomes 1); the caller's map is changed in place.
     */
    public void ackDoorbell(final int cbSn, String id, Map<String, Object> params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "DJ_SLAPS_CMD_INTERCOM_ACK");
        try {
            if (params.get("ack").getClass().getSimpleName().equals("Double")) {
                params.put("ack", ((Double) params.get("ack")).intValue());
            }
        } catch (Exception ignored) {
        } finally {
            // The finally block attaches args even when ack is missing and getClass() throws on
            // null.
            paramsClientSend.put("args", params);
        }
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * Invokes RemoteOpen and passes the caller's map through as the service arguments unchanged.
     */
    public void openLockRemotely(final int cbSn, String id, HashMap params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "RemoteOpen");
        paramsClientSend.put("args", params);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * Invokes DeleteKey and passes the caller's map through as the service arguments unchanged.
     */
    public void deleteLockKey(final int cbSn, String id, HashMap params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "DeleteKey");
        paramsClientSend.put("args", params);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * UserLimit is truncated from double to int (3.7 becomes 3), lockType is fixed at 1, and the
     * params string is sent as-is inside the AddKey arguments.
     */
    public void addLockKey(final int cbSn, String id, double userlevel, String params) {
        Map<String, Object> paramsClientSend = new HashMap<>();
        Map<String, Object> paramsAdd = new HashMap<>();
        paramsAdd.put("UserLimit", (int) userlevel);
        paramsAdd.put("params", params);
        paramsAdd.put("lockType", 1);

        paramsClientSend.put("iotId", id);
        paramsClientSend.put("identifier", "AddKey");
        paramsClientSend.put("args", paramsAdd);
        clientSendRequest(cbSn, "/thing/service/invoke", "1.0.5", paramsClientSend, handleData_DataListener);
    }

    /**
     * First stage of a two-request history: alarm events are flattened into maps here, then
     * getHistoryOfBatteryEvent queries the same window, merges both lists and sends the single
     * answer. The double times and limit are truncated to long.
     */
    public void getHistoryOfAlarmEvent(final int cbSn, String iotId, double startTime, double endTime, double limit, String order) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("identifier", "AlarmEvent");
        params.put("eventType", "alert");
        params.put("start", (long) startTime);
        params.put("end", (long) endTime);
        params.put("limit", (long) limit);
        params.put("order", order);
        List<Object> rv = new ArrayList<>();
        clientSendRequest(cbSn, "/living/device/event/timeline/get", "1.0.0", params, (ccbSn, ioTResponse) -> {
            try {
                JSONObject data = (JSONObject) ioTResponse.getData();
                if (data != null) {
                    JSONArray items = data.optJSONArray("items");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            // data is reused for each array element, so after the loop it no
                            // longer refers to the response root.
                            data = items.getJSONObject(i);
                            Map<String, Object> rv1 = new HashMap<>();
                            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                if (data.opt(key).getClass().getSimpleName().equals("Long")) {
                                    rv1.put(key, ((Long) data.opt(key)).doubleValue());
                                } else {
                                    rv1.put(key, data.opt(key));
                                }
                            }
                            rv.add(rv1);
                        }
                    }
                }
                // The answer to ccbSn is left to the battery query; this method answers itself
                // only when parsing the alarm items throws.
                getHistoryOfBatteryEvent(ccbSn, iotId, startTime, endTime, limit, order, rv);
            } catch (Exception e) {
                returnError(ccbSn, e.getMessage());
            }
        });
    }

    /**
     * Uses the raw IoTCallback overload, so the response code is not checked, and a failed battery
     * request still answers success with the alarm list alone.
     */
    public void getHistoryOfBatteryEvent(final int cbSn, String iotId, double startTime, double endTime, double limit, String order, List<Object> preRv) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        params.put("identifier", "LowBatteryAlarm");
        params.put("eventType", "alert");
        params.put("start", (long) startTime);
        params.put("end", (long) endTime);
        params.put("limit", (long) limit);
        params.put("order", order);
        clientSendRequest(cbSn, "/living/device/event/timeline/get", "1.0.0", params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                String json = GsonUtils.toJson(preRv);
                returnSuccess(cbSn, json);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Null data makes the first access throw; the finally block still answers with
                // preRv as it stands.
                JSONObject data = (JSONObject) ioTResponse.getData();
                try {
                    JSONArray items = data.optJSONArray("items");
                    // firstStamp is the timestamp of the last alarm entry, read as Number because
                    // the conversion above stored it as Double; lastStamp is the timestamp of the
                    // last battery item; each is 0 when its list is empty.
                    long firstStamp = preRv.size() > 0 ? ((Number) ((HashMap<String, Object>) preRv.get(preRv.size() - 1)).get("timestamp")).longValue() : 0;
                    long lastStamp = items.length() > 0 ? items.getJSONObject(items.length() - 1).optLong("timestamp") : 0;
                    // Trimming happens only when both lists are non-empty: the list whose last
                    // timestamp is smaller loses the entries older than the other list's last
                    // timestamp. For example, alarms ending at 500 and battery items ending at 300
                    // drop battery items below 500; equal stamps trim nothing.
                    if (!(firstStamp == 0 || lastStamp == 0)) {
                        if (firstStamp > lastStamp) {
                            // Walking indices downward lets remove(ii) run without shifting
                            // entries that are still to be visited.
                            for (int ii = items.length() - 1; ii >= 0; ii--) {
                                if (items.getJSONObject(ii).optLong("timestamp") < firstStamp) {
                                    items.remove(ii);
                                }
                            }
                        } else if (firstStamp < lastStamp) {
                            for (int ii = preRv.size() - 1; ii >= 0; ii--) {
                                if (((Number) ((HashMap<String, Object>) preRv.get(ii)).get("timestamp")).longValue() < lastStamp) {
                                    preRv.remove(ii);
                                }
                            }
                        }
                    }
                    // Battery items go through the same Long-to-Double flattening and are appended
                    // to the alarm entries.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Map<String, Object> rv1 = new HashMap<>();
                        for (Iterator<String> iter = item.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            if (item.opt(key).getClass().getSimpleName().equals("Long")) {
                                rv1.put(key, ((Long) item.opt(key)).doubleValue());
                            } else {
                                rv1.put(key, item.opt(key));
                            }
                        }

                        preRv.add(rv1);
                    }
                    // newest first
                    Collections.sort(preRv, new Comparator() {
                        @Override
                        public int compare(Object a, Object b) {
                            // An entry without a timestamp makes compare throw; the exception is
                            // swallowed, and the finally block sends the list as it stands.
                            long timeA = ((Number) ((HashMap<String, Object>) a).get("timestamp")).longValue();
                            long timeB = ((Number) ((HashMap<String, Object>) b).get("timestamp")).longValue();
                            return Long.compare(timeB, timeA);
                        }
                    });
                } catch (Exception ignored) {
                } finally {
                    // The answer is always a success carrying the merged list as JSON, whether the
                    // parsing above finished or not.
                    String json = GsonUtils.toJson(preRv);
                    returnSuccess(cbSn, json);
                }
            }
        });
    }

    /**
     * Requests the firmware file info for the device under the fixed product key and returns the
     * raw JSON string.
     */
    public void getLastestOTAVersion(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1fs9PYuHrm");
        params.put("iotId", id);
        clientSendRequest(cbSn, "/living/ota/firmware/file/get", "1.0.0", params, handleDataJSONListener);
    }

    /**
     * Answers the device's base info as a JSON string, or "{}" for null data or a cast failure.
     */
    public void getLockBaseInfo(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", id);
        clientSendRequest(cbSn, "/thing/info/get", "1.0.4", params, new IoTCallbackListener() {
            @Override
            public void handleSuccess(int cbSn, IoTResponse ioTResponse) {
                try {
                    JSONObject data = (JSONObject) ioTResponse.getData();
                    if (data != null) {
                        returnSuccess(cbSn, data.toString());
                    } else {
                        returnSuccess(cbSn, "{}");
                    }
                } catch (Exception e) {
                    returnSuccess(cbSn, "{}");
                }
            }
        });
    }


    /**
     * The request body is {"devices":[{"iotId":id}]}; any 200 response answers {true, true}
     * without reading the body.
     */
    public void upgradeLock(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        Map<String, String> items = new HashMap<>();
        items.put("iotId", id);
        List<Map<String, String>> el = new ArrayList<>();
        el.add(items);
        params.put("devices", el);
        clientSendRequest(cbSn, "/living/ota/confirm", "1.0.0", params, (ccbsn, ioTResponse) -> {
            returnSuccess(ccbsn, true);
        });
    }

    /**
     * Requests the upgrade progress for the device and returns the raw JSON string through
     * handleDataJSONListener.
     */
    public void getUpgradeProgress(final int cbSn, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("productKey", "a1fs9PYuHrm");
        params.put("iotId", id);
        clientSendRequest(cbSn, "/living/ota/progress/get", "1.0.0", params, handleDataJSONListener);
    }


    //endregion
    private void returnError(int cbSn, Object result) {
        // Errors use the same ReturnCallerSuccess call as successes; the caller tells them apart
        // only by the first element being false, with the message or value second.
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, result});
    }

    private void returnSuccess(int cbSn, Object result) {
        // Success always reaches the caller as a two-element array: true first, then the result.
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true,result});
    }
    //region CV
    private TextureView sdTextureView;
    private DunJiaLivePlayer player;
    private DunJiaVodPlayer vodPlayer;
    private Bitmap bitmap;
    /**
     * Set in the constructor; height is the window height, and width is derived from it at 9:16.
     */
    private int height;
    private int width;

    private void creatTextureView() {
        // Runs on the UI thread. Both TextureViews share one width-by-height LayoutParams object,
        // and a near-zero alpha keeps them in the layout and drawn while not visible, so
        // getBitmap() can still read frames.
        _contentView.post(() -> {
            textureView = new TextureView(_cocos2dxActivity);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(width, height);
            textureView.setLayoutParams(frameLayoutParams);
            textureView.setAlpha(1e-9f);
            _contentView.addView(textureView);
            sdTextureView = new TextureView(_cocos2dxActivity);
            sdTextureView.setLayoutParams(frameLayoutParams);
            sdTextureView.setAlpha(1e-9f);
            _contentView.addView(sdTextureView);
            // The players are created only after both views exist, because each one binds to its
            // TextureView during setup.
            initPlayer();
            initSDPlayer();
        });
    }

    /**
     * Any exception while building the live player leaves player null, so startPlayVideo then
     * reports false and the stop and retry paths do nothing.
     */
    private void initPlayer() {
        try {
            player = new DunJiaLivePlayer(MslIctApplication.getApplication());
            player.setTextureView(textureView);
            player.setOnErrorListener(playerException -> {
                // The listed sub-codes turn off the last-real-image option and restart the stream
                // through autoRetry; every other code is ignored.
                final int code = playerException.getSubCode();
                switch (code) {
                    case 1000:
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1008:
                    case 1009:
                    case 1100:
                        player.setLastRealImage(false);
                        autoRetry();
                        return;
                    default:
                        break;
                }
            });
            // State changes are only logged; nothing is reported to the game layer.
            player.setOnPlayerStateChangedListener(state -> {
                switch (state) {
                    case DunJiaLivePlayer.STATE_IDLE:
                        Log.i(TAG, "STATE_IDLE");
                        break;
                    case DunJiaLivePlayer.STATE_BUFFERING:
                        Log.i(TAG, "STATE_BUFFERING");
                        break;
                    case DunJiaLivePlayer.STATE_READY:
                        Log.i(TAG, "STATE_READY");
                        break;
                    case DunJiaLivePlayer.STATE_ENDED:
                        Log.i(TAG, "STATE_ENDED");
                        break;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Reopens the live source for currPlayId and starts it when prepared; the frame listener set
     * by startPlayVideo is not touched, so frames resume after the restart.
     */
    private void autoRetry() {
        if (player != null) {
            player.setIPCLiveDataSource(currPlayId, 0);
            player.setOnPreparedListener(() -> player.start());
            player.prepare();
        }
    }
    //endregion

    private void onSurfaceTextureUpdate(Bitmap bm) {
        // Called on each texture update with a snapshot of the view; frames are compressed to JPEG
        // at quality 80 and raised with currPlayId as both event name and key, as ["jpeg", bytes,
        // false].
        if (bm != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                ZenvaNor.OnEvent(currPlayId, currPlayId, new Object[]{"jpeg", outputStream.toByteArray(), false});

                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the one-argument version, but position and duration are appended as decimal strings,
     * e.g. 1500 ms of 60000 ms become "1500" and "60000".
     */
    private void onSurfaceTextureUpdate(Bitmap bm,long now,long totalTime) {
        if (bm != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                ZenvaNor.OnEvent(currPlayId, currPlayId, new Object[]{"jpeg", outputStream.toByteArray(), false,Long.toString(now),Long.toString(totalTime)});
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by live and SD playback; whichever start call ran last sets the id that tags frames
     * from both players.
     */
    private String currPlayId;

    /**
     * Answers immediately with whether a player exists, before prepare completes; playback begins
     * later from the prepared callback.
     */
    public void startPlayVideo(final int cbSn, String id) {
        currPlayId = id;
        if (player != null) {
            player.setIPCLiveDataSource(id, 0);
            // Each texture update grabs a bitmap from textureView and pushes it as a JPEG event.
            player.setListener(texture -> onSurfaceTextureUpdate(textureView.getBitmap()));
            player.setOnPreparedListener(() -> player.start());
            player.prepare();
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{player != null});
    }

    /**
     * The frame listener is cleared before stop, so no further JPEG events come from the live
     * view; the method returns {true} even if no player exists.
     */
    public Object[] sync_stopPlayVideo() {
        if (player != null) {
            player.setListener(null);
            player.stop();
        }
        return new Object[]{true};
    }

    /**
     * The caller's cbSn is answered from onTalkReady or onError, not when start() returns; the
     * video player is muted while the microphone records and set back to full volume afterwards.
     */
    public void startPlayAudio(int cbSn, String id) {
        if (liveIntercomV2 != null) sync_stopPlayAudio();
        liveIntercomV2 = new LiveIntercomV2(mslict.getContext(), id, LiveIntercomV2.LiveIntercomMode.DoubleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        liveIntercomV2.setGainLevel(0);
        liveIntercomV2.setLiveIntercomV2Listener(new LiveIntercomV2Listener() {
            @Override
            public void onTalkReady() {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
            }

            @Override
            public void onError(LiveIntercomException e) {
                ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false});
            }

            @Override
            public void onRecordStart() {
                if (null != player) player.setVolume(0f);
            }

            @Override
            public void onRecordEnd() {
                if (null != player) player.setVolume(1f);
            }

            @Override
            public void onRecordBufferReceived(byte[] bytes, int i, int i1) {
            }
        });
        liveIntercomV2.start();
    }

    /**
     * Stops, releases and nulls the session, so a later startPlayAudio builds a fresh one; the
     * method returns {true} whether or not a session existed.
     */
    public Object[] sync_stopPlayAudio() {
        if (liveIntercomV2 != null) {
            liveIntercomV2.stop();
            liveIntercomV2.release();
            liveIntercomV2 = null;
        }
        return new Object[]{true};
    }


    /**
     * The logout result is ignored and any Throwable is swallowed, so the method returns {true} in
     * every case.
     */
    public Object[] sync_logoutAuth() {
        try {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                }
            });
        } catch (Throwable ignored) {

        }
        return new Object[]{true};
    }

    /**
     * Returns {true} in every case; no device or SDK state is checked.
     */
    public Object[] sync_isSupport() {
        return new Object[]{true};
    }


    /**
     * Set before the init runnable is posted, so later calls skip posting even if
     * SDKInitHelper.init has not run yet.
     */
    private boolean isInited = false;

    private void initSDK() {
        if (!isInited) {
            isInited = true;
            mslict.getMslIctInstance().runOnUiThread(() -> SDKInitHelper.init(MslIctApplication.getApplication()));
        }
    }

    /**
     * Answers {true} right away, while the SDK init itself runs later on the UI thread.
     */
    public void initializeSDK(int sn) {
        initSDK();
        ZenvaNor.ReturnCallerSuccess(sn, new Object[]{true});
    }

    //#region panel
    public void checkDeviceStatus(int sn, String deviceId) {
        // Answers {success, status}; status defaults to 1 and is replaced by the JSON "status"
        // field only when the call succeeds and the string parses, e.g. {"status":3} gives {true,
        // 3}.
        PanelDevice mPanelDevice = new PanelDevice(deviceId);
        mPanelDevice.getStatus((success, obj) -> {
            Integer onoff = 1;
            if (success)
                try {
                    JSONObject status = new JSONObject((String) obj);
                    onoff = status.optInt("status", 1);
                } catch (Exception igonred) {
                } finally {
                    // The finally block answers even when parsing throws, sending the default
                    // status.
                    ZenvaNor.ReturnCallerSuccess(sn, new Object[]{success, onoff});
                }
            else ZenvaNor.ReturnCallerSuccess(sn, new Object[]{success, onoff});

        });
    }

    public void validateAuthToken(int cbSn) {
        initSDK();
        // Runs after initSDK, which may only have posted the init; a user who is not logged in is
        // answered {false, false} without touching credentials.
        if (!LoginBusiness.isLogin()) {
            returnError(cbSn, false);
            return;
        }
        // Each missing piece (no manager, no credential data, expired refresh token or failed
        // refresh) answers {false, false}; a valid token, or one refreshed successfully, answers
        // {true, true}.
        IoTCredentialManage credentialManage = IoTCredentialManageImpl.getInstance(MslIctApplication.getApplication());
        if (null == credentialManage) {
            returnError(cbSn, false);
            return;
        }
        IoTCredentialData ioTCredentialData = credentialManage.getIoTCredential();
        if (ioTCredentialData == null) {
            returnError(cbSn, false);
        } else {
            if (ioTCredentialData.isIotTokenExpire()) {
                // iotToken过期
                if (ioTCredentialData.isRefreshTokenExpire()) {
                    // refreshToken过期
                    returnError(cbSn, false);
                } else {
                    // refreshToken没过期，则刷新iotToken
                    credentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                        @Override
                        public void onRefreshIoTCredentialSuccess(IoTCredentialData ioTCredentialData) {
                            returnSuccess(cbSn, true);
                        }

                        @Override
                        public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                            returnError(cbSn, false);
                        }
                    });
                }
            } else {
                // iotToken没过期
                returnSuccess(cbSn, true);
            }
        }
    }

    //endregion

    public Object[] sync_getUserRegionId() {
        // Returns the SDK's short region id as the only element of the array.
        return new Object[]{IoTSmart.getShortRegionId()};
    }

    //region sd player
    private void initSDPlayer() {
        try {
            vodPlayer = new DunJiaVodPlayer(MslIctApplication.getApplication());
            vodPlayer.setTextureView(sdTextureView);
            // Playback always starts from this prepared callback. resumeVodPlayer relies on it,
            // since it only calls prepare and seeks to the pause point.
            vodPlayer.setOnPreparedListener(() -> vodPlayer.start());
            // Keeping the last frame when stopped lets the SD view keep showing the paused image
            // after pauseVodPlayer stops the player.
            vodPlayer.setPlayerStoppedDrawingMode(PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME);

        } catch (Exception ignored) {
        }
    }

    /**
     * cbSn is answered from the posted startSDCardVideo, after its listeners are set and prepare
     * is called.
     */
    public void startPlaySDCardVideo(final int cbSn, String id, String videoId) {
        // The player is made by the runnable the constructor posted to the content view; this
        // post runs after it.
        _contentView.post(() -> startSDCardVideo(cbSn, id, videoId));
    }

    /**
     * The record file name is Base64-encoded without line breaks from the platform default charset
     * bytes, e.g. "abc" becomes "YWJj"; every call replaces all of the player's listeners, and the
     * answer {true} comes before any frame is drawn.
     */
    private void startSDCardVideo(final int cbSn, String id, String videoId) {
        currPlayId = id;
        String outputVideoId = Base64.encodeToString(videoId.getBytes(), Base64.NO_WRAP);
        // Each state change is raised under the device id with DUNJIA_SDPLAY_STATUS as the key.
        vodPlayer.setOnPlayerStateChangedListener(state -> {
            ZenvaNor.OnEvent(id, DUNJIA_SDPLAY_STATUS, new Object[]{state});
        });
        vodPlayer.setListener(texture -> onSurfaceTextureUpdate(sdTextureView.getBitmap(),vodPlayer.getCurrentPosition(),vodPlayer.getDuration()));
        // Errors are raised under the device id with the player exception's code as the only
        // payload value.
        vodPlayer.setOnErrorListener(playerException -> {
            ZenvaNor.OnEvent(id, "OnSDCardVideoError", new Object[]{playerException.getCode()});
        });
        vodPlayer.setOnCompletionListener(() -> ZenvaNor.OnEvent(id, "OnCompletion", new Object[]{}));
        // The first rendered frame raises an event carrying the current position and duration as
        // decimal strings.
        vodPlayer.setOnRenderedFirstFrameListener(() -> ZenvaNor.OnEvent(id, "OnRenderedFirstFrame", new Object[]{Long.toString(vodPlayer.getCurrentPosition()),Long.toString(vodPlayer.getDuration())}));
        vodPlayer.setDataSourceByIPCRecordFileName(id, outputVideoId);
        vodPlayer.prepare();
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
    }

    /**
     * The position is read before pause and stop so that resumeVodPlayer can seek back to it; the
     * frame listener is cleared so the stopped view sends no more JPEG events.
     */
    public void pauseVodPlayer(final int cbSn) {
        if (vodPlayer != null) {
            nowPauseMills = vodPlayer.getCurrentPosition();
            vodPlayer.pause();
            vodPlayer.stop();
            vodPlayer.setListener(null);
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
    }

    private long nowPauseMills = 0L;

    /**
     * Overrides the resume point used by resumeVodPlayer; the double is truncated to whole
     * milliseconds, e.g. 12345.9 becomes 12345.
     */
    public void setPauseMills(final int cbSn, double pauseMills) {
        nowPauseMills = (long)pauseMills;
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
    }

    /**
     * prepare() restarts playback through the prepared callback, seekTo() then moves to the stored
     * point, and the frame listener is attached again.
     */
    public void resumeVodPlayer(final int cbSn) {
        if (vodPlayer != null) {
            vodPlayer.prepare();
            vodPlayer.seekTo(nowPauseMills);
            vodPlayer.setListener(texture -> onSurfaceTextureUpdate(sdTextureView.getBitmap(),vodPlayer.getCurrentPosition(),vodPlayer.getDuration()));
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
    }



    /**
     * Only pauses and stops through resetVodPlayer, keeping the player for reuse; the answer is
     * {1} rather than {true}.
     */
    public void releaseVodPlayer(final int cbSn){
        if (vodPlayer != null) {
            resetVodPlayer();
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{1});
    }

    /**
     * Without a player the answer is {false, 0L, 0L, 0}; otherwise it is true, position, duration
     * and the player's state code.
     */
    public void queryVodPlayInfo(final int cbSn){
        Object[] rv = {false,0L,0L,0};
        if (vodPlayer != null) {
            long now = vodPlayer.getCurrentPosition();
            long total = vodPlayer.getDuration();
            int status = vodPlayer.getPlayState();
            rv[0] = true;
            rv[1] = now;
            rv[2] = total;
            rv[3] = status;
        }
        ZenvaNor.ReturnCallerSuccess(cbSn,rv);
    }

    /**
     * The target is truncated to whole milliseconds, and the answer is {true} even when no player
     * exists.
     */
    public void seekToMillVodPlayer(final int cbSn,double mills){
        if (vodPlayer != null) {
            vodPlayer.seekTo((long)mills);
        }
        ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
    }


    /**
     * Pauses then stops the SD player; unlike pauseVodPlayer, it neither records a resume point
     * nor clears the frame listener.
     */
    private void resetVodPlayer() {
        if (vodPlayer != null) {
            vodPlayer.pause();
            vodPlayer.stop();
        }
    }
    //endregion


}
