/*
 * Configures the login WebView and builds its authorize address: the resolved endpoint plus app
 * key, redirect address and a fixed response_type of code.
 */
package sdk.internal.core.authorize;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.net.ApiEndpoints;

/**
 * The login page's WebView settings and address.
 */
public class AuthorizePage {

    public static void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages always come from the network, never from the WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public static String buildAuthorizeUrl(String appKey, String redirectUri, String state, String loginType,
                                           String phoneNumber, String screenMatch) {
        Uri.Builder builder = Uri.parse(sdk.internal.core.net.HttpTransport.resolve(ApiEndpoints.authorizeUrl)).buildUpon()
                .appendQueryParameter("app_key", appKey)
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("response_type", "code");
        String[][] optional = {{"state", state}, {"login_type", loginType}, {"phone_number", phoneNumber},
                {"screen_match", screenMatch}};
        // Optional pairs are added in this order and only when non-empty; for example state "s1"
        // with every other value null gives ...&response_type=code&state=s1.
        for (String[] p : optional) {
            if (!TextUtils.isEmpty(p[1])) {
                builder.appendQueryParameter(p[0], p[1]);
            }
        }
        return builder.build().toString();
    }
}
