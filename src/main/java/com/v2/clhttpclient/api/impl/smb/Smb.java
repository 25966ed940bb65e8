/*
 * Wraps a store-management server API: each public method builds a JSON request body, signs it and
 * posts it asynchronously with requestAsync inherited from BaseRequestWrapper, to a host chosen
 * through the injected IDns. Most calls read the session ID or user ID from the AccountInfo held
 * by the CloudManager singleton. The two login methods write the session ID, user ID and token
 * back into that object after a successful reply, so session-based calls see them. A signature
 * over everything put so far is added as the last field. Responses go to the caller's CLCallback,
 * typed by the method's generic bound, except where login and device-count replies are parsed
 * here.
 */
package com.v2.clhttpclient.api.impl.smb;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GBAPIResult;
import com.v2.clhttpclient.api.model.GBGetDeviceListResult;
import com.v2.clhttpclient.api.model.GetDeviceListGbResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBCheckVerifyCodeResult;
import com.v2.clhttpclient.api.model.SMBDevicePlayLimit;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBGetStoreAllCountResult;
import com.v2.clhttpclient.api.model.SMBGetStoreLinkListResult;
import com.v2.clhttpclient.api.model.SMBGetStoreListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.api.model.SMBSearchOrganizationStoreListResult;
import com.v2.clhttpclient.api.model.SMBSearchStoreListResult;
import com.v2.clhttpclient.api.model.SmbAddGroupResult;
import com.v2.clhttpclient.api.model.SmbDeleteGroupDeviceResult;
import com.v2.clhttpclient.api.model.SmbDeleteGroupResult;
import com.v2.clhttpclient.api.model.SmbDeviceAddGroupResult;
import com.v2.clhttpclient.api.model.SmbGroupDeviceListResult;
import com.v2.clhttpclient.api.model.SmbGroupListResult;
import com.v2.clhttpclient.api.protocol.smb.ISmb;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.MD5Utils;
import com.v3.clsdk.constants.SessionDef;
import com.v3.httpclient.http.CLResponse;
import com.v3.httpclient.http.InnerCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HemuSmb smb商用服务器相关api
 */

public class Smb extends BaseRequestWrapper implements ISmb {

    /**
     * Log tag shared by every log line in this class except the few that pass their own tag
     * string.
     */
    private static final String TAG = "Smb";

    /**
     * Login path used by both smbLogin and gbLogin, each sending to the domain from
     * mDns.getSMBDomain().
     */
    private static final String SMB_LOGIN               = "/app/v1/user/login";
    private static final String SMB_LOGOUT              = "/app/v1/user/logout";
    private static final String SMB_FORGET_PASSWORD     = "/app/v1/noAuth/forgetPWD";
    private static final String SMB_RESET_PASSWORD      = "/app/v1/noAuth/resetPWD";
    private static final String SMB_CHANGE_PASSWORD     = "/app/v1/user/updatePWD";
    private static final String SMB_ADD_FOLLOW          = "/app/v1/star/addStarCamera";
    private static final String SMB_REMOVE_FOLLOW       = "/app/v1/star/deleteStarCamera";
    private static final String SMB_GET_FOLLOW_LIST     = "/app/v1/star/getAllStarCamera";
    // 获取该门店的设备列表
    private static final String SMB_GET_DEVICE_LIST     = "/app/v1/store/deviceList";
    // 获取子门店列表
    private static final String SMB_GET_STORE_LIST      = "/app/v1/store/list";
    /**
     * The only path here sent to mDns.getPurchaseServer() besides SMB_GET_DEVICE_LIST_GB; both
     * bodies use "accessKey" and a "signature" field instead of "client_id" and "sig".
     */
    private static final String SMB_GET_DEVICE_SECOND_LIST = "/lecam/openapiSig/device/device2rdList";
    //GD版获取门店列表
    private static final String SMB_SEARCH_STORE_LIST   = "/app/v1/store/queryStore";

    //GB版获取门店列表
    private static final String GB_SMB_SEARCH_STORE_LIST     = "/v1/store/queryStore";
    /**
     * Device-list path for gbGetDeviceList, which takes an explicit token rather than a session
     * ID.
     */
    private static final String GB_SMB_GET_DEVICE_LIST     = "/v1/store/getDeviceList";

    /**
     * Posted to the purchase server with a comma-free deviceIds string taken as given from the
     * caller.
     */
    private static final String SMB_GET_DEVICE_LIST_GB = "/lecam/sigV2/device/deviceListGB";


