/*
 * Shows an authorization web page inside a layout built in code: a white title bar with a centred
 * title and a left-hand cancel button, a 1-pixel divider, then a WebView filling the rest.
 * onCreate copies the request values from the launching Intent into public fields. It then hands
 * the WebView to AuthorizePage for its settings and to the Authorize client classes for callbacks,
 * and loads the URL that AuthorizePage builds from those fields. Back presses step through the
 * WebView history before leaving the screen, and onDestroy tears the WebView down.
 */
package com.jd.smartcloudmobilesdk.authorize;

import sdk.internal.core.authorize.AuthorizeWebChromeClient;
import sdk.internal.core.authorize.AuthorizeWebViewClient;
import sdk.internal.core.authorize.AuthorizePage;
import sdk.internal.core.authorize.CancelClickListener;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AuthorizeActivity extends Activity {

    /**
     * Filled from Intent extras in onCreate; a missing extra or a null Intent leaves the field
     * null when the URL is built.
     */
    public String appKey;
    public String redirectUri;
    public String state;
    public String loginType;
    public String phoneNumber;
    public String screenMatch;


    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setBackgroundColor(0xFFEDF0F2);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout title = new RelativeLayout(this);
        title.setBackgroundColor(Color.WHITE);
        // Converts 56dp to pixels with rounding: at density 3.0, 56 * 3 + 0.5 = 168.5, which the
        // int cast truncates to 168 px.
        title.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) ((56 * getResources().getDisplayMetrics().density) + 0.5f)));
        TextView textView = new TextView(this);
        textView.setText("用户授权");
        textView.setTextSize(18);
        textView.setTextColor(0xFF4A4A4A);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        title.addView(textView, textLayoutParams);
        TextView cancel = new TextView(this);
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(0xFF4A4A4A);
        // The same dp-to-pixel rounding gives 16dp of padding on every side, enlarging the cancel
        // touch area; at density 2.0 that is 32 px.
        int pxBack = (int) ((16 * getResources().getDisplayMetrics().density) + 0.5f);
        cancel.setPadding(pxBack, pxBack, pxBack, pxBack);
        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        title.addView(cancel, cancelLayoutParams);
        cancel.setOnClickListener(new CancelClickListener(this));
        View line = new View(this);
        line.setBackgroundColor(0xFFD5D5D5);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        line.setLayoutParams(lineParams);
        webView = new WebView(this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mLinearLayout.addView(title);
        mLinearLayout.addView(line);
        mLinearLayout.addView(webView);
        setContentView(mLinearLayout);

        Intent intent = getIntent();
        if (intent != null) {
            appKey = intent.getStringExtra("appKey");
            redirectUri = intent.getStringExtra("redirectUri");
            state = intent.getStringExtra("state");
            loginType = intent.getStringExtra("loginType");
            phoneNumber = intent.getStringExtra("phoneNumber");
            screenMatch = intent.getStringExtra("screenMatch");
        }
        // Settings and both clients are attached before loadUrl runs, so the first page load
        // already uses them.
        if (webView != null) {
            AuthorizePage.initWebSettings(webView);
            webView.setWebViewClient(new AuthorizeWebViewClient(this));
            webView.setWebChromeClient(new AuthorizeWebChromeClient(this));
        }
        loadUrl(AuthorizePage.buildAuthorizeUrl(appKey, redirectUri, state, loginType, phoneNumber, screenMatch));
    }


    public final void loadUrl(String url) {
        // A null or empty URL from buildAuthorizeUrl leaves the WebView blank instead of being
        // passed to loadUrl.
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
        String message = "loadUrl url = " + url;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView history, so the activity finishes only when the
        // page has no earlier entry.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (null != webView) {
            // The WebView is detached from its parent and stripped of child views before destroy()
            // is called, and all of this happens before super.onDestroy().
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
