package com.zenvanor.bridge;

import java.lang.reflect.Method;

/**
 * One public method of a ZenvaNor module: its name, the reflected method and its JNI signature.
 */
public class JNIMethodItem {
    private String methodName;
    private Method method;
    private String sig;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }
}
