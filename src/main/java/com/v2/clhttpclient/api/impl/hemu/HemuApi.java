/*
 * Sends phone-number login requests to the CAS server and a signed message post to the purchase
 * server. Each login method builds a body from the configured product key and device id plus the
 * caller's token and passid. It signs the JSON text into sig and posts it with requestAsync
 * through a wrapping callback. That wrapper parses the raw result as CloudLoginResult, records a
 * successful login in the configuration and the shared account info, then parses the same JSON
 * again into the caller's declared result type. postToHemu builds on getCommonParams, whose token
 * can be replaced by one stored through setHemuApiParams.
 */
package com.v2.clhttpclient.api.impl.hemu;

import android.os.Build;
import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.PostToHemuResult;
import com.v2.clhttpclient.api.protocol.hemu.IHemuApi;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.common.CLLog;

import java.lang.reflect.ParameterizedType;

import org.json.JSONException;
import org.json.JSONObject;

public class HemuApi extends BaseRequestWrapper implements IHemuApi {

    private static final String TAG = "HemuApi";

    private static final String CAS_ANDIDLOGON_HEMU_V1_PATH = "/oauth/v2/auth/andIdLogOnByHeMu";
    private static final String CAS_ANDIDLOGON_HEMU_V2_PATH = "/oauth/v2/auth/andIdLogOnByHeMuV2";

    private static final String URL_POST_TO_HEMU = "/lecam/sigV3/andmu/postToHemu";

    public static IHemuApi createRequest(IDns dns, BaseConfiguration config){
        return new HemuApi(dns, config);
    }

    /**
     * Private, so instances come only from createRequest, which hands them out as IHemuApi.
     */
    private HemuApi(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    @Override
    public <T extends CloudLoginResult> void andIdLogOnByHemuV1(String token, String passId, CLCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", mConfig.getValue("product_key"));
            params.put("device_id", mConfig.getValue("device_uuid"));
            // putOpt ignores null values, so a null token or passId leaves the key out instead of
            // throwing.
            params.putOpt("and_id_token", token);//安谷返回：登录凭证 token
            params.putOpt("pass_id", passId);//安谷返回：passid
            params.putOpt("login_type", "5");//登录类型：安谷登录固定为5
            params.putOpt("mobile", Build.MODEL);//手机机型
            // sig is computed over the JSON text of every field added so far, so it must be added
            // last; a field put after it would not be covered by the signature.
            params.put("sig", signature(params.toString()));
        } catch (JSONException e) {
            // On a JSONException the request is still sent, possibly without sig.
            e.printStackTrace();
            CLLog.e(TAG, "andIdLogonByHemuV2 param error", e);
        }

        requestAsync(mDns.getCasServer(), CAS_ANDIDLOGON_HEMU_V1_PATH, params.toString(), new CLCallback<Object>() {
            @Override
            public void onResponse(Object result) {
                // A null result goes straight to the caller without touching login state.
                if (result == null) {
                    if (null != callback) {
                        callback.onResponse(null);
                    }

                    return;
                }

                // The result arrives as an untyped Object; converting it to JSON lets it be parsed
                // once as the base type for bookkeeping and once as the caller's subtype.
                String json = GsonUtils.toJson(result);
                CloudLoginResult resultWithEmptyEntity = GsonUtils.gsonToModel(json, CloudLoginResult.class);
                // Passing empty account, passId and token makes processLoginResult take the token
                // from the response and the account from its mobile field.
                processLoginResult(resultWithEmptyEntity, "", "", "");

                if (null == callback) { return; }
                // parse again into the result type declared by the caller's callback
                ParameterizedType parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                Class type = (Class) parameterizedType.getActualTypeArguments()[0];
                T t = (T) GsonUtils.gsonToModel(json, type);
                if (null != callback) {
                    callback.onResponse(t);
                }
            }
        });
    }

