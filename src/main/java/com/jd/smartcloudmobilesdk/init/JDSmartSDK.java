/*
 * Starts the SDK and holds the application context that other classes read through the shared
 * instance. init records the server type and app key. It then either marks the app validated at
 * once when Constant.IS_INNER is set, or runs a ValidateTask through CacheStore when no validated
 * flag is stored.
 */
package com.jd.smartcloudmobilesdk.init;

import internal.sdk.core.base.CacheStore;
import internal.sdk.core.base.ValidateTask;

import android.content.Context;

import com.jd.smartcloudmobilesdk.utils.Constant;
import com.jd.smartcloudmobilesdk.utils.JLog;

public class JDSmartSDK {
    public static JDSmartSDK instance;
    public Context context;

    public static JDSmartSDK getInstance() {
        // Double-checked creation: the lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (JDSmartSDK.class) {
                if(instance == null) {
                    instance = new JDSmartSDK();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * @param context 上下文
     * @param appKey  应用的appKey
     * @param server  服务器地址类型
     */
    public void init(Context context, String appKey, int server) {
        if (context == null) {
            throw new NullPointerException("context == null");
        }
        // The application context is kept rather than the caller's. It is set first because
        // setValidated and isValidated read it back through getInstance.
        this.context = context.getApplicationContext();
        setServer(server);
        AppManager.getInstance().setAppKey(appKey);

        if (Constant.IS_INNER) {
            AppManager.getInstance().setValidated(true);
            return;
        }

        if (!AppManager.getInstance().isValidated()) {
            CacheStore.execute(new ValidateTask());
        }
    }

    /**
     * 初始化方法
     * @param context 上下文
     * @param appKey  应用的appKey
     */
    public void init(Context context, String appKey) {
        // Passes the server type currently in Constant.SERVER_ADDRESS, so a value from an earlier
        // setServer is kept.
        init(context, appKey, Constant.SERVER_ADDRESS);
    }

    public void release() {
        // Also clears the shared instance, so the next getInstance builds a new object without a
        // context and init must run again. AppManager's values are not reset.
        this.context = null;
        this.instance = null;
    }

    /**
     * set debug mode
     * 设置调试模式
     * @param isDebug the debug flag
     */
    public void setDebug(boolean isDebug) {
        JLog.setOpenDebug(isDebug);
    }

    public String getVersion() {
        return "1.5.6";
    }

    public void setServer(int server) {
        Constant.SERVER_ADDRESS = server;
    }
}
