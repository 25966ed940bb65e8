/*
 * Connects the game side to a smart-device cloud SDK. Each public method takes a bridge callback
 * id cb, calls the SDK, and answers through ZenvaNor.ReturnCallerSuccess with a success flag and,
 * often, the raw or reshaped response. Authorization stores an access token and an expiry in
 * seconds under md5-derived preference keys; isAuthorize reads them back and clearWhaleCache wipes
 * them. createWebView adds a WebView, then initData loads the device named by feed_id and binds
 * its H5 panel to that view, while p_feed_id remembers a parent device so doBack can step back up
 * to it. sync_onViewDestroy tears down both the view and the control manager.
 */
package com.zenvanor.modules;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.calvoria.mslict.CommUtils;
import com.calvoria.mslict.MslIctApplication;
import com.calvoria.mslict.R;
import com.calvoria.mslict.whale.Md5Util;
import com.calvoria.mslict.whale.SpUtils;
import com.jd.smartcloudmobilesdk.authorize.AuthToken;
import com.jd.smartcloudmobilesdk.authorize.AuthTokenCallback;
import com.jd.smartcloudmobilesdk.authorize.AuthorizeManager;
import com.jd.smartcloudmobilesdk.devicecontrol.DeviceControlManager;
import com.jd.smartcloudmobilesdk.devicecontrol.WVJBResponseCallback;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;
import com.jd.smartcloudmobilesdk.ifttt.IFTTTManager;
import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.init.JDSmartSDK;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.openapi.OpenApiManager;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;
import com.jd.smartcloudmobilesdk.utils.Constant;
import com.zenvanor.bridge.ZenvaNor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A single shared instance whose fields hold the state of one device panel at a time: the web
 * view, the last loaded device Result, and the current and parent feed ids.
 */
public class LBMWhale extends LBMBaseView {
    public static final String TAG = "LBMWhale";
    /**
     * Created lazily by getInstance; every caller shares this one object and its fields.
     */
    private static LBMWhale instance;

    private WebView mContentWeb; // h5 web view
    /**
     * Last device detail from onDetailLoad; doBack compares the web view's current URL against its
     * H5 start URL.
     */
    private Result mResult;
    /**
     * Parent feed id set by onRefresh; doBack returns to it once and then sets it to null.
     */
    private String p_feed_id;
    /**
     * Id of the device whose panel is loaded; initData reads it.
     */
    private String feed_id;
    /**
     * Recreated by each initData call after the old one is destroyed, and set to null when the
     * view is destroyed, which onDetailLoad checks before binding.
     */
    private DeviceControlManager mDeviceControlManager;
    /**
     * Guards initSDK so the SDK init runs at most once for this instance.
     */
    private boolean isInited = false;

    public static LBMWhale getInstance() {
        if (instance == null){
            instance = new LBMWhale();
        }
        return instance;
    }

    /**
     * Initializes the SDK with the application context; isAuthorize, when a token is stored, and
     * authorize both call this before touching the token.
     */
    private void initSDK(){
        if (!isInited){
            JDSmartSDK.getInstance().init(MslIctApplication.getApplication(),
                    "YOUR_JD_APP_KEY");
            isInited = true;
        }
    }

    /**
     * Answers whether a usable access token exists. The stored expiry is in seconds, so the clock
     * is divided by 1000 before comparing.
     */
    public void isAuthorize(int cb){
        String storeName = Md5Util.md5("authorize");
        String acckey = Md5Util.md5("accessToken:"+ Constant.SERVER_ADDRESS);
        String accessToken = SpUtils.get(MslIctApplication.getApplication(), storeName, acckey, "");
        // With nothing stored the default is 0, so any real clock is past it, and the method
        // clears the cache and answers false.
        long expire = SpUtils.get(MslIctApplication.getApplication(), storeName, "expireTime", 0l);
        // Example: an expiry of 1700086400 and a clock of 1700090000000 ms gives 1700090000 s,
        // which is greater, so the token counts as expired.
        if (System.currentTimeMillis()/1000>expire){
            clearWhaleCache();
            ZenvaNor.ReturnCallerSuccess(cb, false);
            return;
        }
        // An empty stored token skips init, and the answer then depends on whatever token the
        // SDK's AppManager already holds.
        if (!TextUtils.isEmpty(accessToken)){
            initSDK();
            AppManager.getInstance().setAccessToken(accessToken);
        }
        ZenvaNor.ReturnCallerSuccess(cb, !TextUtils.isEmpty(AppManager.getInstance().getAccessToken()));
    }

