/*
 * Talks to a local access-point camera device over UDP using encrypted JSON requests. Each public
 * call works the same way: it builds the common fields with getCommonParams, adds its own fields,
 * encrypts the JSON with CLXEncryptUtils, and sends it through a UDPSender. It then decrypts the
 * reply and maps it with gsonToModel into a model, which goes to the callback on a worker thread.
 * Any failure hands the callback null. Discovery broadcasts with the class-wide KEY and IV and
 * stamps the responder's IP into the result. The login and password calls instead take key, iv, ip
 * and port as arguments, which the error log expects to come from an earlier getDeviceInfo.
 */
package com.v2.clsdk.apdevice;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.v2.clsdk.apdevice.model.CLXApDeviceInfo;
import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;
import com.v2.clsdk.apdevice.model.CLXApSetPassword;
import com.v2.clsdk.apdevice.model.CLXApVerifyResult;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ThreadManager;
import com.v2.clsdk.udp.UDPSender;
import com.v2.clsdk.utils.CLXEncryptUtils;
import com.v2.clsdk.utils.CLXNetworkUtils;

import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AP设备控制管理类
 */
public class CLXApDeviceManager {

    private static final String TAG = "CLXApDeviceManager";

    /**
     * Fixed key and IV, used only to encrypt and decrypt the discovery broadcast; every other
     * request uses the key and iv passed in by the caller.
     */
    private static final String KEY = "YOUR_AP_DEVICE_KEY";
    private static final String IV = "YOUR_AP_DEVICE_IV";

    /**
     * Destination port for the discovery broadcast only; the other requests send to the caller's
     * devicePort.
     */
    private static final int DES_PORT = 9999;
    /**
     * Send-count limit handed to every UDPSender this class creates.
     */
    private static final int MAX_SEND_COUNT = 5;

    /**
     * Request codes written into the "request" field by getCommonParams; the device uses this
     * field to choose the operation.
     */
    private static final int APDEVICE_REQ_DISCOVER = 1;       // 设备探测（查询设备信息）
    private static final int APDEVICE_REQ_VERIFY = 6;         // 登录验证
    private static final int APDEVICE_CHANGE_PASSWORD = 7;    // 修改密码
    private static final int APDEVICE_SET_PASSWORD = 8;       // 设置密码

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread cannot
     * see a reference to a half-built instance.
     */
    public static volatile CLXApDeviceManager INSTANCE;

