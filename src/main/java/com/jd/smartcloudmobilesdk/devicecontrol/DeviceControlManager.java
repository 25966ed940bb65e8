/*
 * Serves one device's control page plus a few static device calls. getDeviceInfo has the
 * controller load the device detail into controller.deviceResult, and initH5Data then loads that
 * detail's page URL in the WebView and installs Bridge. Each bridge call is moved to the main
 * thread and dispatched by handle, which either answers through respond, a WVJB.response script
 * call, or forwards to the listener. destroy detaches the bridge and drops the WebView and
 * listener, after which queued calls and answers are ignored.
 */
package com.jd.smartcloudmobilesdk.devicecontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.net.NetManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.device.control.DeviceController;
import app.net.ApiEndpoints;

/**
 * The user's devices, and one device's control page: getDeviceInfo loads the detail (cached first),
 * initH5Data opens its page in a WebView and serves the page's bridge. The page calls
 * WVJB.callHandler(name, data, callbackId): the device handlers (getDeviceDetail, pullDeviceData,
 * controlDevice, getNetworkInfo) answer through WVJB.response(callbackId, data); the others are
 * the OnDeviceControlListener hooks of the same name.
 */
public class DeviceControlManager {
    public static final String BRIDGE_NAME = "WVJB";

    public interface OnDeviceDataLoadListener {
        void onStart();

        void onFinish();

        void onDetailLoad(Result result);

        void onFailure(String msg);
    }

    public interface OnDeviceControlListener {
        void showLoading(boolean show);

        void toast(String msg);

        void notice(String msg);

        void showTitle(boolean show);

        void setNavigationBarTitle(String title);

        void setNavigationBarRightItem(String item);

        void alert(String msg, WVJBResponseCallback callback);

        void shareSTH(JSONObject share);

        void openUrl(String url);

        void configActionBar(String left);

        void finish();

        void addSubDevice();

        void onRefresh(String p_feed_id, String feed_id);

        void onPageError();

        void onLanStatusChange(int code);

        void config(String config);

        void jumpNativePage(String page);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DeviceController controller;
    private WebView webView;
    private OnDeviceControlListener listener;

    public DeviceControlManager(Context context, String user) {
        controller = new DeviceController(user + "_");
    }

    /**
     * The static calls post straight to their endpoints and hand the raw reply to the callback;
     * they need no page or controller.
     */
    public static void getDeviceList(ResponseCallback callback) {
        NetManager.post(ApiEndpoints.deviceListUrl, callback);
    }

    public static void editDeviceName(String uuid, String name, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_uuid", uuid);
        params.put("device_name", name);
        NetManager.post(ApiEndpoints.editDeviceNameUrl, params, callback);
    }

    public static void unbindDevice(String uuid, String type, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("device_uuid", uuid);
        params.put("unbind_type", type);
        NetManager.post(ApiEndpoints.unbindDeviceUrl, params, callback);
    }

    public void getDeviceInfo(String feedId, boolean loadCache, OnDeviceDataLoadListener listener) {
        controller.loadDeviceDetail(feedId, loadCache, listener);
    }

