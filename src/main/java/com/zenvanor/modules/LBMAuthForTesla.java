/*
 * Runs an OAuth 2 authorization-code sign-in with PKCE through the Google OAuth client library,
 * driven over the bridge. prepare must be called first, because the other two methods read the
 * flow and redirect URL it sets. sync_authorizedUrl returns the sign-in URL. exchangeAccessToken
 * trades the returned code for tokens on a background thread.
 */
package com.zenvanor.modules;

import com.google.api.client.auth.oauth2.AuthorizationCodeFlow;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;
import com.calvoria.mslict.CommUtils;
import com.zenvanor.bridge.ZenvaNor;
import com.v2.clsdk.AsyncTask;

import java.util.Arrays;

public class LBMAuthForTesla {
    private static LBMAuthForTesla s_instance = null;

    public static LBMAuthForTesla getInstance() {
        if (s_instance == null) {
            s_instance = new LBMAuthForTesla();
        }
        return s_instance;
    }

    /**
     * The client id serves both for client authentication and as the flow's client id.
     */
    private static final String CLIENT_ID = "ownerapi";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private AuthorizationCodeFlow flow = null;
    private String redirectUrl;

    public void prepare(final int cbsn, String teslaTokenServerUrl, String authBaseUrl, String tokenExchangeUrl) {
        // Requests the openid, email and offline_access scopes. enablePKCE has the library add a
        // code challenge to the authorization URL and send its verifier with the token request.
        flow = new AuthorizationCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(),
                new NetHttpTransport(),
                new GsonFactory(),
                new GenericUrl(teslaTokenServerUrl),
                new ClientParametersAuthentication(
                        CLIENT_ID, CLIENT_SECRET),
                CLIENT_ID,
                authBaseUrl)
                .setScopes(Arrays.asList("openid", "email", "offline_access"))
                .enablePKCE()
                .build();
        redirectUrl = tokenExchangeUrl;
    }

    public Object[] sync_authorizedUrl() {
        // Returns a one-element array holding the URL, built with the stored redirect URL and a
        // state value from CommUtils.getRandomString(6).
        return new Object[]{
                flow.newAuthorizationUrl()
                        .setRedirectUri(this.redirectUrl)
                        .setState(CommUtils.getRandomString(6))
                        .build()};
    }

    public void exchangeAccessToken(final int cbsn, final String code) {
        // The network call runs on a pool thread. The callback always reports success. Its first
        // value is true only if a token response came back, and the second value is then that
        // response as JSON; otherwise it is the exception message or "failed".
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String infoStr = "failed";
            boolean result = false;
            try {
                TokenResponse tokenResp = flow.newTokenRequest(code)
                        .setGrantType("authorization_code")
                        .setRedirectUri(redirectUrl)
                        .execute();
                result = tokenResp != null;
                if (result) {
                    Gson gson = new Gson();
                    infoStr = gson.toJson(tokenResp);
                }

            } catch (Exception e) {
                infoStr = e.getMessage();
            } finally {
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{result, infoStr});
            }
        });
    }
}
