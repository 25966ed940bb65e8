/*
 * A mutable holder for one module's name, reflected class, instance and methods. Setters store the
 * given references without checks or copies, so changes to the map passed in show through
 * getMethodSet.
 */
package com.zenvanor.bridge;

import java.util.Map;

/**
 * A loaded ZenvaNor module: its class, its getInstance() singleton and its methods by name.
 */
public class JNIClassMethodItem {
    private String clsName;
    private Class clsClass;
    private Object clsInstance;
    /**
     * Keyed by method name, so two methods that share a name cannot both be held.
     */
    private Map<String, JNIMethodItem> methodSet;

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public Class getClsClass() {
        return clsClass;
    }

    public void setClsClass(Class clsClass) {
        this.clsClass = clsClass;
    }

    public Object getClsInstance() {
        return clsInstance;
    }

    public void setClsInstance(Object clsInstance) {
        this.clsInstance = clsInstance;
    }

    public Map<String, JNIMethodItem> getMethodSet() {
        return methodSet;
    }

    public void setMethodSet(Map<String, JNIMethodItem> methodSet) {
        this.methodSet = methodSet;
    }
}
