/*
 * Builds one dynamic proxy that exposes the SDK core and every HTTP module through a single
 * interface. initSDK must run first: it initializes CLSDK, creates each module with a shared DNS
 * and configuration, and stores the modules in static fields. It also records which object owns
 * each public method signature. Every call on the returned proxy reaches invoke, which looks up
 * the signature in that map and forwards the call reflectively. Because the fields and the map are
 * static, all proxies share them, and setConfig depends on them being filled.
 */
package com.v2.proxy;

import android.content.Context;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.impl.common.Common;
import com.v2.clhttpclient.api.impl.device.Device;
import com.v2.clhttpclient.api.impl.fd.Fd;
import com.v2.clhttpclient.api.impl.fr.Fr;
import com.v2.clhttpclient.api.impl.notification.Notification;
import com.v2.clhttpclient.api.impl.operation.Operation;
import com.v2.clhttpclient.api.impl.purchase.Purchase;
import com.v2.clhttpclient.api.impl.smb.Smb;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.protocol.account.IAccount;
import com.v2.clhttpclient.api.protocol.common.ICommon;
import com.v2.clhttpclient.api.protocol.device.IDevice;
import com.v2.clhttpclient.api.protocol.fd.IFd;
import com.v2.clhttpclient.api.protocol.fr.IFr;
import com.v2.clhttpclient.api.protocol.notification.INotification;
import com.v2.clhttpclient.api.protocol.operation.IOperation;
import com.v2.clhttpclient.api.protocol.purchase.IPurchase;
import com.v2.clhttpclient.api.protocol.smb.ISmb;
import com.v2.clhttpclient.utils.ProxyUtils;
import com.v2.clsdk.CLSDK;
import com.v2.clsdk.Dns;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.dns.CLDNS;
import com.v2.settings.impl.Settings;
import com.v2.settings.protocol.ISettings;
import com.v3.clsdk.constants.SessionDef;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLInvocationHandler implements InvocationHandler {
    /**
     * Set by initSDK and null before it runs; setConfig reads these fields directly.
     */
    public static IAccount mAccount;
    public static ICommon mCommon;
    public static IDevice mDevice;
    public static IFd mFd;
    public static IFr mFr;
    public static INotification mNotification;
    public static IOperation mOperation;
    public static IPurchase mPurchase;
    public static ISettings mSettings;
    public static ISmb mSmb;
    public static IOpenModule mOpenModule;

    /**
     * Both are filled only by initSDK. A repeated init replaces the list's contents, and its map
     * entries overwrite the earlier ones.
     */
    static List<Object> sdkList  = new ArrayList<>();
    static Map<String, Object> sdkMap  = new HashMap<>();

    /**
     * productKey and productSecret go to CLSDK.init, and the data source below reads them back
     * from CLSDK whenever the configuration asks, so the configuration follows CLSDK's current
     * values.
     */
    public static SDKProtocol initSDK(Class<?> clazz, Context context, String productKey, String productSecret, CLDNS.ServerEnv serverEnv) {
        CLSDK.init(context, productKey, productSecret, serverEnv);

        IDns dns = Dns.createInstance();
        BaseConfiguration baseConfiguration = BaseConfiguration.createConfig(
                new BaseConfiguration.BaseConfigDataSource() {
                    @Override
                    public String getProductKey() {
                        return CLSDK.getProductKey();
                    }

                    @Override
                    public String getProductSecret() {
                        return CLSDK.getProductSecret();
                    }
                },
                FlowUtils.getFlowInfo(context),
                FlowUtils.mUserAgent,
                SessionDef.getSelfSrcId(context));

        // Every module receives the same dns and baseConfiguration instances.
        mAccount = com.v2.clhttpclient.api.impl.account.Account.createRequest(dns, baseConfiguration);
        mCommon = Common.createRequest(dns, baseConfiguration);
        mDevice = Device.createRequest(dns, baseConfiguration);
        mFr = Fr.createRequest(dns, baseConfiguration);
        mNotification = Notification.createRequest(dns, baseConfiguration);
        mOperation = Operation.createRequest(dns, baseConfiguration);
        mPurchase = Purchase.createRequest(dns, baseConfiguration);
        mSettings = Settings.createRequest(dns, baseConfiguration);
        mOpenModule = CLOpenModule.createRequest(dns, baseConfiguration);
        mSmb = Smb.createRequest(dns, baseConfiguration);
        mFd = Fd.createRequest(dns, baseConfiguration);

        CLSDK.setDeviceApi(mDevice, null);

        // List order decides ownership: a signature found on several objects maps to the last one
        // added. Module methods therefore override same-signature CLSDK methods, and methods
        // inherited from Object, such as toString, end up mapped to mFd.
        sdkList.clear();
        sdkList.add(CLSDK.getInstance());
        sdkList.add(mAccount);
        sdkList.add(mCommon);
        sdkList.add(mFr);
        sdkList.add(mDevice);
        sdkList.add(mNotification);
        sdkList.add(mOperation);
        sdkList.add(mPurchase);
        sdkList.add(mSettings);
        sdkList.add(mOpenModule);
        sdkList.add(mSmb);
        sdkList.add(mFd);

        // Map each public method signature to the implementation that handles it
        for (Object obj : sdkList){
            // getMethods returns all public methods, inherited ones included, so the map also
            // holds Object's methods.
            Method[] methods = obj.getClass().getMethods();
            for (Method method : methods){
                String methodSignature = ProxyUtils.getMethodSignature(method);
                sdkMap.put(methodSignature, obj);
            }
        }
        // The proxy implements only the interfaces clazz itself declares, so the cast succeeds
        // only if one of them is SDKProtocol or a subtype of it; otherwise a ClassCastException is
        // thrown.
        return (SDKProtocol) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(),
                new CLInvocationHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // If no object owns the signature, the target is null and Method.invoke throws
            // NullPointerException. An exception thrown inside the target arrives wrapped in
            // InvocationTargetException, and a target not implementing the method's interface
            // gives IllegalArgumentException; all of these land in the catch below.
            return method.invoke(sdkMap.get(ProxyUtils.getMethodSignature(method)), args);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is swallowed and replaced with a neutral value: a failed String call
            // yields "" and a failed boolean call yields false. Any other return type, including
            // void and object types, yields null.
            Class<?> returnType = method.getReturnType();
            if (String.class == returnType) {
                return "";
            } else if (int.class == method.getReturnType()) {
                return 0;
            } else if (boolean.class == method.getReturnType()) {
                return false;
            } else if (long.class == method.getReturnType()) {
                return 0L;
            } else if (short.class == method.getReturnType()) {
                return (short) 0;
            }
            return null;
        }
    }

    /**
     * Call only after initSDK. CLSDK always receives the key, but the && chain stops at the first
     * module that returns false. If mOperation fails, for example, mPurchase, mSettings and mSmb
     * never see the value; the result is true only if every listed module succeeds.
     */
    public static boolean setConfig(String key, String value) {
        CLSDK.setAPIConfig(key, value);
        return mAccount.setConfig(key, value)
                && mDevice.setConfig(key, value)
                && mFr.setConfig(key, value)
                && mNotification.setConfig(key, value)
                && mOperation.setConfig(key, value)
                && mPurchase.setConfig(key, value)
                && mSettings.setConfig(key, value)
                && mSmb.setConfig(key, value);
    }
}
