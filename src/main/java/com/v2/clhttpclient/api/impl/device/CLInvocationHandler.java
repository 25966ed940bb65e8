/*
 * Routes every call on an IDevice proxy to one of six request wrappers built from the same IDns
 * and BaseConfiguration. createInstance fills the static sdkList and sdkMap, keyed by
 * ProxyUtils.getMethodSignature, and invoke looks up each incoming method there. The wrappers and
 * the map are static, so every proxy uses the wrappers from the latest createInstance call.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.protocol.device.IDevice;
import com.v2.clhttpclient.utils.ProxyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper to proxy request to the actual SDK implementation.
 */
public class CLInvocationHandler implements InvocationHandler {

    private static final String TAG = CLInvocationHandler.class.getSimpleName();


    static List<Object> sdkList;
    /**
     * sdkMap is never cleared, so entries from earlier createInstance calls stay until a new
     * wrapper overwrites the same key. When two wrappers yield the same signature, the one later
     * in sdkList wins.
     */
    static Map<String, Object> sdkMap;

    public static Binder mBinder;
    public static Option mOption;
    public static Data mData;
    public static Info mInfo;
    public static Update mUpdate;
    public static Iot mIot;
    static {
        sdkList = new ArrayList<Object>();
        sdkMap = new HashMap<String, Object>();
    }

    /**
     * Builds one of each wrapper, indexes every public method by signature, and returns a proxy
     * over clazz's declared interfaces whose calls all pass through invoke. Each call rebuilds the
     * wrappers and puts them in sdkList in place of the previous ones.
     */
    public static IDevice createInstance(Class<?> clazz, IDns mdns, BaseConfiguration config) {
        mBinder = new Binder(mdns, config);
        mOption = new Option(mdns, config);
        mData = new Data(mdns, config);
        mInfo = new Info(mdns, config);
        mUpdate = new Update(mdns, config);
        mIot = new Iot(mdns, config);
        sdkList.clear();
        sdkList.add(mBinder);
        sdkList.add(mOption);
        sdkList.add(mData);
        sdkList.add(mInfo);
        sdkList.add(mUpdate);
        sdkList.add(mIot);
        for (Object object : sdkList) {
            Method[] methods = object.getClass().getMethods();
            for (Method m : methods) {
                String signature = ProxyUtils.getMethodSignature(m);
                sdkMap.put(signature, object);
            }
        }
        // Only interfaces that clazz declares directly are proxied, and no instance of clazz is
        // created.
        return (IDevice) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), new CLInvocationHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // If no wrapper is registered, the target is null and Method.invoke throws. It also
            // throws IllegalArgumentException if the wrapper does not implement the method's
            // declaring interface, and exceptions from the wrapper itself arrive wrapped in
            // InvocationTargetException. All of these land in the catch below.
            return method.invoke(sdkMap.get(ProxyUtils.getMethodSignature(method)), args);
        } catch (Exception e) {
            e.printStackTrace();
            // fall back to a default value matching the declared return type
            Class<?> returnType = method.getReturnType();
            // Return types not listed, void included, get null, so a failed int-returning call
            // yields 0 rather than an error.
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
            } else {
                return null;
            }
        }
    }

    public static boolean setConfig(String key, String value) {
        // && short-circuits: once one wrapper returns false, the later ones are not called and
        // false is returned. mUpdate and mIot are not called here at all.
        return mBinder.setConfigParams(key, value) && mInfo.setConfigParams(key, value) && mData.setConfigParams(key, value) && mOption.setConfigParams(key, value);
    }
}