    @Override
    public <T extends CloudLoginResult> void andIdLogOnByHemuV2(String token, String passId, CLCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("client_id", mConfig.getValue("product_key"));
            params.put("device_id", mConfig.getValue("device_uuid"));
            params.putOpt("and_id_token", token);//安谷返回：登录凭证 token
            // Unlike V1, pass_id is left out when empty and no handset model is sent.
            if (!TextUtils.isEmpty(passId)) {
                params.putOpt("pass_id", passId);//安谷返回：passid
            }
            params.putOpt("login_type", "5");//登录类型：安谷登录固定为5
            params.put("sig", signature(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.e(TAG, "andIdLogonByHemuV2 param error", e);
        }

        requestAsync(mDns.getCasServer(), CAS_ANDIDLOGON_HEMU_V2_PATH, params.toString(), new CLCallback<Object>() {
            @Override
            public void onResponse(Object result) {
                if (result == null) {
                    if (null != callback) {
                        callback.onResponse(null);
                    }

                    return;
                }

                String json = GsonUtils.toJson(result);
                CloudLoginResult resultWithEmptyEntity = GsonUtils.gsonToModel(json, CloudLoginResult.class);
                processLoginResult(resultWithEmptyEntity, "", "", "");
                // Only V2 does this, and it stores the result even when the login code is
                // non-zero.
                CloudManager.getInstance().mLoginAndPassportResult = resultWithEmptyEntity; //把安谷的数据覆盖我们的

                if (null == callback) { return; }
                // parse again into the result type declared by the caller's callback
                ParameterizedType parameterizedType = (ParameterizedType) callback.getClass().getGenericInterfaces()[0];
                Class type = (Class) parameterizedType.getActualTypeArguments()[0];
                T t = (T) GsonUtils.gsonToModel(json, type);
                if (null != callback) {
                    callback.onResponse(t);
                }
            }
        });
    }

    @Override
    public <T extends PostToHemuResult> void postToHemu(String msgType, String data, CLCallback<T> callback) {
        JSONObject params = getCommonParams(mConfig);
        try {
            params.put("msgType", msgType);
            params.put("data", data);
            // signature is computed over accessKey, token, msgType and data, so it must be the
            // last field put.
            params.put("signature", signatureWithMD5(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestAsync(mDns.getPurchaseServer(), URL_POST_TO_HEMU, params.toString(), callback);
    }

    @Override
    public boolean setHemuApiParams(String key, String value) {
        // Same lazy creation under the instance lock as elsewhere; always returns true.
        synchronized (this) {
            if(mHemuApiConfig == null) {
                mHemuApiConfig = new BaseConfiguration();
                mHemuApiConfig.setString(key,value);
            }else{
                mHemuApiConfig.setString(key,value);
            }
            return true;
        }
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        JSONObject json = new JSONObject();
        if(config != null){
            try {
                // accessKey always comes from the passed configuration; only the token can be
                // replaced by a non-empty value from mHemuApiConfig.
                json.put("accessKey", config.getValue("product_key"));
                json.put("token", config.getValue("token"));
                // a token set through setHemuApiParams takes precedence
                if(mHemuApiConfig != null){
                    String token = (String) mHemuApiConfig.getValue("token");
                    if(!TextUtils.isEmpty(token)){
                        json.put("token", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CLLog.i(TAG, "getCommonParams error", e);
            }
        }
        return json;
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    /**
     * Does nothing for a null result or a non-zero code. On code 0 it saves token and unified_id
     * with setConfig, which later requests read. It then fills the CloudManager account info,
     * using the response's mobile when account is empty.
     */
    private void processLoginResult(CloudLoginResult resultWithEmptyEntity, String account, String passId,
            String token) {
        if (resultWithEmptyEntity != null) {
            String msg = String
                    .format("loginT account=[%s], result code=[%s], error=[%s]", account,
                            resultWithEmptyEntity.getCode(), resultWithEmptyEntity.getError());
            CLLog.d(TAG, msg);
            if (resultWithEmptyEntity.getCode() == 0) {
                // With the empty token passed by both login methods, the token saved is the one in
                // the response.
                setConfig("token", TextUtils.isEmpty(token) ? resultWithEmptyEntity.getToken() : token);
                setConfig("unified_id", resultWithEmptyEntity.getUnifiedId());

                AccountInfo account_info = CloudManager.getInstance().getAccountInfo();
                account_info.parse(resultWithEmptyEntity,
                        TextUtils.isEmpty(account) ? resultWithEmptyEntity.getMobile() : account, passId);
                // With the empty token both callers pass, setToken is skipped and the account info
                // keeps what parse set.
                if (!TextUtils.isEmpty(token)) {
                    account_info.setToken(token);
                }
            }
        }
    }
}