    /**
     * Starts the SDK's authorization flow and, on success, persists the token and its absolute
     * expiry under the same keys isAuthorize reads.
     */
    public void authorize(final int cb){
        initSDK();
        AuthorizeManager.getInstance().authorize("YOUR_JD_APP_KEY",
                "https://www.jd.com/", "0", new AuthTokenCallback() {
                    @Override
                    public void onSuccess(AuthToken authToken) {
                        String storeName = Md5Util.md5("authorize");
                        String acckey = Md5Util.md5("accessToken:"+Constant.SERVER_ADDRESS);
                        SpUtils.put(MslIctApplication.getApplication(), storeName, acckey, authToken.accessToken);
                        // The expiry is issue time plus lifetime, both parsed from strings; e.g.
                        // time 1700000000 and expiresIn 86400 store 1700086400.
                        long expire = Long.parseLong(authToken.time) + Long.parseLong(authToken.expiresIn);
                        SpUtils.put(MslIctApplication.getApplication(), storeName, "expireTime", expire);
                        // Hands the new token to the SDK for later requests, on top of saving it
                        // to preferences.
                        AuthorizeManager.getInstance().registerAccessToken(authToken.accessToken);
                        ZenvaNor.ReturnCallerSuccess(cb, true);
                    }

                    @Override
                    public void onFailure(String s) {
                        ZenvaNor.ReturnCallerSuccess(cb, false);
                    }
                });
    }