    public static CLXApDeviceManager getInstance() {
        if (INSTANCE == null) {
            synchronized (CLXApDeviceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CLXApDeviceManager();
                }
            }
        }
        return INSTANCE;
    }

    private CLXApDeviceManager() {

    }

    /**
     * The next getInstance call builds a fresh manager. The manager keeps no per-instance state,
     * so in-flight requests are not affected.
     */
    public static void clear() {
        INSTANCE = null;
    }

    /**
     * 登录AP设备
     */
    public void verifyUserId(final String userId, final String password,
                             final String iv, final String key,
                             final String deviceIp, final int devicePort,
                             final CLXApDeviceCallback<CLXApVerifyResult> callback) {
        // Each call gets its own new thread, so the callback runs on that thread, not on the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CLLog.d(TAG, "verifyUserId userId : " + userId
                        + " deviceIp : " + deviceIp + " devicePort : " + devicePort);

                try {
                    // 检查deviceInfo
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)
                            || TextUtils.isEmpty(deviceIp) || devicePort == 0) {
                        // Reached when key, iv or deviceIp is empty or the port is 0. Nothing is
                        // sent, and the callback gets null straight away.
                        CLLog.e(TAG, "error: DeviceInfo is invalid, getDeviceInfo first");
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }

                    // Request code 6 carries the username and password in plain JSON fields; the
                    // whole object is encrypted in the next step.
                    JSONObject params = getCommonParams(APDEVICE_REQ_VERIFY);
                    params.put("username", userId);
                    params.put("password", password);

                    byte[] encryptData = CLXEncryptUtils.encrypt(params.toString(), key, iv);
                    UDPSender udpSender = new UDPSender(encryptData, encryptData.length, deviceIp, devicePort, MAX_SEND_COUNT);
                    byte[] verifyRecvData = udpSender.sendDataBytes();

                    // An empty decrypted reply, or JSON that gsonToModel cannot parse, both reach
                    // the callback as null. A null result therefore means the device gave no
                    // usable answer.
                    String verifyResult = CLXEncryptUtils.decrypt(verifyRecvData, key, iv);
                    if (!TextUtils.isEmpty(verifyResult)) {
                        CLXApVerifyResult result = gsonToModel(verifyResult, CLXApVerifyResult.class);
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }
        }).start();

    }

    /**
     * 修改AP设备密码
     */
    public void changePassword(final String oldPwd, final String password,
                               final String iv, final String key,
                               final String deviceIp, final int devicePort,
                               final CLXApDeviceCallback<CLXApVerifyResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检查deviceInfo
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)
                            || TextUtils.isEmpty(deviceIp) || devicePort == 0) {
                        CLLog.e(TAG, "error: DeviceInfo is invalid, getDeviceInfo first");
                        if (callback != null) {
                            callback.onResponse(null);
                        }
                        return;
                    }

                    // Same flow as verifyUserId, but with request code 7 and the fields password
                    // and oldpassword instead of username.
                    JSONObject params = getCommonParams(APDEVICE_CHANGE_PASSWORD);
                    params.put("password", password);
                    params.put("oldpassword", oldPwd);

                    byte[] encryptData = CLXEncryptUtils.encrypt(params.toString(), key, iv);
                    UDPSender udpSender = new UDPSender(encryptData, encryptData.length, deviceIp, devicePort, MAX_SEND_COUNT);
                    byte[] verifyRecvData = udpSender.sendDataBytes();

                    String verifyResult = CLXEncryptUtils.decrypt(verifyRecvData, key, iv);
                    if (!TextUtils.isEmpty(verifyResult)) {
                        CLXApVerifyResult result = gsonToModel(verifyResult, CLXApVerifyResult.class);
                        callback.onResponse(result);
                    } else {
                        callback.onResponse(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } catch (SocketException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }
        }).start();
    }

    /**
     * 获取AP设备信息
     */
    public void getDeviceInfo(CLXApDeviceCallback<CLXApGetDeviceInfoResult> callback) {
        // An empty offset is still sent as the "offset" field, as "".
        getDeviceInfoWithTimeOffset("", callback);
    }

    /**
     * 获取AP设备信息，附带时间偏移
     */
    public void getDeviceInfoWithTimeOffset(final String offset, final CLXApDeviceCallback<CLXApGetDeviceInfoResult> callback) {
        // Discovery needs no earlier device info. It broadcasts to the subnet address from
        // CLXNetworkUtils on DES_PORT, encrypted with the class KEY and IV.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CLLog.d(TAG, "getDeviceInfo start");
                    JSONObject params = getCommonParams(APDEVICE_REQ_DISCOVER);
                    params.put("offset", offset);

                    byte[] encryptData = CLXEncryptUtils.encrypt(params.toString(), KEY, IV);
                    String broadCastIP = CLXNetworkUtils.getBroadcastIp();
                    CLLog.d(TAG, "getDeviceInfo broadCastIP : " + broadCastIP);
                    UDPSender udpSender = new UDPSender(encryptData, encryptData.length, broadCastIP, DES_PORT, MAX_SEND_COUNT);
                    byte[] recvData = udpSender.sendDataBytes();

                    // 解密，并将结果转成对应Model
                    String deviceInfo = CLXEncryptUtils.decrypt(recvData, KEY, IV);
                    CLLog.d(TAG, "getDeviceInfo deviceInfo : " + deviceInfo + " recv data length : " + recvData.length);
                    // When callback is null, the reply is still received and decrypted but not
                    // parsed.
                    if (callback != null) {
                        if (!TextUtils.isEmpty(deviceInfo)) {
                            CLXApGetDeviceInfoResult result = gsonToModel(deviceInfo, CLXApGetDeviceInfoResult.class);
                            if (result != null) {
                                // The parsed info has its ip replaced with the address UDPSender
                                // reports for the responder. Callers then pass that ip to
                                // verifyUserId, changePassword or setPassword.
                                CLXApDeviceInfo apDeviceInfo = result.getDeviceInfo();
                                if (apDeviceInfo != null) {
                                    apDeviceInfo.setIp(udpSender.getmApDeviceIp());
                                }
                            }
                            callback.onResponse(result);
                        } else {
                            callback.onResponse(null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }
        }).start();

    }


    /**
     * Runs on the shared ThreadManager executor instead of a new thread. Note that the parameter
     * order here is key then iv, while verifyUserId and changePassword take iv then key. The
     * callback is not null-checked here, so callers must pass one.
     */
    public void setPassword(final String password, final String key, final String iv, final String ip, final int port, final CLXApDeviceCallback<CLXApSetPassword> callback) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CLLog.d(TAG, "setPassword start");
                    JSONObject params = getCommonParams(APDEVICE_SET_PASSWORD);
                    params.put("password", password);

                    byte[] encryptData = CLXEncryptUtils.encrypt(params.toString(), key, iv);
                    UDPSender udpSender = new UDPSender(encryptData, encryptData.length, ip, port, MAX_SEND_COUNT);
                    byte[] recvData = udpSender.sendDataBytes();

                    // 解密，并将结果转成对应Model
                    String result = CLXEncryptUtils.decrypt(recvData, key, iv);
                    CLLog.d(TAG, "setPassword result: " + result);
                    if (!TextUtils.isEmpty(result)) {
                        CLXApSetPassword setPassword = gsonToModel(result, CLXApSetPassword.class);
                        callback.onResponse(setPassword);
                    } else {
                        callback.onResponse(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResponse(null);
                }
            }
        });
    }

    /**
     * @param tag 请求类型
     * @return 构造Params：request、sessionId、 time
     */
    private JSONObject getCommonParams(int tag) throws JSONException {
        JSONObject params = new JSONObject();
        // A new SimpleDateFormat on each call keeps the non-thread-safe formatter from being
        // shared across the worker threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        params.put("request", tag);
        params.put("sessionid", String.valueOf(System.currentTimeMillis()));
        params.put("time", sdf.format(new Date()));
        return params;
    }

    /**
     * @return 把String类型结果转化成clazz对象并返回
     */
    private <T> T gsonToModel(String str, Class<T> clazz) {
        Gson gson = new Gson();
        try {
            T result = gson.fromJson(str, clazz);
            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

    }
}
