/*
 * Creates a dynamic proxy for the CLXPlayerController interface and routes each call made on it.
 * The constructor builds one CLXPlayerControllerImpl and records a signature string for each of
 * its public methods. On each call, invoke rebuilds the signature of the called method. A match
 * runs the call on the controller impl. Otherwise the call goes to the media player that the impl
 * returns, or falls back to a default value when there is no player yet.
 */
package com.v2.clsdk.player;

import android.content.Context;

import com.v2.clsdk.common.CLLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class CLXPlayerProxyHandler implements InvocationHandler
{
    private static final String TAG = "CLXPlayerInvocationHandler";

    CLXPlayerControllerImpl controllerImpl;

    //CLXPlayerController class method signature -> ImplClass instance
    Map<String, Object> ctrlImplMap = new HashMap<>();

    public CLXPlayerProxyHandler(Context ctx, CLXPlayerControllerInterface.SurfaceViewInitCallback initCallback)
    {
        controllerImpl = new CLXPlayerControllerImpl(ctx, initCallback);

        // getMethods includes inherited public methods, such as those of Object. A proxied
        // toString() yields "String_toString", matches, and so runs on the impl.
        Method[] methods = controllerImpl.getClass().getMethods();

        for(Method method : methods)
        {
            String signature = getMethodSignature(method);

            ctrlImplMap.put(signature, controllerImpl);
        }
    }

    /**
     * Get a controller proxy instance
     *
     * @param context ctx
     * @return ctrlProxy instance
     */
    public static CLXPlayerController getController(Context context,
        CLXPlayerControllerInterface.SurfaceViewInitCallback initCallback)
    {
        Class[] classes = new Class[1];
        classes[0] = CLXPlayerController.class;

        // Each call builds a fresh handler and therefore a fresh CLXPlayerControllerImpl. Proxies
        // never share controller state.
        CLXPlayerController controller = (CLXPlayerController)Proxy.newProxyInstance(CLXPlayerController.class.getClassLoader(),
            classes, new CLXPlayerProxyHandler(context,initCallback));
        return controller;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[]args) throws Throwable
    {
        String mSignature = getMethodSignature(method);

        Object implObject = ctrlImplMap.get(mSignature);

        //如果是controller实现的方法直接调用
        if(implObject != null)
        {
            try
            {
                // args is null for zero-argument methods, which Method.invoke accepts. Unwrapping
                // InvocationTargetException lets the proxy caller see the exception the impl
                // actually threw.
                return method.invoke(implObject, args);
            }
            catch(InvocationTargetException e)
            {
                throw e.getCause();
            }
        }
        else //如果mediaPlayer的方法
        {
            Object obj = controllerImpl.getMediaPlayer();

            if(obj != null)
            {
                try
                {
                    // This works only if the player object is an instance of the class that
                    // declares the called method. Otherwise Method.invoke throws
                    // IllegalArgumentException, which this catch does not unwrap.
                    return method.invoke(obj, args);
                }
                catch(InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
            else
            {
                CLLog.e(TAG, "CLXPlayer is null, please check the initialization code, error method="
                    + getMethodSignature(method));

                // Without a player, numeric returns come back as -1 of the matching type and
                // boolean returns as false. Every other type, including void, gets null.
                Class getClass = method.getReturnType();
                if( getClass==int.class)
                {
                    return -1;
                }
                else if( getClass==long.class)
                {
                    return -1L;
                }
                else if( getClass==float.class)
                {
                    return -1f;
                }
                else if( getClass==double.class)
                {
                    return -1d;
                }
                else if( getClass==boolean.class)
                {
                    return false;
                }
                else
                    return null;
            }

        }
    }

    /**
     * Get the method signature (return type_method name_argument1_argument2...)
     *
     * @param method the given method
     * @return the method signature
     */
    public static String getMethodSignature(Method method)
    {
        // Only simple type names are used. For example, this method itself maps to
        // "String_getMethodSignature_Method". Types with the same simple name from different
        // packages produce the same string.
        StringBuilder sb = new StringBuilder();
        sb.append(method.getReturnType().getSimpleName());
        sb.append("_");
        sb.append(method.getName());

        Class[] parameterTypes = method.getParameterTypes();

        for(Class paramType : parameterTypes)
        {
            sb.append("_");
            sb.append(paramType.getSimpleName());
        }

        return sb.toString();
    }
}