    /**
     * Needs a loaded detail: the URL is read from controller.deviceResult, so getDeviceInfo must
     * have delivered onDetailLoad first.
     */
    public void initH5Data(WebView webView, OnDeviceControlListener listener) {
        this.webView = webView;
        this.listener = listener;
        sdk.internal.core.authorize.AuthorizePage.initWebSettings(webView);
        // Removing the old interface first keeps a repeated call on the same WebView from leaving
        // a stale bridge behind.
        webView.removeJavascriptInterface(BRIDGE_NAME);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed main document counts; errors on images or scripts inside the page
                // don't trigger onPageError.
                if (request.isForMainFrame() && DeviceControlManager.this.listener != null) {
                    DeviceControlManager.this.listener.onPageError();
                }
            }
        });
        webView.loadUrl(controller.deviceResult.getH5().getUrl());
    }

    public void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface(BRIDGE_NAME);
        }
        // Once webView and listener are null, Bridge calls return early and respond drops its
        // answer.
        webView = null;
        listener = null;
    }

    private void respond(final String callbackId, final String data) {
        // evaluateJavascript must run on the main thread, so an answer from any thread is posted
        // there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    // Both arguments are quoted as JavaScript string literals, so data reaches the
                    // page as a string: callbackId cb1 with data {"a":1} runs
                    // WVJB.response("cb1","{\"a\":1}").
                    webView.evaluateJavascript(BRIDGE_NAME + ".response(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(data) + ")", null);
                }
            }
        });
    }

    private void handle(String name, String data, final String callbackId) throws Exception {
        WVJBResponseCallback callback = new WVJBResponseCallback() {
            @Override
            public void callback(String response) {
                respond(callbackId, response);
            }
        };
        // Only data starting with { is parsed; plain values such as true or 3 leave json empty and
        // are read from data itself.
        JSONObject json = data.startsWith("{") ? new JSONObject(data) : new JSONObject();
        // listener is non-null here because Bridge checks it on the same main thread just before
        // calling.
        OnDeviceControlListener l = listener;
        switch (name) {
            case "getDeviceDetail":
                // Gson turns the detail into JSON, which is wrapped as {"status":0,"result":...}.
                callback.callback(new JSONObject().put("status", 0)
                        .put("result", new JSONObject(new Gson().toJson(controller.deviceResult))).toString());
                break;
            case "pullDeviceData":
                // A missing pullMode is passed on as -100.
                controller.pullDeviceData(json.optInt("pullMode", -100), json.optString("controlUnique"), callback,
                        json.optString("feed_id"));
                break;
            case "controlDevice":
                // getJSONArray throws when command is missing, and Bridge turns that into a status
                // -1 answer.
                controller.controlDevice(json.optString("controlUnique"), callback, json.getJSONArray("command"));
                break;
            case "getNetworkInfo":
                callback.callback(controller.getNetworkInfoJson());
                break;
            case "showLoading":
                l.showLoading(Boolean.parseBoolean(data));
                break;
            case "toast":
                l.toast(data);
                break;
            case "notice":
                l.notice(data);
                break;
            case "showTitle":
                l.showTitle(Boolean.parseBoolean(data));
                break;
            case "setNavigationBarTitle":
                l.setNavigationBarTitle(data);
                break;
            case "setNavigationBarRightItem":
                l.setNavigationBarRightItem(data);
                break;
            case "alert":
                // alert is the only listener hook handed the callback, so the page hears back only
                // if the listener calls it.
                l.alert(data, callback);
                break;
            case "shareSTH":
                l.shareSTH(json);
                break;
            case "openUrl":
                l.openUrl(data);
                break;
            case "configActionBar":
                l.configActionBar(data);
                break;
            case "finish":
                l.finish();
                break;
            case "addSubDevice":
                l.addSubDevice();
                break;
            case "onRefresh":
                l.onRefresh(json.optString("p_feed_id"), json.optString("feed_id"));
                break;
            case "onLanStatusChange":
                // A value that is not a number makes parseInt throw, and Bridge answers it as an
                // error.
                l.onLanStatusChange(Integer.parseInt(data));
                break;
            case "config":
                l.config(data);
                break;
            case "jumpNativePage":
                l.jumpNativePage(data);
                break;
            default:
                // Unknown names still get an answer, so the page's callback fires; for example
                // name foo gives errorInfo "no handler foo".
                callback.callback("{\"status\":-1,\"error\":{\"errorCode\":-1,\"errorInfo\":\"no handler " + name + "\"}}");
        }
    }

    /**
     * What the page reaches as window.WVJB; calls come on the page's thread and run on the main one.
     */
    public class Bridge {
        @JavascriptInterface
        public void callHandler(final String name, final String data, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread, and posting keeps
            // listener and webView touched only on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    try {
                        handle(name, data == null ? "" : data, callbackId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null exception message becomes the text null inside errorInfo.
                        respond(callbackId, "{\"status\":-1,\"error\":{\"errorCode\":-1,\"errorInfo\":"
                                + JSONObject.quote(String.valueOf(e.getMessage())) + "}}");
                    }
                }
            });
        }
    }
}
