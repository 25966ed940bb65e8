/*
 * Lazily obtains the LogonSession by reflectively calling the static getInstance of a class loaded
 * by name, caching the result under a class-wide lock.
 */
package com.v3.clsdk.session;

import java.lang.reflect.Method;

public class LogonSessionProxy {
    private static LogonSession mInstance;

    public static synchronized LogonSession getInstance() {
        if(mInstance == null){
            try{
                Class<?> clazz = Class.forName("com.v2.clsdk.liboldp2p.LogonSessionImpl");
                Method method = clazz.getDeclaredMethod("getInstance");
                mInstance = (LogonSession)method.invoke(null);
            } catch (Exception e){
                e.printStackTrace();
                // Any failure, including the class being absent, caches the placeholder
                // permanently, so loading is never retried.
                mInstance = LogonSessionHolder.getInstance();
            }
        }
        return mInstance;
    }
}
