/*
 * Handles login and registration against the cloud server. Both login variants build a signed
 * body, send it with requestAsync and wrap the caller's callback. A non-null response is
 * serialized back to JSON and parsed as CloudLoginResult, so processLoginResult can store the
 * token and refill the account info. It is then parsed again into the type the caller's callback
 * declares. register passes the caller's callback through unchanged, and setAccountParams keeps
 * key-value pairs in mAccountConfig.
 */
package com.v2.clhttpclient.api.impl.account;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.CloudRegisterResult;
import com.v2.clhttpclient.api.protocol.account.ISession;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.LocaleUtils;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class Session extends BaseRequestWrapper implements ISession {
    private static final String TAG = Session.class.getSimpleName();

    private final String URL_CLOUD_LOGIN_WITH_PASSWORD;
    private final String URL_CLOUD_LOGIN_WITH_TOKEN;
    private final String URL_CLOUD_REGISTER;

    public Session(IDns dns, BaseConfiguration config) {
        URL_CLOUD_LOGIN_WITH_PASSWORD = "/core/v1/auth/login";
        URL_CLOUD_LOGIN_WITH_TOKEN = "/oauth/accessToken";
        URL_CLOUD_REGISTER = "/core/v1/auth/register";
        mDns = dns;
        mConfig = config;
    }


    // stores the token and account info after a successful login
    private void processLoginResult(CloudLoginResult result, String userName, String password, String token) {
        // A null result or any code other than 0 changes nothing. On code 0 an explicit token wins
        // over the result's: password login passes "", so result.getToken() is stored, while token
        // login passes fbToken, so that is stored.
        if (result != null) {
            CLLog.d(TAG, String.format("loginT account=[%s], result code=[%s], error=[%s]",
                    userName, result.getCode(), result.getError()));
            if (0 == result.getCode()) {
                // This is the object's own setConfig, so only Session's configuration is written,
                // not that of the other three objects.
                setConfig("token", TextUtils.isEmpty(token) ? result.getToken() : token);
                setConfig("unified_id", result.getUnifiedId());
                // logoutCloud runs before the account info is refilled. With an empty userName, as
                // in token login, parse gets the result's mobile as the name.
                CloudManager.getInstance().logoutCloud();
                AccountInfo info = CloudManager.getInstance().getAccountInfo();
                info.parse(result, TextUtils.isEmpty(userName) ? result.getMobile() : userName, password);
                if (!TextUtils.isEmpty(token)) {
                    info.setToken(token);
                }
            }
        }
    }

    @Override
    public <T extends CloudLoginResult> void login(String userName, String password, int loginType, int countryCode, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            // device_uuid fills both device_id and device_name.
            jsonObject.put("device_id", mConfig.getValue("device_uuid"));
            jsonObject.put("device_name", mConfig.getValue("device_uuid"));
            jsonObject.put("email", userName);
            jsonObject.put("password", password);
            // A negative loginType omits login_type, and a countryCode of -1 omits countryCode.
            if (loginType >= 0) {
                jsonObject.put("login_type", loginType);
            }
            if (countryCode != -1) {
                jsonObject.put("countryCode", countryCode);
            }
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "loginWithPassword Param error", e);
        }
        // A wrapper replaces the caller's callback because the response has to be stored before
        // the caller sees it; its Object type lets the raw result be re-parsed.
        requestAsync(mDns.getCloudServer(), URL_CLOUD_LOGIN_WITH_PASSWORD, jsonObject.toString(), new CLCallback<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object result) {
                // A null response skips processLoginResult, so nothing is stored, and the caller
                // receives null.
                if (result == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    // Going through JSON lets one response be parsed twice: as CloudLoginResult
                    // for storage, then into the caller's type.
                    String res = GsonUtils.toJson(result);
                    CloudLoginResult loginResult = GsonUtils.gsonToModel(res, CloudLoginResult.class);
                    processLoginResult(loginResult, userName, password, "");
                    // The callback's class must list a parameterized CLCallback as its first
                    // interface with a concrete class argument, as an anonymous new
                    // CLCallback<CloudLoginResult>() does; a lambda's class makes the casts below
                    // throw.
                    if (callback != null) {
                        // parse into the result type declared by the caller's callback
                        Class<?> resultClass = (Class<?>) ((ParameterizedType) callback.getClass()
                                .getGenericInterfaces()[0]).getActualTypeArguments()[0];
                        T objRet = (T) GsonUtils.gsonToModel(res, resultClass);
                        callback.onResponse(objRet);
                    }
                }
            }
        });
    }

    @Override
    public <T extends CloudLoginResult> void login(String fbToken, String tranToken, CLCallback<T> callback) {
        // Sends the external token as access_token together with the device id and current locale,
        // with no password.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("access_token", fbToken);
            jsonObject.put("device_id", mConfig.getValue("device_uuid"));
            jsonObject.put("loc", LocaleUtils.getLocale());
            // tranToken is optional; null or empty leaves hemu_token out.
            if (!TextUtils.isEmpty(tranToken)) {
                jsonObject.put("hemu_token", tranToken);
            }
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "loginWithToken error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_LOGIN_WITH_TOKEN, jsonObject.toString(), new CLCallback<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Object result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                } else {
                    String res = GsonUtils.toJson(result);
                    CloudLoginResult loginResult = GsonUtils.gsonToModel(res, CloudLoginResult.class);
                    // The empty name and password make processLoginResult take the mobile from the
                    // result and store fbToken as the token.
                    processLoginResult(loginResult, "", "", fbToken);
                    if (callback != null) {
                        // parse into the result type declared by the caller's callback
                        Class<?> resultClass = (Class<?>) ((ParameterizedType) callback.getClass()
                                .getGenericInterfaces()[0]).getActualTypeArguments()[0];
                        T objRet = (T) GsonUtils.gsonToModel(res, resultClass);
                        callback.onResponse(objRet);
                    }
                }
            }
        });
    }


    @Override
    public <T extends CloudRegisterResult> void register(String user, String password, String verifyCode, int personTag, int countryCode, CLCallback<T> callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_id", mConfig.getValue("product_key"));
            jsonObject.put("device_id", mConfig.getValue("device_uuid"));
            // A null or empty verifyCode selects the email form, with direct_activate "false" and
            // is_send_email "1". Any other code selects the mobile form, sends the code as
            // check_code and reverses both flags, which are strings.
            if (TextUtils.isEmpty(verifyCode)) { // pass email
                jsonObject.put("email", user);
                jsonObject.put("direct_activate", "false");
                jsonObject.put("is_send_email", "1");
            } else {
                jsonObject.put("mobile", user); // pass mobile phone number
                jsonObject.put("check_code", verifyCode);
                jsonObject.put("direct_activate", "true");
                jsonObject.put("is_send_email", "0");
            }
            // A null name, or one shorter than 2 or longer than 254 characters, is sent as
            // "Undefined": "a" becomes "Undefined", while a 10-character address is sent as is.
            jsonObject.put("username", user == null || user.length() < 2 || user.length() > 254 ? "Undefined" : user);
            jsonObject.put("password", password);
            jsonObject.put("locale", LocaleUtils.getLocale());
            jsonObject.put("person_tag", personTag);
            if (countryCode != -1) {
                jsonObject.put("countryCode", countryCode);
            }
            String sign = signature(jsonObject.toString());
            jsonObject.put("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "registerNotice error", e);
        }
        // Unlike login, the caller's callback goes straight through, so nothing is stored when
        // registration succeeds.
        requestAsync(mDns.getCloudServer(), URL_CLOUD_REGISTER, jsonObject.toString(), callback);
    }


    @Override
    public boolean setAccountParams(String key, String value) {
        // Locking on this object keeps two concurrent first calls from each creating a
        // configuration and losing a value; the method always returns true.
        synchronized (this) {
            if (mAccountConfig == null) {
                mAccountConfig = new BaseConfiguration();
                mAccountConfig.setString(key, value);
            } else {
                mAccountConfig.setString(key, value);
            }
            return true;
        }
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        // Returns null, not an empty object; the requests in this class build their bodies without
        // it.
        return null;
    }

}
