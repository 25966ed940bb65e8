/*
 * Java side of a call bridge between native game code and Java module classes. Native code calls
 * callFunction with a class name, a method name, a callback number and arguments. The class is
 * loaded once, its static getInstance object and method table are cached in s_clsMethodSet, and
 * the method is invoked by reflection. Results go back either as the array callFunction returns,
 * or later through ReturnCallerSuccess, ReturnCallerError and OnEvent, which post to the Cocos2d-x
 * GL thread before calling JNIStub.
 */
package com.zenvanor.bridge;

import android.text.TextUtils;
import android.util.Log;

import com.calvoria.mslict.JNIStub;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ZenvaNor {
    /**
     * Prefix for every error message built here, and the log tag.
     */
    public static final String TAG = "ZenvaNor:";

    /**
     * An entry is added only after getInstance has succeeded, so a class that failed to load is
     * tried again on the next call.
     */
    static Map<String, JNIClassMethodItem> s_clsMethodSet = new HashMap<>(16);

    /**
     * The arguments are checked on the calling thread, so a bad array throws here rather than on
     * the GL thread. Then sn and the same args array are handed to native code on the GL thread.
     * The result is always true, and the method does not wait for the native call.
     */
    public static boolean ReturnCallerSuccess(int sn, Object... args) {
        // 检查是否符合要求
        if (!_checkArrayIsJavaObjectArray(args))
            throw new RuntimeException("array must be Object[], but now args=" + args);

        Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mainActivity.runOnGLThread(
                new Runnable() {
                    @Override
                    public void run() {
                        JNIStub.ReturnCallerSuccess(sn, args);
                    }
                });
        return true;
    }

    /**
     * Same flow as ReturnCallerSuccess, but reports the sn as failed.
     */
    public static boolean ReturnCallerError(int sn, Object... args) {
        if (!_checkArrayIsJavaObjectArray(args))
            throw new RuntimeException("array must be Object[], but now args=" + args);

        Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JNIStub.ReturnCallerError(sn, args);
            }
        });
        return true;
    }

    public static boolean OnEvent(String evtObj, String evtKey, Object... args) {
        // 检查是否符合要求
        if (!_checkArrayIsJavaObjectArray(args))
            throw new RuntimeException("array must be Object[], but now args=" + args);
        // A null or empty object or key skips the post entirely, but the method still returns
        // true.
        if (!TextUtils.isEmpty(evtObj) && !TextUtils.isEmpty(evtKey)) {
            Cocos2dxActivity mainActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            mainActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    JNIStub.OnCallerEvent(evtObj, evtKey, args);
                }
            });
        }
        return true;
    }

    /**
     * Returns an array whose first element is the success flag. On failure the second element is
     * the error message. On success the remaining elements are whatever the target method
     * returned.
     */
    public static Object[] callFunction(String clsName, String methodName, int sn, Object[] args) {
        String fullClsName = _getFullQualifiedName(clsName);
        // The cache key is clsName as passed, so "Foo" and "com.zenvanor.modules.Foo" get
        // separate entries and separate getInstance() calls.
        JNIClassMethodItem classItem = s_clsMethodSet.get(clsName);
        if (classItem == null) {
            Class cls;
            try {
                cls = Class.forName(fullClsName);
            } catch (ClassNotFoundException ce) {
                String errMsg = TAG + String.format("will not support class features: %s, %s", fullClsName, ce.toString());
                System.err.println(errMsg);
                return new Object[]{false, errMsg};
            } catch (Exception e) {
                e.printStackTrace();
                String errMsg = TAG + String.format("exception while load class %s, %s", fullClsName, e.toString());
                return new Object[]{false, errMsg};
            }
            Map<String, JNIMethodItem> methods = GenJNIMethodSig.getMethodSet(cls);
            if (methods == null) {
                String errMsg = TAG + String.format("get method list of %s failed", fullClsName);
                return new Object[]{false, errMsg};
            } else if (!methods.containsKey("getInstance")) {
                String errMsg = TAG + String.format("not found %s.getInstance() in %s", fullClsName, fullClsName);
                return new Object[]{false, errMsg};
            } else {
                classItem = new JNIClassMethodItem();
                classItem.setClsName(fullClsName);
                classItem.setClsClass(cls);
                classItem.setMethodSet(methods);
                try {
                    JNIMethodItem methodItem = methods.get("getInstance");
                    Method getInstanceM = methodItem.getMethod();
                    Object clsInstance = getInstanceM.invoke(null);
                    if (cls.isInstance(clsInstance)) {
                        classItem.setClsInstance(clsInstance);
                    } else {
                        String errMsg = TAG + String.format("%s.getInstance() returned object is not a %s.", fullClsName, fullClsName);
                        return new Object[]{false, errMsg};
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = TAG + String.format("call %s.getInstance to query instance failed.", fullClsName);
                    return new Object[]{false, errMsg};
                }
                s_clsMethodSet.put(clsName, classItem);
            }
        }
        JNIMethodItem methodItem = classItem.getMethodSet().get(methodName);
        if (methodItem == null) {
            String errMsg = TAG + String.format("not found method %s.%s()", fullClsName, methodName);
            return new Object[]{false, errMsg};
        }
        // An sn of -1 means there is no callback number. Any other value is prepended as the first
        // argument, so such target methods take the int sn first. E.g.
        // callFunction("LBMAIModelView", "createView", 7, {"#FFFFFF"}) invokes createView(7,
        // "#FFFFFF") on the cached instance.
        if (sn != -1) {
            Object[] argsNew = new Object[args.length + 1];
            argsNew[0] = sn;
            System.arraycopy(args, 0, argsNew, 1, args.length);
            args = argsNew;
        }

        Object retObj;
        try {
            Method targetM = methodItem.getMethod();
            Object target = classItem.getClsInstance();
            retObj = targetM.invoke(target, args);
        } catch (Throwable e) {
            e.printStackTrace();
            String errMsg = TAG + String.format("call method %s.%s failed. \nException info:%s", fullClsName, methodName, e.toString());
            Log.d(TAG, "callFunction: ret " + errMsg);
            return new Object[]{false, errMsg};
        }
        // A non-null result is cast to Object[] and flattened after the leading true, e.g.
        // returning {"url"} gives {true, "url"}. A void method or a null return gives just {true}.
        if (retObj != null) {
            Object[] ret = (Object[]) retObj;
            Object[] retx = new Object[ret.length + 1];
            retx[0] = true;
            System.arraycopy(ret, 0, retx, 1, ret.length);
            return retx;
        } else {
            return new Object[]{true};
        }
    }

    /**
     * Null and non-array values pass. An array passes only if its component type is Object or byte
     * and each element passes in turn. So {1, new byte[2]} passes, while an element of type
     * String[] or int[] fails.
     */
    private static boolean _checkArrayIsJavaObjectArray(Object array) {
        if (array == null) return true;
        Class cls = array.getClass();
        if (!cls.isArray()) return true;    // 不需要检查，直接返回true
        // 检查类型是否为Object，并再进入其内部检查是否都是Object
        Class cmpType = cls.getComponentType();
        if (cmpType.equals(Object.class) || cmpType.equals(byte.class)) {
            int sz = Array.getLength(array);
            for (int i = 0; i < sz; i++) {
                Object objx = Array.get(array, i);
                if (!_checkArrayIsJavaObjectArray(objx)) return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A name without a dot is a module class, e.g. "LBMAIModelView" becomes
     * "com.zenvanor.modules.LBMAIModelView".
     */
    private static String _getFullQualifiedName(String base) {
        // A name containing any dot is handed to Class.forName unchanged.
        if (!base.contains(".")) {
            return "com.zenvanor.modules." + base;
        }
        return base;
    }

    /**
     * Renders the full stack trace of a throwable into a string. A failure to close the
     * StringWriter is ignored.
     */
    private static String _getFullStackInfo(Throwable throwable) {
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            sw.flush();
            return sw.toString();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception e) {
                    /** 若关闭失败   assert ignore **/
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
    }
}