    /**
     * Change-password path for the token-based variant; smbChangePassword uses SMB_CHANGE_PASSWORD
     * instead.
     */
    private static final String SMB_GB_CHANGE_PASSWORD     = "/v1/user/updatePWD";

    /**
     * The only path sent to mDns.getGBAPIServer(), used by gbMediaControl.
     */
    private static final String GB_MEDIA_CONTROL = "/gb/v1/ipc/media/control";

    /**
     * Group endpoints under /v1/sg are all signed with signatureWithMD5V1 and carry uid, token and
     * client_id.
     */
    private static final String SMB_GET_GROUP_LIST     = "/v1/sg/get/group";

    private static final String SMB_GET_ADD_GROUP = "/v1/sg/add/group";
    private static final String SMB_GET_GROUP_DEVICE_LIST = "/v1/sg/device/list";


    private static final String SMB_DEVICE_ADD_GROUP = "/v1/sg/add/device";

    private static final String SMB_DEVICE_INFO_LIST_GB = "/v1/sg/get/deviceInfo";

    /**
     * Play-limit path; the request names the device with the snake_case key "device_id".
     */
    private static final String SMB_DEVICE_PLAY_LIMIT = "/v1/store/getLimit";

    private static final String SMB_DELETE_GROUP = "/v1/sg/del/group";

    private static final String SMB_DEL_GROUP_DEVICE = "/v1/sg/del/device";

    /**
     * Verification-code check path; the body carries only code, username, codeType and client_id,
     * with no session ID.
     */
    private static final String SMB_CHECK_VERIFY_CODE = "/inner/v1/checkVerifyCode";

    /**
     * Reply for this path is parsed by hand in parseStoreAllDeviceCountResult rather than by the
     * generic callback path.
     */
    private static final String SMB_GET_STORE_ALL_DEVICE_COUNT = "/app/v1/getStoreAllDeviceCount";

    /**
     * Store-link path; the body sends the numeric uid from AccountInfo as a string.
     */
    private static final String SMB_GET_STORE_LINK_LIST = "/app/v1/getStoreLinkList";

    /**
     * Private so instances come only from createRequest; mDns and mConfig are fields inherited
     * from BaseRequestWrapper and every request method reads them.
     */
    private Smb(IDns mDns, BaseConfiguration mConfig) {
        this.mDns = mDns;
        this.mConfig = mConfig;
    }

    /**
     * Factory returning a fresh instance typed as the ISmb interface; each call builds a separate
     * object with its own references to the given DNS and configuration.
     */
    public static ISmb createRequest(IDns dns, BaseConfiguration config) {
        return new Smb(dns, config);
    }

    /**
     * 商用服务器平台登录
     *
     * @param <T>      返回范型
     * @param user     登录用户名，不需要MD5加密
     * @param password 登录密码，需MD5加密转换
     */
    @Override
    public <T extends SMBLoginResult> void smbLogin(final String user,
                                                    final String password,
                                                    final com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Login puts username, client_id and the MD5 of the password in that order, then signs the
        // serialized body, so the sig covers exactly those three fields.
        CLLog.d(TAG, String.format("HemuSmb Login, user=[%s]", user));
        JSONObject body = new JSONObject();
        try {
            body.put("username", user);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("password", MD5Utils.md5(password));
            // signature receives the body serialized at this point, so any field put after this
            // line would not be part of the signed text.
            body.put("sig", signature(body.toString()));
            // The log line masks password fields through maskPasswords, which works on a copy and
            // leaves the body that is sent unchanged.
            CLLog.i(TAG, String.format("smbLogin: request is %s", maskPasswords(body)));
        } catch (JSONException e) {
            // On a JSONException the trace is printed and the request still goes out with whatever
            // fields were put before the failure.
            e.printStackTrace();
        }

        // An Object-typed callback is used here so the raw reply can be parsed twice: once as
        // SMBLoginResult to update the account, and once as the caller's own result type.
        requestAsync(mDns.getSMBDomain(), SMB_LOGIN, body.toString(), new com.v2.clhttpclient.api.interfaces.CLCallback<Object>() {
            @Override
            public void onResponse(Object o) {
                // A null reply is passed on as null without touching AccountInfo.
                if (o == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    // The reply object is turned back into JSON text so GsonUtils can map the same
                    // content onto two different classes.
                    String json=GsonUtils.toJson(o);
                    SMBLoginResult loginResult = GsonUtils.gsonToModel(json, SMBLoginResult.class);
                    // Account state is updated before the caller-null check, so a successful login
                    // updates AccountInfo even when no callback was given; the plain (not hashed)
                    // password is passed in.
                    processLoginResult(loginResult, user, password, "");
                    if (callback == null) {
                        return;
                    }
                    // 按回调声明的泛型类型解析结果
                    Class<T> clazz = (Class<T>) resolveResultClass(callback, SMBLoginResult.class);
                    T data = GsonUtils.gsonToModel(json, clazz);
                    if (callback != null) {
                        callback.onResponse(data);
                    }
                }
            }
        });
    }

