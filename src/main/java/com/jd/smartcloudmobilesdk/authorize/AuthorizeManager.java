/*
 * Drives the authorization-code login: authorize stores the app key, redirect URI and callback on
 * the singleton and opens AuthorizeActivity, which later reports back through onAuthorizeCode or
 * onAuthorizeFailed. onAuthorizeCode posts the code to the token endpoint, closes the page and
 * builds an AuthToken from the reply. The stored callback is taken and cleared before it is
 * called, so each authorize gets at most one answer, and a new authorize replaces the pending
 * callback.
 */
package com.jd.smartcloudmobilesdk.authorize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.net.ApiEndpoints;
import sdk.internal.core.net.HttpTransport;

/**
 * The user's authorization: opens AuthorizeActivity on the cloud's login page; the page's redirect
 * brings a code, which is exchanged here for the AuthToken handed to the callback.
 */
public class AuthorizeManager {
    private static AuthorizeManager instance;
    private AuthTokenCallback callback;
    private String appKey;
    private String redirectUri;

    public static synchronized AuthorizeManager getInstance() {
        if (instance == null) {
            instance = new AuthorizeManager();
        }
        return instance;
    }

    /**
     * The fields set here are read later by onAuthorizeCode, so this must run before the page
     * reports a code; FLAG_ACTIVITY_NEW_TASK lets the page start from the SDK's context, which
     * need not be an Activity.
     */
    public void authorize(String appKey, String redirectUri, String state, AuthTokenCallback callback) {
        this.appKey = appKey;
        this.redirectUri = redirectUri;
        this.callback = callback;
        Context context = JDSmartSDK.getInstance().getContext();
        Intent intent = new Intent(context, AuthorizeActivity.class);
        intent.putExtra("appKey", appKey);
        intent.putExtra("redirectUri", redirectUri);
        intent.putExtra("state", state);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void registerAccessToken(String accessToken) {
        AppManager.getInstance().setAccessToken(accessToken);
    }

    /**
     * The redirect carried a code: trade it for the token, then close the page.
     */
    public void onAuthorizeCode(final Activity activity, String code) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_key", appKey);
        params.put("code", code);
        params.put("redirect_uri", redirectUri);
        HttpTransport.requestPost(false, ApiEndpoints.tokenUrl, null, HttpTransport.toQueryString(params),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The page is closed on both outcomes, before the reply is inspected.
                        activity.finish();
                        JSONObject result = null;
                        try {
                            result = CommonUtil.isSuccess(response) ? new JSONObject(response).optJSONObject("result") : null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A reply that is not a success, has no result object, fails to parse or
                        // lacks access_token ends as a failure carrying the raw response.
                        if (result == null || result.optString("access_token").isEmpty()) {
                            answerFailure(response);
                            return;
                        }
                        AuthToken token = new AuthToken();
                        token.accessToken = result.optString("access_token");
                        token.time = result.optString("time");
                        token.expiresIn = result.optString("expires_in");
                        // Taken and cleared first, so a late second answer finds no callback.
                        AuthTokenCallback cb = callback;
                        callback = null;
                        if (cb != null) {
                            cb.onSuccess(token);
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        activity.finish();
                        answerFailure(response);
                    }
                });
    }

    /**
     * The user left the page, or the redirect carried no code.
     */
    public void onAuthorizeFailed(Activity activity, String msg) {
        activity.finish();
        answerFailure(msg);
    }

    private void answerFailure(String msg) {
        AuthTokenCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onFailure(msg);
        }
    }
}
