/*
 * WebView that shows a bundled ECharts page and feeds it chart options as JSON text. Construction
 * applies the settings and starts loading the asset page. setOptions later passes a JSON string to
 * the page's setChartJSONString function through a javascript: URL.
 */
package com.zenvanor.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;

/**
 * EChartWebView - ECharts图表专用WebView
 * 
 * 该类继承自WebView，用于在Android应用中嵌入HTML5格式的ECharts图表。
 * 支持加载本地assets中的echarts页面。
 * 
 * 特性：
 * - 自动加载本地echarts文件夹中的HTML内容
 * - 禁用缩放功能，适合图表展示
 * - 提供完整的WebView配置
 */
public class EChartWebView extends WebView {
    
    public static final String TAG = "EChartWebView";
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public EChartWebView(Context context) {
        this(context, null);
    }
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性集
     */
    public EChartWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 样式属性
     */
    public EChartWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Settings are applied before the load starts, so JavaScript is already on for the page's
        // scripts and for the later javascript: calls.
        super(context, attrs, defStyleAttr);
        initialize();
        loadUrl();
    }
    
    /**
     * 初始化WebView设置
     */
    private void initialize() {
        // 启用JavaScript
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // 禁用缩放功能
        getSettings().setSupportZoom(false);
        getSettings().setDisplayZoomControls(false);
        
        // 禁用缓存
        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    private void loadUrl() {
        loadUrl("file:///android_asset/echarts/echarts.html");
    }
    
    /// 设置JSON字串，生成图表
    /// @param json ECharts options JSON string
    public void setOptions(String json) {
        // post moves the work onto the view's UI thread, so setOptions may be called from another
        // thread.
        post(() -> {
            try {
                Gson gson = new Gson();
                // Parsing only checks the input. Malformed JSON throws and is printed by the
                // catch, while null or empty input yields null and nothing is sent. The caller's
                // own string, not a re-serialised form, goes to the page.
                Object options = gson.fromJson(json, Object.class);
                if (options != null) {
                    // 转义后放入JS单引号字符串
                    String escapedJson = json.replace("\\", "\\\\")
                                             .replace("'", "\\'")
                                             .replace("\n", "\\n")
                                             .replace("\r", "\\r");
                    // Backslashes are doubled before quotes are escaped, so an escape inside a
                    // JSON value such as a\"b survives, and the JS literal decodes back to the
                    // exact JSON text.
                    loadUrl("javascript:setChartJSONString('" + escapedJson + "');");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
