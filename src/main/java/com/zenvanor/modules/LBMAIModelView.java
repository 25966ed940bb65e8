/*
 * Bridge module that creates chat web views over the game screen and forwards chat commands to
 * them. Calls arrive through ZenvaNor.callFunction on the single instance from getInstance, with
 * the callback number as the first argument. createView tags each new view with a key, and the
 * caller passes that key back to the other methods. Those methods find the view by its tag inside
 * the inherited _contentView, run the change on the UI thread, and report through
 * ZenvaNor.ReturnCallerSuccess.
 */
package com.zenvanor.modules;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.calvoria.mslict.R;
import com.zenvanor.bridge.ZenvaNor;

public class LBMAIModelView extends LBMBaseView {
    static LBMAIModelView s_instance;
    /**
     * ZenvaNor.callFunction requires this static getInstance and calls it to get the object it
     * invokes methods on.
     */
    public static LBMAIModelView getInstance() {
        if (s_instance == null) {
            s_instance = new LBMAIModelView();
        }
        return s_instance;
    }

    AIModelWebView webview;

    public void createView(final int cbsn, final String backgroundColor) {
        // Keys come from the inherited _viewIdx counter, which is incremented on every call, e.g.
        // "aimodelview_0" and then "aimodelview_1".
        final String viewKey = String.format("aimodelview_%d", _viewIdx++);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AIModelWebView newView = new AIModelWebView(_cocos2dxActivity);
                newView.setTag(viewKey);
                // A string that parseColor rejects leaves the default background in place.
                try {
                    newView.setBackgroundColor(Color.parseColor(backgroundColor));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // MATCH_PARENT on both axes makes the view cover the whole content view.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                newView.setLayoutParams(params);

                // Only the most recently created view is held here.
                webview = newView;

                // The view is added and the welcome text set in this one UI-thread task, so both
                // are done before the page-finished callback that shows the welcome text can run
                // on that thread.
                _contentView.addView(newView);
                
                // 设置welcome消息
                newView.setWelcomeMessageContent(_cocos2dxActivity.getString(R.string.ai_welcome_message));
                
                // The key is the single result, and the caller must pass it to the other methods.
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };
        _cocos2dxActivity.runOnUiThread(task);
    }

    /**
     * 设置AI loading状态
     *
     * @param cbsn 回调序号
     * @param viewKey view key
     * @param isLoading 是否显示loading
     */
    public void showAILoading(final int cbsn, final String viewKey, final boolean isLoading) {
        // The lookup runs on the calling thread. An unknown key still reports success, but with no
        // values instead of the key.
        final AIModelWebView view = (AIModelWebView) _contentView.findViewWithTag(viewKey);
        if (view == null) {
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // AIModelWebView posts the JavaScript call again, so the page may update after
                // this success callback has been sent.
                view.showAILoading(isLoading);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };
        _cocos2dxActivity.runOnUiThread(task);
    }

    /**
     * 设置AI loading提示文本
     *
     * @param cbsn 回调序号
     * @param viewKey view key
     * @param text 要显示的文本内容
     */
    public void setAILoadingText(final int cbsn, final String viewKey, final String text) {
        // Same lookup and empty-result rule as showAILoading.
        final AIModelWebView view = (AIModelWebView) _contentView.findViewWithTag(viewKey);
        if (view == null) {
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                view.setAILoadingText(text);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };
        _cocos2dxActivity.runOnUiThread(task);
    }

    /**
     * 添加用户消息
     *
     * @param cbsn 回调序号
     * @param viewKey view key
     * @param message 消息内容
     */
    public void addUserMessage(final int cbsn, final String viewKey, final String message) {
        // Same lookup and empty-result rule as showAILoading.
        final AIModelWebView view = (AIModelWebView) _contentView.findViewWithTag(viewKey);
        if (view == null) {
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                view.addUserMessage(message);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };
        _cocos2dxActivity.runOnUiThread(task);
    }

    /**
     * 添加AI消息
     *
     * @param cbsn 回调序号
     * @param viewKey view key
     * @param message 消息内容
     */
    public void addAIMessage(final int cbsn, final String viewKey, final String message) {
        // Same lookup and empty-result rule as showAILoading.
        final AIModelWebView view = (AIModelWebView) _contentView.findViewWithTag(viewKey);
        if (view == null) {
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                view.addAIMessage(message);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };
        _cocos2dxActivity.runOnUiThread(task);
    }

    @Override
    public void sync_onViewDestroy(String viewKey) {
        // Teardown runs on the UI thread. The local lookup by tag hides the webview field.
        _cocos2dxActivity.runOnUiThread(() -> {
            AIModelWebView webview = (AIModelWebView) _contentView.findViewWithTag(viewKey);
            try {
                if (webview != null) {
                    // The page is blanked and the view removed from its parent before destroy(),
                    // since a WebView must leave the view hierarchy before it is destroyed.
                    webview.loadUrl("about:blank");
                    webview.clearHistory();
                    webview.clearView();
                    webview.removeAllViews();

                    ViewParent parent = webview.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(webview);
                    }

                    webview.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The base-class teardown runs in finally, so it happens even when no view has
                // this key or a step above throws.
                LBMAIModelView.super.sync_onViewDestroy(viewKey);
            }
        });
    }
}
