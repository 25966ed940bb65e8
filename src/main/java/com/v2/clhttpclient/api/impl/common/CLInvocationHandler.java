/*
 * Builds a dynamic proxy for the common API that forwards each call to one of three request
 * objects: GateWay, Info and Update. createInstance rebuilds those objects, keeps them in static
 * fields, and maps the public method signatures of each to its owner in sdkMap. invoke then looks
 * up the called method's signature and runs it on that owner. Because the state is static, each
 * createInstance call changes the targets for proxies made earlier. When a forwarded call throws,
 * invoke returns a default value for the return type instead of rethrowing.
 */
package com.v2.clhttpclient.api.impl.common;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.protocol.common.ICommon;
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
    
    public static GateWay mGateWay;
    public static Info mInfo;
    public static Update mUpdate;
    
    static List<Object> sdkList = new ArrayList<Object>();
    static Map<String, Object> sdkMap = new HashMap<String, Object>();
    
    public static ICommon createInstance(Class<?> clazz, IDns dns, BaseConfiguration baseConfiguration) {
        mGateWay = new GateWay(dns, baseConfiguration);
        mInfo = new Info(dns, baseConfiguration);
        mUpdate = new Update(dns, baseConfiguration);
        
        sdkList.clear();
        sdkList.add(mGateWay);
        sdkList.add(mInfo);
        sdkList.add(mUpdate);
        
        // 按方法签名把调用分派到对应的实现对象
        for (Object sdk : sdkList) {
            Class<?> className = sdk.getClass();
            
            Method[] methods = className.getMethods();
            for (Method method : methods) {
                String sign = ProxyUtils.getMethodSignature(method);
                // sdkMap is never cleared; when two objects yield the same signature, the later
                // one in the list wins, so Update takes precedence over Info and GateWay.
                sdkMap.put(sign, sdk);
            }
        }
        // The proxy implements only the interfaces clazz declares directly, so the cast holds only
        // when one of them is ICommon.
        return (ICommon) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), new CLInvocationHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // With no mapped object the target is null, and invoking an instance method on null
            // throws; the catch below then returns a default value.
            return method.invoke(sdkMap.get(ProxyUtils.getMethodSignature(method)), args);
        } catch (Exception e) {
            e.printStackTrace();
            
            // 得到方法的返回值类型：
            Class<?> rt = method.getReturnType();
            // Defaults are "" for String, 0 for int, long and short, false for boolean, and null
            // for every other type.
            if (String.class == rt) {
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

    /***
     * 设置SDK的公共配置信息, 比如productKey productSecret, deviceType等
     */
    public static boolean setConfig(String key, String value) {
        // The key goes to all three objects in order, but && short-circuits: if GateWay returns
        // false, Info and Update are not updated. The fields are null until createInstance has
        // run.
        return mGateWay.setConfigParams(key, value) && mInfo.setConfigParams(key, value) && mUpdate.setConfigParams(key, value);
    }
}
