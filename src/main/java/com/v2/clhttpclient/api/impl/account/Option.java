/*
 * Builds request bodies for account settings: password reset, mobile binding, VIP setting, account
 * deletion, forgotten password, password change and email change. There are two paths. The
 * cloud-server calls sign their JSON under sig and send it with requestAsync. forgotPwd, updatePwd
 * and changeEmail send unsigned JSON to the purchase server through performWithEncryptText.
 * getCommonParams adds the session token for the calls that start from it; the rest build their
 * body from scratch.
 */
package com.v2.clhttpclient.api.impl.account;

import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.VipSetResult;
import com.v2.clhttpclient.api.protocol.account.IOption;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class Option extends BaseRequestWrapper implements IOption {
    private final String TAG = History.class.getSimpleName();

    private final String URL_CLOUD_BIND_MOBILE;
    private final String URL_CLOUD_RESET_PASSWORD_BY_MOBILE;
    private final String URL_CLOUD_RESET_PASSWORD;
    private final String URL_CLOUD_DELETE_ACCOUNT;
    private final String URL_CLOUD_VIP_SET;

    /**
     * Unlike the cloud paths set in the constructor, these are fixed constants and go to the
     * purchase server.
     */
    private static final String URL_FORGOT_PWD = "/lecam/service/user/forgotPwd";
    private static final String URL_UPDATE_PWD = "/lecam/service/user/updatePwd";
    private static final String URL_CHANGE_EMAIL = "/lecam/service/user/changeEmail";

    public Option(IDns dns, BaseConfiguration config) {
        URL_CLOUD_BIND_MOBILE = "/core/v1/auth/bind";
        URL_CLOUD_RESET_PASSWORD_BY_MOBILE = "/core/v1/password/resetByMobile";
        URL_CLOUD_RESET_PASSWORD = "/core/v1/password/reset";
        URL_CLOUD_DELETE_ACCOUNT = "/core/v1/user/close";
        URL_CLOUD_VIP_SET = "/core/vip/set";
        mDns = dns;
        mConfig = config;
    }


    @Override
    public <T extends CloudRequestResult> void resetPasswordByMobile(String mobile, String newPwd, String verifyCode, int countryCode, CLCallback<T> callback) {
        // Starts empty rather than from getCommonParams, so no token is sent, only client id,
        // mobile, password, code and optional country code.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("mobile", mobile);
            jsonObject.put("password", newPwd);
            jsonObject.put("check_code", verifyCode);

            // -1 means no country code and drops the field; any other value, even 0, is sent as a
            // number.
            if (countryCode != -1) {
                jsonObject.put("countryCode", countryCode);
            }

            // The one signed call in this class that uses signatureWithMD5V1; the others use
            // signature. Either way the result goes under sig and covers only the fields put
            // before it.
            String sign = signatureWithMD5V1(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "resetPasswordByMobile error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_RESET_PASSWORD_BY_MOBILE, jsonObject.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void resetPasswordByEmail(String email, String newPwd, String verifyCode, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("email", email);
            jsonObject.put("password", newPwd);
            jsonObject.put("check_code", verifyCode);
            // Unlike the mobile reset, no country code is ever sent here.
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "resetPasswordByEmail error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_RESET_PASSWORD, jsonObject.toString(), callback);
    }


    @Override
    public <T extends CloudRequestResult> void bindMobile(String mobile, String verifyCode, CLCallback<T> callback) {
        // Starts from getCommonParams, so the token is present, then adds client_id itself because
        // this class's getCommonParams does not.
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("mobile", mobile);
            jsonObject.put("check_code", verifyCode);
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "bindMobile error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_BIND_MOBILE, jsonObject.toString(), callback);
    }


    @Override
    public <T extends VipSetResult> void vipSet(CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            // type is always the number 1; the method takes no other input.
            jsonObject.put("type", 1);
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "vipSet error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_VIP_SET, jsonObject.toString(), callback);
    }

    @Override
    public <T extends CloudRequestResult> void deleteAccount(String user, String pwd, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            // The user argument is sent under the email key.
            jsonObject.put("email", user);
            jsonObject.put("password", pwd);
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "deleteAccount error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_DELETE_ACCOUNT, jsonObject.toString(), callback);
    }


    @Override
    public <T extends EsdRequestResult> void forgotPwd(String userName, String locale, CLCallback<T> callback) {
        // No signature and no token: only email, language code and product key, passed as JSON
        // text to performWithEncryptText.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", userName);
            jsonObject.put("langcode", locale);
            jsonObject.put("productkey", mConfig.getValue("product_key"));
            CLLog.d(TAG, String.format("forgotPwd: request is %s", jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the cloud calls, a JSONException here is only printed, not logged, and the
        // request is still sent.
        performWithEncryptText(mDns.getPurchaseServer(), URL_FORGOT_PWD, jsonObject.toString(), callback);
    }

    @Override
    public <T extends EsdRequestResult> void updatePwd(String userName, String newPwd, String oldPwd, String accessToken, int countryCode, CLCallback<T> callback) {
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("email", userName);
            jsonObject.put("newpassword", newPwd);
            jsonObject.put("oldpassword", oldPwd);
            // The access token travels under resourceid, beside the session token that
            // getCommonParams put in.
            jsonObject.put("resourceid", accessToken);
            if (countryCode != -1) {
                jsonObject.put("countryCode", countryCode);
            }
            // only the field names are logged, the request carries passwords and the token
            CLLog.d(TAG, String.format("updatePwd: request is %s", jsonObject.names()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_UPDATE_PWD, jsonObject.toString(), callback);
    }


    @Override
    public <T extends EsdRequestResult> void changeEmail(String email, String pwd, CLCallback<T> callback) {
        // The token comes from getCommonParams, and the product key goes under productkey rather
        // than client_id, as in forgotPwd.
        JSONObject jsonObject = getCommonParams(mConfig);
        try {
            jsonObject.put("newemail", email);
            jsonObject.put("password", pwd);
            jsonObject.put("productkey", mConfig.getValue("product_key"));
            // only the field names are logged, the request carries the password and the token
            CLLog.d(TAG, String.format("changeEmail: request is %s", jsonObject.names()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        performWithEncryptText(mDns.getPurchaseServer(), URL_CHANGE_EMAIL, jsonObject.toString(), callback);
    }


    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject jsonObject = new JSONObject();
        // A null configuration yields an empty object, so callers can still add their own fields.
        if (config == null) {
            return jsonObject;
        }

        try {
            // Only the token is set here; unlike History's version, no client_id is added, so each
            // caller that needs one puts it in itself.
            jsonObject.put("token", config.getValue("token"));
            if (mAccountConfig != null) {
                String token = (String) mAccountConfig.getValue("token");
                if (!TextUtils.isEmpty(token)) {
                    jsonObject.put("token", token);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getCommonParams error", e);
        }
        return jsonObject;
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Updates only this object's configuration; the handler's static setConfig is the one that
        // calls all four objects.
        return setConfigParams(key, value);
    }
}
