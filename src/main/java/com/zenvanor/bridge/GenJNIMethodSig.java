/*
 * Builds a table of a class's callable methods for the bridge, keyed by method name, each paired
 * with its JNI type signature. getMethodSet filters the class's public methods through
 * _getUserDeclaredMethods. _getMethodSig then walks the parameter and return types, passing each
 * type to _getClassSig and each primitive to _getPrimitiveSig. For example, void foo(int,
 * String[]) yields "(I[Ljava/lang/String;)V".
 */
package com.zenvanor.bridge;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Generate JNI method signature from Java Method
 */

public class GenJNIMethodSig {


    /**
     * Returns null for a null class, otherwise one entry per distinct name. Overloads share a
     * name, so the first one met in getMethods order is kept, and each later one is logged to
     * stderr and dropped.
     */
    public static Map<String, JNIMethodItem> getMethodSet(Class cls) {
        if (cls == null) return null;
        ArrayList<Method> methods = _getUserDeclaredMethods(cls);
        Map<String, JNIMethodItem> items = new HashMap<>(methods.size());
        for (Method m : methods) {
            if (items.containsKey(m.getName())) {
                String errMsg = String.format("Fatal error: Duplicate function in ZenvaNor Module: %s@%s, will ignore this one.", m.getName(), cls.getName());
                System.err.println(errMsg);
            } else {
                JNIMethodItem item = new JNIMethodItem();
                item.setMethodName(m.getName());
                item.setMethod(m);
                item.setSig(_getMethodSig(m, null));
                items.put(m.getName(), item);
            }
        }
        return items;
    }

    private static ArrayList<Method> _getUserDeclaredMethods(Class cls) {
        // getMethods lists only public methods, inherited ones included. Methods declared by any
        // java.* class, such as those of Object, are skipped below.
        Method[] methods = cls.getMethods();
        ArrayList<Method> results = new ArrayList<>(methods.length);

        for (Method m : methods) {
            Class declaringClass = m.getDeclaringClass();
            if (declaringClass.getName().startsWith("java.")) continue;
            int modifiers = m.getModifiers();
            boolean isStatic = Modifier.isStatic(modifiers);
            // getInstance is kept only when it is static, because it is how the instance is
            // obtained. Every other method is kept only when it is non-static.
            boolean isGetInstance = m.getName().equals("getInstance");
            if (isGetInstance) {
                if (isStatic) results.add(m);
            } else if (!isStatic) {
                results.add(m);
            }
        }

        return results;
    }

    private static String _getMethodSig(Method method, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder(32);
        }
        sb.append('(');
        for (Class argType : method.getParameterTypes()) {
            _getClassSig(argType, sb);
        }
        sb.append(')');
        Class returnClass = method.getReturnType();
        _getClassSig(returnClass, sb);
        return sb.toString();
    }

    private static String _getClassSig(Class cls, StringBuilder sb) {
        if (sb == null) {
            sb = new StringBuilder(32);
        }
        // Each array level adds one '['. For int[][] this appends "[[" and then "I".
        while (cls.isArray()) {
            sb.append('[');
            cls = cls.getComponentType();
            if (cls == null) break;
        }
        if (cls.isPrimitive()) {
            sb.append(_getPrimitiveSig(cls));
        } else {
            // Reference types use the class name with dots turned to slashes, e.g.
            // java.lang.String becomes "Ljava/lang/String;".
            sb.append("L").append(cls.getName().replace('.', '/')).append(';');
        }
        return sb.toString();
    }

    private static String _getPrimitiveSig(Class cls) {
        if (cls == Integer.TYPE) {
            return "I";
        } else if (cls == Void.TYPE) {
            return "V";
        } else if (cls == Boolean.TYPE) {
            return "Z";
        } else if (cls == Byte.TYPE) {
            return "B";
        } else if (cls == Character.TYPE) {
            return "C";
        } else if (cls == Short.TYPE) {
            return "S";
        } else if (cls == Double.TYPE) {
            return "D";
        } else if (cls == Float.TYPE) {
            return "F";
        } else {
            // long is the one primitive not tested above, so it falls through to "J".
            return "J";
        }
    }
}
