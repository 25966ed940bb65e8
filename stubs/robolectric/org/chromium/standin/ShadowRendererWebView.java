/*
 * Stand-in for the system WebView's renderer (Chromium), which Robolectric does not run: a shadow of
 * android.webkit.WebView over Robolectric's own that prints each URL a WebView is given, the asset
 * page and then the "javascript:" calls the app sends it, as "webview EChartWebView[custview_1] <- url",
 * finishes loading a page (onPageStarted, onPageFinished) and lays the view out again when its layout
 * params change, taking the frame it is given, as the real one does. It runs no JavaScript.
 */
package org.chromium.standin;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(WebView.class)
public class ShadowRendererWebView extends ShadowWebView {
    @RealObject
    WebView view;

    /** Robolectric's WebView keeps new layout params without laying the view out again; the real one does. */
    @Implementation
    @Override
    protected void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        view.requestLayout();
    }

    /** The renderer takes the frame the layout gives the view, as View does. */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        System.out.println("webview " + view.getClass().getSimpleName() + "[" + view.getTag() + "] <- " + url);
        if (url.startsWith("javascript:")) {
            performNoPageLoadClientCallbacks();
        } else {
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }
}
