package com.zenvanor.modules;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * AIModelWebView - AI模型聊天WebView
 * 
 * 该类继承自WebView，用于在Android应用中嵌入HTML5格式的AI模型聊天界面。
 * 支持加载本地assets中的ai_models/main.html，并提供与页面的JavaScript交互功能。
 * 
 * 特性：
 * - 自动加载本地AI模型HTML内容
 * - 禁用缩放功能，适合聊天界面
 * - 启用JavaScript支持
 * - 提供AI loading状态控制
 * - 提供AI loading文本设置
 * - 支持添加用户消息和AI消息
 * - 提供完整的WebView配置
 */
public class AIModelWebView extends WebView {
    
    public static final String TAG = "AIModelWebView";
    
    // Welcome消息状态管理
    private boolean welcomeMessageAdded = false;
    /**
     * Shown once as an AI message on the first page finish that finds it non-null, until
     * resetWelcomeMessage.
     */
    private String welcomeMessageContent = null;
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     */
    public AIModelWebView(Context context) {
        this(context, null);
    }
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性集
     */
    public AIModelWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * 构造函数
     * 
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 样式属性
     */
    public AIModelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Settings and the WebViewClient must be in place before the first load, or JavaScript and
        // the onPageFinished hook would miss that page.
        initialize();
        loadUrl();
    }
    
    /**
     * 初始化WebView设置
     */
    private void initialize() {
        // 设置WebView基本属性
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportZoom(false);
        getSettings().setDisplayZoomControls(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true); // 启用本地存储
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        
        // 设置WebViewClient
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire for later loads too, including the "javascript:" calls
                // below. The welcome flag keeps the message from repeating.
                super.onPageFinished(view, url);
                
                // 在页面加载完成后添加welcome消息（如果需要）
                addWelcomeMessageIfNeeded();
            }
        });
        
        // 调试模式
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }
    
    /**
     * 加载HTML页面
     */
    private void loadUrl() {
        String htmlUrl = "file:///android_asset/ai_models/main.html";
        loadUrl(htmlUrl);
    }
    
    /**
     * 设置AI loading状态
     * 
     * @param isLoading 是否显示loading
     */
    public void showAILoading(boolean isLoading) {
        // post() runs this on the view's UI thread, so callers on other threads may use it.
        // Exceptions are only printed.
        post(() -> {
            try {
                loadUrl("javascript:showAILoading(" + isLoading + ");");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * 设置AI loading提示文本
     * 
     * @param text 要显示的文本内容
     */
    public void setAILoadingText(String text) {
        post(() -> {
            try {
                // 转义文本中的特殊字符
                String escapedText = escapeForUrlLiteral(text);
                // The text is assigned to textContent, so it is not parsed as HTML.
                String jsCode = "javascript:(function(){var textDiv=document.getElementById('ai-loading-text');if(textDiv)textDiv.textContent='" + escapedText + "';})();";
                loadUrl(jsCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * 添加用户消息
     * 
     * @param message 消息内容
     */
    public void addUserMessage(String message) {
        post(() -> {
            try {
                // 转义消息中的特殊字符
                String escapedMessage = escapeForUrlLiteral(message);
                // A null message throws inside the posted task and is only printed.
                loadUrl("javascript:addUserMessage('" + escapedMessage + "');");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * 添加AI消息
     * 
     * @param message 消息内容
     */
    public void addAIMessage(String message) {
        post(() -> {
            try {
                // 转义消息中的特殊字符
                String escapedMessage = escapeForUrlLiteral(message);
                loadUrl("javascript:addAIMessage('" + escapedMessage + "');");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
    
    /**
     * Escapes text for a single-quoted JS literal inside a "javascript:" URL. Backslashes must be
     * escaped before quotes, or the backslashes added for quotes would be doubled again, e.g. it's
     * becomes it\'s. The URL is percent-decoded before it runs, so % is sent as %25.
     */
    private static String escapeForUrlLiteral(String text) {
        return text.replace("\\", "\\\\")
                   .replace("'", "\\'")
                   .replace("\"", "\\\"")
                   .replace("\n", "\\n")
                   .replace("\r", "\\r")
                   .replace("%", "%25");
    }

    /**
     * 设置welcome消息内容
     * 
     * @param content welcome消息内容
     */
    public void setWelcomeMessageContent(String content) {
        this.welcomeMessageContent = content;
    }
    
    /**
     * 添加welcome消息（如果需要）
     * 在页面加载完成后调用，确保welcome消息只添加一次
     */
    private void addWelcomeMessageIfNeeded() {
        // The flag is set right after queuing, so the welcome is queued at most once per reset.
        if (!welcomeMessageAdded && welcomeMessageContent != null) {
            addAIMessage(welcomeMessageContent);
            welcomeMessageAdded = true;
        }
    }
    
    /**
     * 重置welcome消息状态
     */
    public void resetWelcomeMessage() {
        // This does not add the message by itself. The welcome shows again only after the next
        // page finishes loading.
        welcomeMessageAdded = false;
    }
}
