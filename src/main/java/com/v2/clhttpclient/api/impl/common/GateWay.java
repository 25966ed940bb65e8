/*
 * Sends check-code, check-code verification, activation mail and supported-country requests to the
 * cloud server. Each signed request puts the configured product_key as client_id and the call's
 * fields into a JSONObject. It then adds a sig computed over the JSON text built so far and passes
 * the text to the inherited requestAsync, which reports through the callback.
 * setCommonServiceParams keeps a separate, lazily created configuration for common service values.
 */
package com.v2.clhttpclient.api.impl.common;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.GetCaptchaResult;
import com.v2.clhttpclient.api.model.SupportMobileCountryResult;
import com.v2.clhttpclient.api.protocol.common.IGateWay;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.LocaleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GateWay extends BaseRequestWrapper implements IGateWay {

    private static final String TAG = "GateWay";
    private final String URL_CLOUD_GET_CHECK_CODE = "/core/v1/checkcode/send";
    private final String URL_CLOUD_VERIFY_CHECK_CODE = "/core/v1/checkcode/verify";
    private final String URL_CLOUD_ACTIVATE_MAIL = "/core/v1/user/activate_mail";
    private final String URL_SUPPORT_MOILE_COUNTRY = "/support/mobile/country";

    public GateWay(IDns dns, BaseConfiguration baseConfiguration) {
        this.mDns = dns;
        this.mConfig = baseConfiguration;
    }

    @Override
    public <T extends SupportMobileCountryResult> void getSupportCountryList(
            CLCallback<T> callback) {
        String path = this.URL_SUPPORT_MOILE_COUNTRY;
        // The country list request has no body; only the server and path are sent.
        requestAsync(mDns.getCloudServer(), path, null, callback);
    }

    @Override
    public <T extends GetCaptchaResult> void getAuthCode(String mobile, int action, int countryCode, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("client_id", mConfig.getValue("product_key"));
            requestData.put("mobile", mobile);
            requestData.put("type", action);
            requestData.put("local", LocaleUtils.getLocale());
            // -1 means no country code: 86 is sent as countryCode, while -1 leaves the field out
            // entirely.
            if (countryCode != -1) {
                requestData.put("countryCode", countryCode);
            }
            // sig is computed over the JSON text at this point, so it covers every field put
            // before it; a field added after this line would not be signed.
            requestData.put("sig", signature(requestData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "getAuthCode error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_GET_CHECK_CODE, requestData.toString(),
                callback);
    }

    @Override
    public <T extends CloudRequestResult> void verifyAuthCode(String mobile, String checkCode, int action, int countryCode, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("client_id", mConfig.getValue("product_key"));
            requestData.put("mobile", mobile);
            requestData.put("type", action);
            // Unlike getAuthCode, verification sends check_code and no locale field.
            requestData.put("check_code", checkCode);
            if (countryCode != -1) {
                requestData.put("countryCode", countryCode);
            }
            requestData.put("sig", signature(requestData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "verifyAuthCode error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_VERIFY_CHECK_CODE,
                requestData.toString(), callback);
    }
    
    @Override
    public <T extends CloudRequestResult> void sendActivateEmail(String email, CLCallback<T> callback) {
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("client_id", mConfig.getValue("product_key"));
            requestData.put("email", email);
            requestData.put("locale", LocaleUtils.getLocale());
            // sig covers client_id, email and locale.
            requestData.put("sig", signature(requestData.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            CLLog.i(TAG, "sendActivateEmail error", e);
        }
        requestAsync(mDns.getCloudServer(), URL_CLOUD_ACTIVATE_MAIL, requestData.toString(), callback);
    }
    
    @Override
    public boolean setConfig(String key, String value) {
        return setConfigParams(key, value);
    }

    @Override
    public boolean setCommonServiceParams(String key, String value) {
        // Locking on this instance makes the null check and creation atomic, so two first calls at
        // once create one configuration and keep both values.
        synchronized (GateWay.this) {
            if (mCommonServiceConfig == null) {
                mCommonServiceConfig = new BaseConfiguration();
                mCommonServiceConfig.setString(key, value);
            } else {
                mCommonServiceConfig.setString(key, value);
            }
        }
        // Returns true in every case.
        return true;
    }
    @Override
    public JSONObject getCommonParams(BaseConfiguration configuration) {
        // Adds no common parameters; returns null.
        return null;
    }
}