    /**
     * Fetches the bound devices and answers with the first device as JSON plus the whole parsed
     * list, or with an empty object when the list is empty.
     */
    public void getDeviceList(final int cb){
        DeviceControlManager.getDeviceList(new ResponseCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String s) {
                if (CommonUtil.isSuccess(s)) { //请求成功
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("result");
                        Gson gson = new Gson();
                        // Gson maps the whole body onto DevicesResponse; an empty result list
                        // gives the single-string answer below, and a non-empty list gives two
                        // strings.
                        DevicesResponse response = gson.fromJson(s, DevicesResponse.class);
                        if (response.getResult().isEmpty()){
                            ZenvaNor.ReturnCallerSuccess(cb, true, new JSONObject("{}").toString());
                        }else {
                            // The first device alone, then the full response re-serialized.
                            ZenvaNor.ReturnCallerSuccess(cb, true, response.getResult().get(0).toJsonString(),
                                    gson.toJson(response));
                        }
                    } catch (Exception e) {
                        // Parse errors are reported as failure with the exception's message rather
                        // than the body.
                        ZenvaNor.ReturnCallerSuccess(cb, false, e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // A delivered response whose body is not a success goes to the caller as-is.
                    ZenvaNor.ReturnCallerSuccess(cb, false, s);
                }
            }

            @Override
            public void onFailure(String s) {
                ZenvaNor.ReturnCallerSuccess(cb, false, s);
            }
        });
    }

    /**
     * Builds the panel WebView on the UI thread and answers with its view key, which
     * sync_onViewDestroy later uses to find it. Example: with _viewIdx at 3 the key is custview_3
     * and the counter moves to 4.
     */
    public void createWebView(final int cb, String feedId) {
        // Formed before posting, so the index advances at call time even though the view is built
        // later.
        final String viewKey = String.format("custview_%d", _viewIdx++);
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                // Back-key handling is registered here and paired with the unregister in
                // sync_onViewDestroy.
                CommUtils.registerOnKeyBack();
                mContentWeb = new WebView(_cocos2dxActivity);
                mContentWeb.setTag(viewKey);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                mContentWeb.setLayoutParams(layoutParams);
                // feed_id is set before initData runs, since initData reads it to choose the
                // device.
                feed_id = feedId;
                _contentView.addView(mContentWeb);
                // The caller is answered before device data loads; the panel fills in
                // asynchronously.
                ZenvaNor.ReturnCallerSuccess(cb, viewKey);

                initData();
            }
        };
        _cocos2dxActivity.runOnUiThread(runable);
    }

    /**
     * Loads the device named by feed_id and, when it has an H5 panel, binds that panel into
     * mContentWeb. Called from createWebView, onRefresh and doBack.
     */
    private void initData(){
        // Any previous manager is destroyed first, so only one is bound to the web view.
        if (mDeviceControlManager != null) {
            mDeviceControlManager.destroy();
        }
        mDeviceControlManager = new DeviceControlManager(_cocos2dxActivity,
                AppManager.getInstance().getUserName());
        mDeviceControlManager.getDeviceInfo(feed_id, true,
                new DeviceControlManager.OnDeviceDataLoadListener() {
                   @Override
                   public void onStart() { }

                   @Override
                   public void onFinish() { }

                   @Override
                   public void onDetailLoad(Result result) {
                       // The load can finish after the activity is closing or after
                       // sync_onViewDestroy has nulled the manager; either case drops the result.
                       if (_cocos2dxActivity.isFinishing() || mDeviceControlManager == null
                                || result == null) {
                            return;
                        }
                        mResult = result;
                        // A device without an H5 page still sets mResult but binds nothing, and
                        // doBack then does nothing for it.
                        if (result.getH5() != null) {
                            mDeviceControlManager.initH5Data(mContentWeb,
                                    new DeviceControlHandler());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {}
                });
    }

    /**
     * Receives page requests from the H5 panel; most are ignored, and only sub-device adding,
     * refresh and page errors reach any code.
     */
    private class DeviceControlHandler implements DeviceControlManager.OnDeviceControlListener {

        @Override
        public void showLoading(boolean b) {

        }

        @Override
        public void toast(String s) {

        }

        @Override
        public void notice(String s) {

        }

        @Override
        public void showTitle(boolean b) {

        }

        @Override
        public void setNavigationBarTitle(String s) {

        }

        @Override
        public void setNavigationBarRightItem(String s) {

        }

        @Override
        public void alert(String s, WVJBResponseCallback wvjbResponseCallback) {

        }

        @Override
        public void shareSTH(JSONObject jsonObject) {

        }

        @Override
        public void openUrl(String s) {

        }

        @Override
        public void configActionBar(String left) {

        }

        @Override
        public void finish() {

        }

        @Override
        public void addSubDevice() {
            // Shows a not-supported snackbar instead of adding a sub-device.
            CommUtils.showSnackbarMsg(_contentView,
                    _cocos2dxActivity.getString(R.string.nosupport));
        }

        @Override
        public void onRefresh(String p_feed_id, String feed_id) {
            // The outer fields are set explicitly because the parameters shadow them; the parent
            // id is what lets doBack return to the parent device.
            LBMWhale.this.p_feed_id = p_feed_id;
            LBMWhale.this.feed_id = feed_id;
            // Reloads the panel for the new device into the same web view.
            initData();
        }

        @Override
        public void onPageError() {
            configActionBar(null);
        }

        @Override
        public void onLanStatusChange(int code) {

        }

        @Override
        public void config(String s) {

        }

        @Override
        public void jumpNativePage(String s) {

        }
    }

    /**
     * Renames the device with this uuid; a delivered response counts as success only if its body
     * says so, and the body is passed on either way.
     */
    public void editDeviceName(final int cb, String newName, String uuid){
        DeviceControlManager.editDeviceName(uuid, newName, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, CommonUtil.isSuccess(response), response);
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Unbinds the device with this uuid, answering the same way as editDeviceName.
     */
    public void unbindDevice(final int cb, String uuid){
        DeviceControlManager.unbindDevice(uuid, "1", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, CommonUtil.isSuccess(response), response);
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Fetches the user profile and answers with a map of user_nick, uid and avatar.
     */
    public void getUserInfo(final int cb){
        OpenApiManager.post("jingdong.smart.api.userinfo.get", new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try{
                    // The useful data sits three levels deep: the response object, a result string
                    // that is itself JSON, and its data object. Each failed check throws, so the
                    // catch answers false with the raw response.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject resultObj = jsonObject.optJSONObject("jingdong_smart_api_userinfo_get_response");
                    if (resultObj == null || resultObj.optString("result") == null){
                        throw new RuntimeException("failed");
                    }
                    String result = resultObj.optString("result");
                    JSONObject resObj = new JSONObject(result);
                    // A missing code reads as 0, so it fails like any other non-200 code.
                    if (resObj.optInt("code") != 200){
                        throw new RuntimeException("failed");
                    }
                    JSONObject data = resObj.optJSONObject("data");
                    // user_nick and uid must be non-empty; avatar may be empty and is passed on as
                    // read.
                    if (data == null || TextUtils.isEmpty(data.optString("user_nick")) ||
                            TextUtils.isEmpty(data.optString("uid"))){
                        throw new RuntimeException("failed");
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("user_nick", data.optString("user_nick"));
                    map.put("uid", data.optString("uid"));
                    map.put("avatar", data.optString("avatar"));
                    ZenvaNor.ReturnCallerSuccess(cb, true, map);
                } catch (Exception e){
                    e.printStackTrace();
                    ZenvaNor.ReturnCallerSuccess(cb, false, response);
                }
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Overwrites the stored token with an empty string and the expiry with 0, the same state as
     * never having authorized, and clears the SDK's registered token.
     */
    private void clearWhaleCache(){
        String storeName = Md5Util.md5("authorize");
        String acckey = Md5Util.md5("accessToken:"+Constant.SERVER_ADDRESS);
        SpUtils.put(MslIctApplication.getApplication(), storeName, acckey, "");
        SpUtils.put(MslIctApplication.getApplication(), storeName, "expireTime", 0l);
        AuthorizeManager.getInstance().registerAccessToken("");
    }

    /**
     * Only local state is cleared; nothing is sent to the server, and the answer is always true.
     */
    public void unbindUser(final int cb){
        clearWhaleCache();
        ZenvaNor.ReturnCallerSuccess(cb, true);
    }

    /**
     * Runs doBack on the UI thread, where WebView history is read, and answers whether a back step
     * was taken.
     */
    public void goBackOrIgnore(final int cb){
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                ZenvaNor.ReturnCallerSuccess(cb, doBack());
            }
        };
        _cocos2dxActivity.runOnUiThread(runable);
    }

    /**
     * Steps back inside the H5 panel, or from the panel's start page back to the parent device.
     */
    private boolean doBack(){
        boolean isBack = false;
        WebView mWeb = mContentWeb;
        if (mResult != null && mWeb != null && mResult.getH5() != null) {
            WebBackForwardList backForwardList = mWeb.copyBackForwardList();
            if (backForwardList.getCurrentItem() != null) {
                String url = backForwardList.getCurrentItem().getUrl();
                // The start page counts as reached when the URL is the H5 URL U, U#, or U#/; any
                // other URL goes back in the web history if possible.
                if (!url.equals(mResult.getH5().getUrl()) && !url.equals(mResult.getH5().getUrl() + "#")
                        && !url.equals(mResult.getH5().getUrl() + "#/")) {
                    if (mWeb.canGoBack()) {
                        mWeb.goBack();
                        isBack = true;
                    }
                } else if (!TextUtils.isEmpty(p_feed_id)) {
                    feed_id = p_feed_id;
                    p_feed_id = null;
                    initData();
                    isBack = true;
                }
            }
        }
        return isBack;
    }

    //#region IFTTT
    public void getSceneList(final int cb){
        // Lists scenes and answers with the result object's scripts field as a string; a success
        // body without a result object answers false with an empty string.
        IFTTTManager.getSceneList(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (CommonUtil.isSuccess(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        if (resultObj == null){
                            ZenvaNor.ReturnCallerSuccess(cb, false, "");
                        }else {
                            ZenvaNor.ReturnCallerSuccess(cb, true, resultObj.optString("scripts"));
                        }
                    } else {
                        ZenvaNor.ReturnCallerSuccess(cb, false, response);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ZenvaNor.ReturnCallerSuccess(cb, false, e.getMessage());
                }
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Runs one scene by id, sent under the scenario_id key.
     */
    public void executeScene(final int cb, String sceneId){
        Map<String, Object> map = new HashMap<>();
        map.put("scenario_id", sceneId);
        IFTTTManager.executeScene(map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                // A delivered response can still be a failure, so success comes from the body,
                // and the raw body is passed on.
                ZenvaNor.ReturnCallerSuccess(cb, CommonUtil.isSuccess(response), response);
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Turns a logic on within a script, with sceneId sent as script_id; as in executeScene,
     * success is read from the body.
     */
    public void enableLogicScene(final int cb, String sceneId, String logicId){
        Map<String, Object> map = new HashMap<>();
        map.put("script_id", sceneId);
        map.put("logic_id", logicId);
        IFTTTManager.enableLogicScene(map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (CommonUtil.isSuccess(response)) {
                    ZenvaNor.ReturnCallerSuccess(cb, true, response);
                } else {
                    ZenvaNor.ReturnCallerSuccess(cb, false, response);
                }
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }

    /**
     * Mirrors enableLogicScene but uses the disable call.
     */
    public void disableLogicScene(final int cb, String sceneId, String logicId){
        Map<String, Object> map = new HashMap<>();
        map.put("script_id", sceneId);
        map.put("logic_id", logicId);
        IFTTTManager.disableLogicScene(map, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                if (CommonUtil.isSuccess(response)) {
                    ZenvaNor.ReturnCallerSuccess(cb, true, response);
                } else {
                    ZenvaNor.ReturnCallerSuccess(cb, false, response);
                }
            }

            @Override
            public void onFailure(String response) {
                ZenvaNor.ReturnCallerSuccess(cb, false, response);
            }
        });
    }
    //#endregion IFTTT

    @Override
    public void sync_onViewDestroy(String viewKey) {
        // The lookup happens on the calling thread; an unknown key returns at once and nothing is
        // posted.
        final View view = _contentView.findViewWithTag(viewKey);
        if (view == null) return;
        _cocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _contentView.removeView(view);
                // Only a WebView is destroyed and clears mContentWeb; the manager is destroyed and
                // back handling unregistered for any view that was found.
                if (view instanceof WebView) {
                    ((WebView)view).removeAllViews();
                    ((WebView)view).destroy();
                    mContentWeb = null;
                }

                // Setting the manager to null lets a late onDetailLoad see the teardown and stop.
                if (mDeviceControlManager != null) {
                    mDeviceControlManager.destroy();
                    mDeviceControlManager = null;
                }

                CommUtils.unRegisterOnKeyBack();
            }
        });
    }
}
