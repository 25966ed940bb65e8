/*
 * Runs the app's SDK startup once. init returns early on a null context or a repeat call.
 * Otherwise it runs preInit, then onInit inside a catch that only logs failures, then sets the
 * account bundle name and starts the IPC view helper. onInit builds an IoTSmart.InitConfig with
 * push and app key credentials, sets the global API and bone environments and the product scope,
 * and then calls IoTSmart.init.
 */
package com.aliyun.iot.demo;

import android.util.Log;

import com.alibaba.sdk.android.openaccount.ConfigManager;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.demo.ipcview.IPCViewHelper;
import com.calvoria.mslict.mslict;

/**
 * 辅助类，集中SDK的初始化
 */

public class SDKInitHelper {

    private static final String TAG = "SDKInitHelper";
    /**
     * Becomes true on the first call with a non-null context and is never reset, even if onInit
     * throws.
     */
    private static boolean initialied = false;

    public static void init(AApplication context) {
        // 只初始化一次
        if (null == context || initialied) {
            return;
        }

        // The flag is set before any SDK call, so a failed onInit is not retried by a later init.
        initialied = true;

        // 1.预初始化
        preInit(context);

        // 2.iLop 初始化
        try {
            onInit(context);
        } catch (Throwable exception) {
            // Catching Throwable keeps any onInit failure from stopping the bundle name and IPC
            // view setup below.
            Log.e(TAG, "dj_init: " + exception.getMessage());
        }

        ConfigManager configManager = ConfigManager.getInstance();
        configManager.setBundleName("com.aliyun.iot.demo");

        //  IPCView init
        IPCViewHelper.getInstance().init(context, "2.0.0");
    }

    private static void onInitDefault(AApplication context){
        GlobalConfig.getInstance().setApiEnv("pre");
        GlobalConfig.getInstance().setBoneEnv("test");

        IoTSmart.init(context);
    }

    private static void onInit(AApplication context) {
        // Region type 0 with debug output off.
        IoTSmart.InitConfig config = new IoTSmart.InitConfig().setRegionType(0).setDebug(false);

        // 配置小米和oppo推送appId
        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        pushConfig.xiaomiAppId = "YOUR_XIAOMI_APP_ID";
        pushConfig.xiaomiAppkey = "YOUR_XIAOMI_APP_KEY";
        pushConfig.oppoAppKey = "YOUR_OPPO_APP_KEY";
        pushConfig.oppoAppSecret = "YOUR_OPPO_APP_SECRET";
        config.setPushConfig(pushConfig);

        // 这里配置 appKey ，需要到阿里云申请 appKey
        IoTSmart.AppKeyConfig appKeyConfig = new IoTSmart.AppKeyConfig();
        // The build-variant check decides which app key and secret pair is sent to IoTSmart.init.
        if (mslict.isGooglePlayVersion()) {
            appKeyConfig.appKey = "YOUR_GOOGLE_PLAY_APP_KEY";
            appKeyConfig.appSecret = "YOUR_GOOGLE_PLAY_APP_SECRET";
        } else {
            appKeyConfig.appKey = "YOUR_APP_KEY";
            appKeyConfig.appSecret = "YOUR_APP_SECRET";
        }

        config.setAppKeyConfig(appKeyConfig);
        // The environments and product scope are set before IoTSmart.init is called on the last
        // line.
        GlobalConfig.getInstance().setApiEnv("release");
        GlobalConfig.getInstance().setBoneEnv("test");

        IoTSmart.setProductScope("product_scope_published");
        IoTSmart.init(context, config);
    }

    private static void preInit(AApplication context) {
    }

}
