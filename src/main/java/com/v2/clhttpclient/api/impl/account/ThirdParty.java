/*
 * Sends a Facebook-style third-party login request. loginWithFBT builds a JSON body from the open
 * id, the password argument (sent as token) and the configured device_uuid. It then hands the text
 * to the inherited requestAsync, aimed at the CAS server and the fixed login path. The request
 * reads mDns and mConfig, which the constructor fills.
 */
package com.v2.clhttpclient.api.impl.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.protocol.account.IThirdParty;
import com.v2.clsdk.common.CLLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登陆接口Wrapper
 * 
 */
public class ThirdParty extends BaseRequestWrapper implements IThirdParty {
    private final static String TAG = "Session";
    private final static String CAS_FB_LOGIN_PATH = "/oauth/v2/auth/fbmqLogin"; // FB登录
    
    public ThirdParty(IDns dns, BaseConfiguration config) {
        this.mDns = dns;
        this.mConfig = config;
    }

    
    @Override
    public <T extends CloudLoginResult> void loginWithFBT(String openId, String password,
            CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("open_id", openId);
            requestData.put("token", password);
            requestData.put("device_id", mConfig.getValue("device_uuid"));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "loginWithPassword param error", e);
        }
        requestAsync(mDns.getCasServer(), CAS_FB_LOGIN_PATH, requestData.toString(), callback);
    }

    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }


    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        // Adds no common parameters; returns null.
        return null;
    }
}
