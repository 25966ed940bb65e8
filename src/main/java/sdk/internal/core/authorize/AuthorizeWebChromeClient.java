/*
 * Copies each title the login page reports into the hosting activity's title, every time the
 * page's title changes.
 */
package sdk.internal.core.authorize;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Gives the activity the login page's title.
 */
public class AuthorizeWebChromeClient extends WebChromeClient {
    private final Activity activity;

    public AuthorizeWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.setTitle(title);
    }
}