    @Override
    public <T extends SMBRequestResult> void smbLogout(String username, com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("sessionid", CloudManager.getInstance().getAccountInfo().getSessionId());
            body.put("username", username);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbForgetPassword: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_LOGOUT, body.toString(), callback);
    }

    /**
     * @param <T>      返回范型
     * @param username 登录用户名，不需要MD5加密
     */
    @Override
    public <T extends ForgetPasswordResult> void smbForgetPassword(String username,
                                                                   final com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Forgot-password request needs no session: only username and client_id are signed, so it
        // works before login.
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbForgetPassword: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_FORGET_PASSWORD, body.toString(), callback);
    }

    @Override
    public <T extends SMBRequestResult> void smbResetPassword(String username,
                                                              String newPassword,
                                                              String verifyCode,
                                                              com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Reset sends the MD5 of the new password together with the verification code the user
        // received; no session ID is included.
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("password", MD5Utils.md5(newPassword));
            body.put("verifyCode", verifyCode);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbResetPassword: request is %s", maskPasswords(body)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_RESET_PASSWORD, body.toString(), callback);
    }

    @Override
    public <T extends ChangePasswordResult> void smbChangePassword(
            String oldPassword,
            String newPassword,
            com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Session-based password change: both the old and the new password are MD5-hashed before
        // being put in the body.
        JSONObject body = new JSONObject();
        try {
            body.put("sessionid", CloudManager.getInstance().getAccountInfo().getSessionId());
            body.put("newPassword", MD5Utils.md5(newPassword));
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("password", MD5Utils.md5(oldPassword));
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbResetPassword: request is %s", maskPasswords(body)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_CHANGE_PASSWORD, body.toString(), callback);
    }

    @Override
    public <T extends ChangePasswordResult> void smbGbChangePassword(String token,
                                                                     String oldPassword,
                                                                     String newPassword,
                                                                     com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Token-based change: the new password is MD5-hashed, while the old password is put
        // exactly as the caller passed it.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", CloudManager.getInstance().getAccountInfo().getUserId());
            body.put("token", token);
            body.put("sessionid", CloudManager.getInstance().getAccountInfo().getSessionId());
            body.put("newPassword", MD5Utils.md5(newPassword));
            body.put("password", oldPassword);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbResetPassword: request is %s", maskPasswords(body)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GB_CHANGE_PASSWORD, body.toString(), callback);
    }

    @Override
    public <T extends SMBAddFollowResult> void smbAddFollow(String cameraId,
                                                            String storeID,
                                                            com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Adds a camera to the followed list for the given store; cameraId and storeId are put
        // before sig so both are signed.
        JSONObject body = new JSONObject();
        try {
            body.put("sessionid", CloudManager.getInstance().getAccountInfo().getSessionId());
            body.put("cameraId", cameraId);
            body.put("storeId", storeID);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbAddFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_ADD_FOLLOW, body.toString(), callback);
    }

    @Override
    public <T extends SMBRequestResult> void smbRemoveFollow(String cameraId,
                                                             com.v2.clhttpclient.api.interfaces.CLCallback<T> callback) {
        // Removal needs only the camera ID and session; unlike smbAddFollow no store ID is sent.
        JSONObject body = new JSONObject();
        try {
            body.put("sessionid", CloudManager.getInstance().getAccountInfo().getSessionId());
            body.put("cameraId", cameraId);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_REMOVE_FOLLOW, body.toString(), callback);
    }


    @Override
    public <T extends SMBGetDeviceListResult> void smbGetFollowList(CLCallback<T> callback) {
        // The follow list asks the server for the same settingPaths and supportPaths arrays as the
        // device-list calls, so devices come back with the same profile fields.
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        JSONObject body = new JSONObject();
        // Arrays.asList wraps the String[] so the JSONArray constructor receives a Collection and
        // builds one element per path.
        JSONArray set = new JSONArray(Arrays.asList(getCameraConfigSettingPaths()));
        JSONArray support = new JSONArray(Arrays.asList(getCameraSupportSettingPaths()));
        try {
            body.put("sessionid", sessionId);
            body.put("settingPaths", set);
            body.put("supportPaths", support);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_FOLLOW_LIST, body.toString(), callback);
    }

    /**
     * 获取该门店的设备列表
     */
    @Override
    public <T extends SMBGetDeviceListResult> void smbGetDeviceList(Context context, String storeId, CLCallback<T> callback) {
        // The value from SessionDef.getSelfSrcId is sent under the key "deviceMac" alongside the
        // store ID.
        String loginAccount = SessionDef.getSelfSrcId(context);
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        JSONObject body = new JSONObject();
        JSONArray set = new JSONArray(Arrays.asList(getCameraConfigSettingPaths()));
        JSONArray support = new JSONArray(Arrays.asList(getCameraSupportSettingPaths()));
        try {
            body.put("sessionid", sessionId);
            body.put("storeId", storeId);
            body.put("deviceMac", loginAccount);
            body.put("settingPaths", set);
            body.put("supportPaths", support);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_DEVICE_LIST, body.toString(), callback);
    }

    /**
     * 获取子门店列表
     */
    @Override
    public <T extends SMBGetStoreListResult> void smbGetStoreList(String storeId, CLCallback<T> callback) {
        // Child-store query: only the session ID and the parent store ID are signed.
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        CLLog.d("getChildStoreList", String.format("start, sessionId: [%s], storeId: [%s]", sessionId, storeId));
        JSONObject body = new JSONObject();
        try {
            body.put("sessionid", sessionId);
            body.put("storeId", storeId);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_STORE_LIST, body.toString(), callback);
    }

    @Override
    public <T extends GetDeviceListResult> void smbGetDeviceSecondList(String token, String deviceId, CLCallback<T> callback) {
        // Body for the purchase server: the fields are put, then accessKey, then "signature" from
        // signatureWithMD5 over all of them.
        JSONObject body = new JSONObject();
        JSONArray set = new JSONArray(Arrays.asList(getCameraConfigSettingPaths()));
        JSONArray support = new JSONArray(Arrays.asList(getCameraSupportSettingPaths()));
        try {
            body.put("token", token);
            body.put("deviceId", deviceId);
            body.put("settingPaths", set);
            body.put("supportPaths", support);
            body.put("accessKey", mConfig.getValue("product_key"));
            body.put("signature", signatureWithMD5(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getPurchaseServer(), SMB_GET_DEVICE_SECOND_LIST, body.toString(), callback);
    }

    /**
     * GD版 通过店名查询门店列表
     */
    @Override
    public <T extends SMBSearchStoreListResult> void smbGetQueryStore(final String storeName, CLCallback<T> callback) {
        // Store search by name sends both the session ID and the user ID from AccountInfo, plus
        // client_id, all covered by sig.
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        CLLog.d("smbGetQueryStore", String.format("start, sessionId: [%s], storeName: [%s]", sessionId, storeName));
        JSONObject body = new JSONObject();
        String userId = CloudManager.getInstance().getAccountInfo().getUserId();
        try {
            body.put("sessionid", sessionId);
            body.put("userId", userId);
            body.put("storeName", storeName);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_SEARCH_STORE_LIST, body.toString(), callback);
    }

    //    v1/store/queryStore
    @Override
    public <T extends SMBSearchOrganizationStoreListResult> void gbSmbGetOrganizationListWithStoreId(String token, String uid, String storeId, String channelType, String storeName, String isHasVirtualUser, CLCallback<T> callback) {
        // Token-based store search; every argument is put as given, including isHasVirtualUser as
        // a string, and the body is signed with signatureWithMD5V1.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("token", token);
            body.put("storeId", storeId);
            body.put("channelType", channelType);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("storeName", storeName);
            body.put("isHasVirtualUser", isHasVirtualUser);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), GB_SMB_SEARCH_STORE_LIST, body.toString(), callback);
    }

    @Override
    public <T extends GetDeviceListGbResult> void smbGetDeviceListGb(String token, String deviceIds, CLCallback<T> callback) {
        // deviceIds is a single string from the caller, unlike gbSmbDeviceInfoGB which joins a
        // list itself.
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("accessKey", mConfig.getValue("product_key"));
            body.put("deviceIds", deviceIds);
            body.put("signature", signatureWithMD5(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getPurchaseServer(), SMB_GET_DEVICE_LIST_GB, body.toString(), callback);
    }

    @Override
    public boolean setSmbParams(String key, String value) {
        // Synchronized on this instance so concurrent writes through this method are serialized;
        // returns false and stores nothing when no configuration was supplied.
        synchronized (this) {
            if (mConfig != null) {
                mConfig.setString(key, value);
                return true;
            }
        }
        return false;
    }

    @Override
    public <T extends GBGetDeviceListResult> void gbGetDeviceList(String token, String storeId, String entryId, String channelParentId, final CLCallback<T> callback) {
        // The user ID comes from AccountInfo while the token comes from the caller, so the two may
        // belong to different logins if the caller passes a stale token.
        String uid = CloudManager.getInstance().getAccountInfo().getUserId();
        JSONObject body = new JSONObject();
        try {
            // channelParentId and entryId are optional: when null or empty they are left out of
            // the body and out of the signed text rather than sent as empty strings.
            if (!TextUtils.isEmpty(channelParentId)) {
                body.put("channelParentId", channelParentId);
            }

            if (!TextUtils.isEmpty(entryId)) {
                body.put("entryId", entryId);
            }
            body.put("storeId", storeId);
            body.put("token", token);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("uid", uid);
            body.put("sig", signature(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), GB_SMB_GET_DEVICE_LIST, body.toString(), callback);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        // Returns an empty object when config is null; otherwise client_id, a millisecond
        // timestamp as a string, and token, each read from the configuration at call time.
        JSONObject params = new JSONObject();
        if (config != null) {
            try {
                params.put("client_id", config.getValue("product_key"));
                params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                params.put("token", config.getValue("token"));
            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error");
            }
        }
        return params;
    }


    /**
     * Builds a new array of 12 profile paths on every call; it is sent as "settingPaths" by the
     * follow-list, device-list and second-list requests.
     */
    public String[] getCameraConfigSettingPaths() {
        List<String> paths = new ArrayList<>();
        paths.add("profile/general/description");
        paths.add("profile/general/deviceType");
        paths.add("profile/general/fisheyeInstallPos");
        paths.add("profile/general/viewTimeline");
        paths.add("profile/general/model");
        paths.add("profile/general/imageType");
        paths.add("profile/general/opticalZoom");
        paths.add("profile/general/mechicalShutter");
        paths.add("profile/general/light");
        paths.add("profile/general/acoustoOptic");
        paths.add("profile/general/lightFeature");
        paths.add("profile/general/acoustoOpticFeature");
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Builds a new array of 17 profile paths sent as "supportPaths"; viewTimeline, opticalZoom,
     * light and acoustoOptic appear in both lists.
     */
    public String[] getCameraSupportSettingPaths() {
        List<String> paths = new ArrayList<>();
        paths.add("profile/general/sdCard");
        paths.add("profile/general/webSocket");
        paths.add("profile/general/fullDuplexTalk");
        paths.add("profile/general/liveCtrl");
        paths.add("profile/general/viewTimeline");
        paths.add("profile/general/wifiNetWork");
        paths.add("profile/general/opticalZoom");
        paths.add("profile/general/personStatus");
        paths.add("profile/general/personRegion");
        paths.add("profile/general/personSchedules");
        paths.add("profile/general/p2pthumb");
        paths.add("profile/general/light");
        paths.add("profile/general/acoustoOptic");
        paths.add("profile/general/newp2p");
        paths.add("profile/general/ptz");
        paths.add("profile/general/mic");
        paths.add("profile/general/speaker");
        return paths.toArray(new String[paths.size()]);
    }

    /**
     * Updates the shared AccountInfo only when the reply parsed, its code is 0 and its data block
     * is present; on any other outcome the stored account is left as it was.
     */
    private void processLoginResult(SMBLoginResult loginResult, String username, String password, String region) {
        if (loginResult != null) {
            CLLog.d(TAG, String.format("loginT account=[%s], result code=[%s], error=[%s]", username, loginResult.getCode(), loginResult.getMsg()));
            if (loginResult.getCode() == 0) {
                AccountInfo accountInfo = CloudManager.getInstance().getAccountInfo();
                if (loginResult.getData() != null) {
                    // The login name is stored as user name, phone number and account alike, and
                    // the session ID and token from the reply replace the earlier ones.
                    accountInfo.setUserId(loginResult.getData().getId());
                    accountInfo.setSessionId(loginResult.getData().getSessionid());
                    accountInfo.setUserName(username);
                    accountInfo.setPhoneNumber(username);
                    accountInfo.setAccount(username);
                    accountInfo.setPassword(password);
                    accountInfo.setToken(loginResult.getData().getToken());
                }
            }
        }
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public <T extends SMBLoginResult> void gbLogin(final String username, final String password, String tpusr_status, final CLCallback<T> callback) {
        // Same flow as smbLogin, with the field order client_id, username, password, so the signed
        // text differs from smbLogin's for the same inputs.
        CLLog.d(TAG, String.format("HemuSmb Login, user=[%s]", username));

        JSONObject body = new JSONObject();
        try {
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("username", username);
            body.put("password", MD5Utils.md5(password));
            // The tpusr_status argument is sent under the key "timestamp" and only when it is
            // non-empty; otherwise the body is signed without it.
            if (!TextUtils.isEmpty(tpusr_status)) {
                body.put("timestamp", tpusr_status);
            }
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("gbLogin: request is %s", maskPasswords(body)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestAsync(mDns.getSMBDomain(), SMB_LOGIN, body.toString(), new com.v2.clhttpclient.api.interfaces.CLCallback<Object>() {
            @Override
            public void onResponse(Object o) {
                if (o == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    String json=GsonUtils.toJson(o);
                    SMBLoginResult loginResult = GsonUtils.gsonToModel(json, SMBLoginResult.class);
                    // As in smbLogin, AccountInfo is updated from the reply before the caller-null
                    // check.
                    processLoginResult(loginResult, username, password, "");
                    if (callback == null) {
                        return;
                    }
                    // 按回调声明的泛型类型解析结果
                    Class<T> clazz = (Class<T>) resolveResultClass(callback, SMBLoginResult.class);
                    T data = GsonUtils.gsonToModel(json, clazz);
                    if (callback != null) {
                        callback.onResponse(data);
                    }
                }
            }
        });
    }

    @Override
    public <T extends SMBGetStoreListResult> void gbGetStoreList(String store_id, CLCallback<T> callback) {
        // Same path as smbGetStoreList, but client_id is added as the first signed field.
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        CLLog.d("getChildStoreList", String.format("start, sessionId: [%s], storeId: [%s]", sessionId, store_id));
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sessionid", sessionId);
            body.put("storeId", store_id);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("smbRemoveFollow: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_STORE_LIST, body.toString(), callback);
    }

    @Override
    public <T extends GBAPIResult> void gbMediaControl(String deviceId, String type, CLCallback<T> callback) {
        // Media-control request identifies this client by the configured device_uuid in lower
        // case; String.valueOf turns a missing value into the text "null".
        CLLog.d("gbMediaControl", String.format("start,deviceId=[%s],type=[%s]", deviceId, type));
        JSONObject body = new JSONObject();
        try {
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("device_id", deviceId);
            body.put("client_mac", String.valueOf(mConfig.getValue("device_uuid")).toLowerCase());
            body.put("type", type);
            body.put("sig", signature(body.toString()));
            CLLog.i(TAG, String.format("gbMediaControl: request is %s", body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only this method posts to the GB API server host.
        requestAsync(mDns.getGBAPIServer(), GB_MEDIA_CONTROL, body.toString(), callback);
    }

    @Override
    public <T extends SmbGroupListResult> void smbGetGroupList(String token, String uid, CLCallback<T> callback) {
        // Lists the user's groups; the caller supplies both token and uid rather than reading them
        // from AccountInfo.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_GROUP_LIST, body.toString(), callback);
    }

    @Override
    public <T extends SmbAddGroupResult> void smbAddGroup(String token, String uid, String groupName, CLCallback<T> callback) {
        // Creates a group named groupName; the reply type SmbAddGroupResult carries the server's
        // answer unchanged.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("groupName", groupName);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_ADD_GROUP, body.toString(), callback);
    }

    @Override
    public <T extends SmbGroupDeviceListResult> void smbGetGroupDeviceList(String token, String uid, String groupId, CLCallback<T> callback) {
        // Lists devices in one group, keyed by groupId with the same uid, client_id and token
        // fields as the other group calls.
        JSONObject body = new JSONObject();
        try {
            body.put("uid", uid);
            body.put("groupId", groupId);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_GROUP_DEVICE_LIST, body.toString(), callback);
    }

    @Override
    public <T extends SmbDeviceAddGroupResult> void smbDeviceAddGroup(String token, String uid, String storeId, String groupId, String deviceId, CLCallback<T> callback) {
        // Adds a device to a group; storeId is included here but not in the matching delete call
        // smbDeleteGroupDevice.
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId);
            body.put("deviceId", deviceId);
            body.put("uid", uid);
            body.put("storeId", storeId);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_DEVICE_ADD_GROUP, body.toString(), callback);
    }

    @Override
    public <T extends SmbDeleteGroupResult> void smbDeleteGroup(String token, String groupId, String uid, CLCallback<T> callback) {
        // Deletes a group by ID; the field order groupId, uid, client_id, token fixes the text
        // that signatureWithMD5V1 receives.
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId);
            body.put("uid", uid);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_DELETE_GROUP, body.toString(), callback);
    }

    @Override
    public <T extends SmbDeleteGroupDeviceResult> void smbDeleteGroupDevice(String token, String uid, String groupId, String deviceId, CLCallback<T> callback) {
        // Removes one device from a group; the device is identified by deviceId and groupId only.
        JSONObject body = new JSONObject();
        try {
            body.put("groupId", groupId);
            body.put("deviceId", deviceId);
            body.put("uid", uid);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("token", token);
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_DEL_GROUP_DEVICE, body.toString(), callback);
    }

    @Override
    public <T extends SMBGetDeviceListResult> void gbSmbDeviceInfoGB(String token, String uid, List<String> deviceIds, CLCallback<T> callback) {
        // The ID list is joined with commas, e.g. ["a","b"] becomes "a,b"; a null or empty list
        // sends an empty string.
        JSONObject body = new JSONObject();
        String str = listToString2(deviceIds);
        try {
            body.put("uid", uid);
            body.put("deviceId", str);
            body.put("token", token);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_DEVICE_INFO_LIST_GB, body.toString(), callback);
    }

    @Override
    public <T extends SMBDevicePlayLimit> void gbSmbDevicePlayLimit(String token, String deviceId, String uid, CLCallback<T> callback) {
        // Play-limit query for one device, with the device under the snake_case key "device_id".
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", deviceId);
            body.put("uid", uid);
            body.put("token", token);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_DEVICE_PLAY_LIMIT, body.toString(), callback);
    }

    /**
     * 获取这个门店下的所有设备数量，包括子门店的设备
     *
     * @param parentId 父门店的id
     * @param storeIds 门店id列表，可以是多个
     */
    @Override
    public <T extends SMBGetStoreAllCountResult> void getStoreAllDeviceCount(String parentId, List<String> storeIds, CLCallback<T> callback) {
        // Store IDs are joined into one comma-separated string; the session ID is read from
        // AccountInfo at call time.
        JSONObject body = new JSONObject();
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        try {
            body.put("parentId", parentId);
            body.put("storeIds", listToString2(storeIds));
            body.put("sessionid", sessionId);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A raw InnerCallback replaces the typed callback so the reply text can be parsed by hand,
        // since its data is an object keyed by store ID.
        InnerCallback callback2 = new InnerCallback() {
            @Override
            public void onResponse(CLResponse response) {
                if (callback != null) {
                    SMBGetStoreAllCountResult countResult = null;
                    // The caller gets a parsed result only when the SDK code is 0 and the message
                    // text is non-empty; otherwise it receives null.
                    if (response != null && response.getSdkCode() == 0 && !TextUtils.isEmpty(response.getMessage())) {
                        countResult = parseStoreAllDeviceCountResult(response.getMessage());
                    }
                    // The object passed is always created as exactly SMBGetStoreAllCountResult,
                    // never a subclass of it.
                    callback.onResponse((T) countResult);
                }

            }
        };
        requestAsync(mDns.getSMBDomain(), SMB_GET_STORE_ALL_DEVICE_COUNT, body.toString(), callback2);
    }

    @Override
    public <T extends SMBGetStoreLinkListResult> void getStoreLinkList(String storeId, CLCallback<T> callback) {
        // getUid returns a long, which is sent as its decimal string under "uid".
        JSONObject body = new JSONObject();
        String sessionId = CloudManager.getInstance().getAccountInfo().getSessionId();
        long uid = CloudManager.getInstance().getAccountInfo().getUid();
        try {
            body.put("storeId", storeId);
            body.put("uid", String.valueOf(uid));
            body.put("sessionid", sessionId);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_GET_STORE_LINK_LIST, body.toString(), callback);
    }

    @Override
    public <T extends SMBCheckVerifyCodeResult> void checkVerifyCode(String code, String username, String codeType, CLCallback<T> callback) {
        JSONObject body = new JSONObject();
        // This call's return value is not kept and the session ID is not put in the body.
        CloudManager.getInstance().getAccountInfo().getSessionId();
        try {
            body.put("code", code);
            body.put("username", username);
            body.put("codeType", codeType);
            body.put("client_id", mConfig.getValue("product_key"));
            body.put("sig", signatureWithMD5V1(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getSMBDomain(), SMB_CHECK_VERIFY_CODE, body.toString(), callback);
    }

    private SMBGetStoreAllCountResult parseStoreAllDeviceCountResult(String message) {
        // Result starts empty so that on a parse failure the caller still gets an object, with
        // code -1 and a message.
        SMBGetStoreAllCountResult result = new SMBGetStoreAllCountResult();
        try {
            List<SMBGetStoreAllCountResult.DataInfo> dataList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(message);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            // optString returns an empty string when "data" is absent, and building a JSONObject
            // from that throws, which routes to the catch with code -1.
            String data = jsonObject.optString("data");
            result.setCode(code);
            result.setMsg(msg);
            JSONObject jsonObject1 = new JSONObject(data);
            // Each key of the data object becomes one DataInfo; e.g.
            // {"s1":{"pcDeviceCount":3,"pcDeviceOnlineCount":2}} gives key "s1" with counts 3 and
            // 2.
            Iterator <String> iterator = jsonObject1.keys();
            while (iterator.hasNext()) {
                SMBGetStoreAllCountResult.DataInfo info = new SMBGetStoreAllCountResult.DataInfo();
                SMBGetStoreAllCountResult.DataInfo.ValueBean valueBean = new SMBGetStoreAllCountResult.DataInfo.ValueBean();
                String s = iterator.next();
                String valueString = jsonObject1.optString(s);
                JSONObject jsonObject2 = new JSONObject(valueString);
                // A missing pcDeviceCount becomes 0 through optInt.
                int pcDeviceCount = jsonObject2.optInt("pcDeviceCount");
                // getInt throws on a missing pcDeviceOnlineCount, which abandons the whole list:
                // setData is never reached and the code becomes -1.
                int pcDeviceOnlineCount = jsonObject2.getInt("pcDeviceOnlineCount");
                valueBean.setPcDeviceCount(pcDeviceCount);
                valueBean.setPcDeviceOnlineCount(pcDeviceOnlineCount);
                info.setKey(s);
                info.setValue(valueBean);
                dataList.add(info);
            }
            result.setData(dataList);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            // Overwrites the code and message read earlier from the reply, so a parse failure
            // always reports -1 even if the server code was 0.
            result.setMsg("json parse has exception");
            result.setCode(-1);
        }
        return result;
    }

    /**
     * 日志用：返回请求体副本，其中的密码字段被遮盖
     */
    private static String maskPasswords(JSONObject body) throws JSONException {
        // A copy is built by serializing and reparsing, so replacing the password values below
        // never alters the body that is sent.
        JSONObject copy = new JSONObject(body.toString());
        // Only the keys "password" and "newPassword" are masked; all other fields, session ID and
        // token included, are logged as they are.
        if (copy.has("password")) {
            copy.put("password", "***");
        }
        if (copy.has("newPassword")) {
            copy.put("newPassword", "***");
        }
        return copy.toString();
    }

    private static Class<?> resolveResultClass(Object callback, Class<?> fallback) {
        // Reads the first generic interface of the callback's runtime class, which for an
        // anonymous CLCallback<X> is CLCallback<X>.
        Type[] types = callback.getClass().getGenericInterfaces();
        if (types.length > 0 && types[0] instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) types[0]).getActualTypeArguments()[0];
            // A type variable or nested generic is not a Class, so in those cases, and when the
            // class declares no generic interface, the fallback is returned.
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return fallback;
    }

    /**
     * Joins the strings with commas and cuts the trailing one; a null element is written as
     * "null", and a null or empty list gives an empty string.
     */
    public static String listToString2(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (String cur : list) {
                sb.append(cur).append(",");
            }
            String result = sb.toString();
            // Safe to cut one character because the loop ran at least once and the string ends
            // with a comma, e.g. "a,b," becomes "a,b".
            result = result.substring(0, result.length() - 1);
            return result;
        }
        return "";
    }
}
