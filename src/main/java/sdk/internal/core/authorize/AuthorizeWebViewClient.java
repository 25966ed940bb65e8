package sdk.internal.core.authorize;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.smartcloudmobilesdk.authorize.AuthorizeActivity;
import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager;

/**
 * Watches the login page: a navigation to the redirect address ends the page with its code (or
 * its error); every other address loads in the page.
 */
public class AuthorizeWebViewClient extends WebViewClient {
    private final AuthorizeActivity activity;

    public AuthorizeWebViewClient(AuthorizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(activity.redirectUri) || url == null || !url.startsWith(activity.redirectUri)) {
            return false;
        }
        String code = Uri.parse(url).getQueryParameter("code");
        if (TextUtils.isEmpty(code)) {
            AuthorizeManager.getInstance().onAuthorizeFailed(activity, url);
        } else {
            AuthorizeManager.getInstance().onAuthorizeCode(activity, code);
        }
        return true;
    }
}
