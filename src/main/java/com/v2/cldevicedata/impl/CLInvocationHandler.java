/*
 * Builds a dynamic proxy for IDeviceData that routes each call to one back-end object, chosen by
 * the CdsType passed to createInstance. The handler records every public method of that object in
 * sdkMap under a signature key from ProxyUtils, then looks up each proxied call by the same key.
 * Failures during a call are printed and turned into a default return value instead of being
 * thrown. createInstance must run before invoke or setConfig, since both depend on the fields it
 * fills.
 */
package com.v2.cldevicedata.impl;

import com.v2.cldevicedata.CdsType;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.utils.ProxyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLInvocationHandler implements InvocationHandler {

    private static final String TAG = "CLInvocationHandler";

    /**
     * sigle instance of OldDeviceData
     */
    OldDeviceData mOldDeviceData = null;

    /**
     * sigle instance of NewDeviceData
     */
    NewDeviceData mNewDeviceData = null;

    /**
     * sigle instance of OssDeviceData
     */
    OssDeviceData mOssDeviceData = null;

    /**
     * Construct impl invocation list
     */
    List<Object> sdkList = new ArrayList<Object>();

    /**
     * construction relation of method and impl
     */
    Map<String, Object> sdkMap = new HashMap<String, Object>();


    CdsType mCdsType;

    public CLInvocationHandler() {
    }

    /**
     * A CdsType outside the three cases adds nothing and leaves sdkMap empty, so every proxied
     * call ends in a default value. Calling this again appends another back-end, and keys it
     * shares with an earlier one then point at the newest.
     */
    public IDeviceData createInstance(Class<?> interface_type, IDns mHttpDNS, BaseConfiguration baseConfig, CdsType mCdsType) {

        this.mCdsType = mCdsType;

        switch (mCdsType) {
            case STATIC:
                //old device data
                mOldDeviceData = new OldDeviceData(mHttpDNS, baseConfig);
                sdkList.add(mOldDeviceData);
                break;
            case DYNAMIC:
                //new device data
                mNewDeviceData = new NewDeviceData(mHttpDNS, baseConfig);
                sdkList.add(mNewDeviceData);
                break;
            case OSS:
                mOssDeviceData = new OssDeviceData(mHttpDNS, baseConfig);
                sdkList.add(mOssDeviceData);
                break;
            default: ;
        }


        for (Object iteration : sdkList) {
            Method[] methods = iteration.getClass().getMethods();
            for (Method method : methods) {
                String key = ProxyUtils.getMethodSignature(method);
                sdkMap.put(key, iteration);
            }
        }

        // The proxy implements the interfaces that interface_type itself implements, not
        // interface_type itself, so a class such as CLDeviceData must be passed rather than
        // IDeviceData; the cast fails if IDeviceData is not among them.
        return (IDeviceData) Proxy.newProxyInstance(interface_type.getClassLoader(), interface_type.getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String key = ProxyUtils.getMethodSignature(method);
            // An unknown key gives null here, and invoking an instance method on null throws,
            // which lands in the catch below.
            Object sdkObject = sdkMap.get(key);
            return method.invoke(sdkObject, args);
        } catch (Exception err) {
            err.printStackTrace();
            // Primitive return types get zero or false because a null returned from a proxy cannot
            // be unboxed to them; String gets an empty string and other types get null. Exceptions
            // thrown by the target arrive wrapped in InvocationTargetException and are caught here
            // too.
            final Class<?> returnType = method.getReturnType();
            if (returnType == String.class) {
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
     * Calls the back-end directly rather than through the proxy, so a failure here propagates to
     * the caller; a null mCdsType throws at the switch.
     */
    public boolean setConfig(String key, String value) {
        switch (this.mCdsType) {
            case STATIC:
                return mOldDeviceData.setConfig(key, value);
            case DYNAMIC:
                return mNewDeviceData.setConfig(key, value);
            case OSS:
                return mOssDeviceData.setConfig(key, value);
            default: return false;
        }
    }
}
