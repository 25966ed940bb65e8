/*
 * Static holder around the Ezviz global SDK. initializeAll turns on SDK logging and P2P, then
 * initializes the library with the app key and records the result in isValid. getOpenSDK and
 * logout forward to the SDK singleton. openLoginActivity keeps at most one pending callback and
 * opens the SDK login page. onActivityDestroyed runs and clears that callback when the SDK's web
 * view activity ends, so activity-destroyed events must be routed to it for the callback ever to
 * run.
 */
package com.calvoria.mslict.hikvision;

import android.app.Activity;
import android.app.Application;

import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZAreaInfo;

public class EzvizGlobal {
    private static final String TAG = "EzvizGlobal";
    private static String AppKey = "YOUR_EZVIZ_APP_KEY";
    public static boolean isValid = false;
    public static final boolean IsSupportHIKVISION = false; // 用于控制是否支持海康威视SDK

    /* Put all initialization work here... */
    public static boolean initializeAll(Application app) {
        // 萤石开放平台SDK
        EZGlobalSDK.showSDKLog(true);
        EZGlobalSDK.enableP2P(true);
        // isValid mirrors the initLib result and stays false until this method has run once.
        isValid = EZGlobalSDK.initLib(app, AppKey, "");
        return isValid;
    }

    public static EZGlobalSDK getOpenSDK() {
        return EZGlobalSDK.getInstance();
    }

    public static void logout() {
        EZGlobalSDK.getInstance().logout();
    }

    private static Runnable _onActivityDestroyed = null;

    public static void openLoginActivity(Runnable onActivityDestroyed) {
        if (onActivityDestroyed != null) {
            // While a callback is still pending, a second request with a callback returns without
            // opening another login page. A null callback skips this check and always opens the
            // page.
            if (_onActivityDestroyed != null) {
                return;
            }
            _onActivityDestroyed = onActivityDestroyed;
        }

        // getOpenSDK is typed EZGlobalSDK, so this test is false only when getInstance returns
        // null; in that case the plain EZOpenSDK login page is opened instead.
        if (EZGlobalSDK.class.isInstance(getOpenSDK())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Malaysia
                    EZAreaInfo areaInfo = new EZAreaInfo();
                    // Only the id reaches openLoginPage; the name and region are set on the object
                    // but not read here.
                    areaInfo.setId(222);
                    areaInfo.setName("Malaysia");
                    areaInfo.setRegion("Asia");

                    // OpenLogin mission...
                    EZGlobalSDK.getInstance().openLoginPage(areaInfo.getId());
                }
            }).start();
        } else {
            EZOpenSDK.getInstance().openLoginPage();
        }
    }

    public static void onActivityDestroyed(Activity whichActivity) {
        if (whichActivity != null) {
            if (whichActivity.getIntent() != null && whichActivity.getIntent().getComponent() != null) {
                // The SDK activity is recognised by its class name string, and the callback is
                // cleared after running so it fires only once per login.
                if ("com.videogo.main.EzvizWebViewActivity".equals(whichActivity.getIntent().getComponent().getClassName())) {
                    if (_onActivityDestroyed != null) {
                        _onActivityDestroyed.run();
                        _onActivityDestroyed = null;
                    }
                }
            }
        }
    }
}
