/*
 * Creates and removes chart web views inside the inherited content view, identifying each one by a
 * generated tag that is handed back to the caller as its key. createChart builds the view on the
 * UI thread; setOptions and sync_onViewDestroy later find the view again by that tag. Each view
 * change is posted to the activity's UI thread, and the reply to the caller is sent from inside
 * the posted task, so it arrives only after that work has run.
 */
package com.zenvanor.modules;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zenvanor.bridge.ZenvaNor;

public class LBMECharts extends LBMBaseView {

    static LBMECharts s_instance;

    public static LBMECharts getInstance() {
        if (s_instance == null) {
            s_instance = new LBMECharts();
        }
        return s_instance;
    }

    /**
     * Holds the most recently created chart view and is overwritten by each createChart;
     * setOptions and destroy look views up by tag and do not use this field.
     */
    EChartWebView webview;

    public void createChart(int cbsn, String defaultColor) {

        // create a new view
        String viewKey = String.format("custview_%d", _viewIdx ++);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                EChartWebView webview = new EChartWebView(_cocos2dxActivity);
                webview.setTag(viewKey);
                // A color string that cannot be parsed leaves the default background; the
                // exception is printed and creation continues.
                try {
                    webview.setBackgroundColor(Color.parseColor(defaultColor));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                webview.setLayoutParams(layoutParams);

                LBMECharts.this.webview = webview;

                _contentView.addView(webview);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };

        _cocos2dxActivity.runOnUiThread(task);

    }

    public void setOptions(int cbsn, String viewKey, String options) {

        EChartWebView webview = (EChartWebView)_contentView.findViewWithTag(viewKey);
        // A key with no matching view still reports success, but with a null result instead of the
        // key.
        if (webview == null) {
            ZenvaNor.ReturnCallerSuccess(cbsn, null);
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                webview.setOptions(options);
                ZenvaNor.ReturnCallerSuccess(cbsn, new Object[]{viewKey});
            }
        };

        _cocos2dxActivity.runOnUiThread(task);
    }

    @Override
    public void sync_onViewDestroy(String key) {

        // Tears the web view down and detaches it on the UI thread before calling destroy. The
        // finally block runs the base cleanup for the key even when the view is missing or
        // teardown throws.
        _cocos2dxActivity.runOnUiThread(() -> {

                EChartWebView webview = (EChartWebView) _contentView.findViewWithTag(key);
                try {
                    if (webview != null) {
                        // 停止webview的各种操作
                        webview.loadUrl("about:blank");
                        webview.clearHistory();
                        webview.clearView();
                        webview.removeAllViews();

                        // 检查父视图并移除
                        ViewParent parent = webview.getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(webview);
                        }

                        // 销毁
                        webview.destroy();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    super.sync_onViewDestroy(key);
                }

        });
    }

}
