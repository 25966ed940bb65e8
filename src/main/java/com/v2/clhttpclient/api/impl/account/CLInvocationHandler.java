/*
 * Dispatches IAccount calls through a java.lang.reflect.Proxy to four request objects.
 * createInstance builds History, Option, Session and ThirdParty from one DNS and configuration,
 * maps each public method signature to its owner, and returns the proxy. invoke looks the owner up
 * by signature and calls it reflectively. All of this state is static, so every proxy and handler
 * shares it, and createInstance must run before invoke or setConfig; failures become default
 * return values.
 */
package com.v2.clhttpclient.api.impl.account;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.protocol.account.IAccount;
import com.v2.clhttpclient.utils.ProxyUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CLInvocationHandler implements InvocationHandler {
    private static final String TAG = CLInvocationHandler.class.getSimpleName();
    /**
     * Set anew by each createInstance; setConfig dereferences all four, so they must be non-null
     * before it is called.
     */
    public static History mHistory;
    public static Option mOption;
    public static Session mSession;
    public static ThirdParty mThirdParty;

    /**
     * The list holds the four objects of the latest createInstance call only. A
     * signature is one map key, so when several objects share a method the later registration
     * wins.
     */
    static List<Object> sdkList = new ArrayList<>();
    /**
     * Not cleared between calls; since the same four classes register each time, every key is
     * rewritten and ends up on the newest objects.
     */
    static Map<String, Object> sdkMap = new HashMap<>();

    public static IAccount createInstance(Class<?> face, IDns dns, BaseConfiguration config) {
        mHistory = new History(dns, config);
        mOption = new Option(dns, config);
        mSession = new Session(dns, config);
        mThirdParty = new ThirdParty(dns, config);

        sdkList.clear();
        sdkList.add(mHistory);
        sdkList.add(mOption);
        sdkList.add(mSession);
        sdkList.add(mThirdParty);

        // The loop follows list order: History, Option, Session, ThirdParty.
        // Shared methods such as setConfig end up on the newest object that has them.
        for (Object obj : sdkList) {
            Class<?> clazz = obj.getClass();
            //获得该类中的所有方法
            Method[] methods = clazz.getMethods();
            if (methods != null && methods.length > 0) {
                for (Method method : methods) {
                    String signature = ProxyUtils.getMethodSignature(method);
                    sdkMap.put(signature, obj);
                }
            }
        }

        // The proxy implements the interfaces declared by face, not face itself; each proxy gets a
        // new handler, which holds no state of its own.
        return (IAccount) Proxy.newProxyInstance(face.getClassLoader(), face.getInterfaces(), new CLInvocationHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        try {

            /**
             *  历史操作的
             *    getLoginDetails
             *    getDeviceLoginDetails
             */

            /**
             *  设置相关的，包含修改邮箱，忘记密码相关
             *     resetPasswordByMobile
             *     resetPasswordByEmail
             *     bindMobile
             *     vipSet
             *     deleteAccount
             *     updatePwd
             *     changeEmail
             *     forgotPwd
             */

            /**
             *  账号session相关的
             *   login
             *   register
             */

            /**
             * 通过方法的签名来获取对应的对象
             */
            String signature = ProxyUtils.getMethodSignature(method);
            // An unknown signature gives null here, and invoking an instance method on null
            // throws, which lands in the catch below.
            Object obj = sdkMap.get(signature);

            // An exception thrown inside the target arrives wrapped in InvocationTargetException
            // and is caught below too, so the caller gets a default value instead.
            Object object = method.invoke(obj, args);

            return object;

        } catch (Exception w) {

            w.printStackTrace();

            /**
             * 如果出现一些异常，根据返回值返回相关的默认值
             */
            Class<?> ret = method.getReturnType();
            if (String.class == ret) {         // 查看方法的返回类型是否为String类型
                return "";                                          // 返回String类型
            } else if (int.class == method.getReturnType()) {  // 查看方法的返回类型是否为int类型
                return 0;
            } else if (boolean.class == method.getReturnType()) { // 查看方法的返回类型是否为boolean类型
                return false;
            } else if (long.class == method.getReturnType()) {  // 查看方法的返回类型是否为long类型
                return 0L;
            } else if (short.class == method.getReturnType()) {  // 查看方法的返回类型是否为short类型
                return (short) 0;
            }
        }
        return null;            // 若返回类型均不符合，则返回null
    }


    public static boolean setConfig(String key, String value) {
        // The && chain stops at the first false: if Option returns false, Session and ThirdParty
        // are never updated and the result is false, so the four objects can hold different
        // values.
        return mHistory.setConfigParams(key, value) && mOption.setConfigParams(key, value) && mSession.setConfigParams(key, value) && mThirdParty.setConfigParams(key, value);
    }

}
