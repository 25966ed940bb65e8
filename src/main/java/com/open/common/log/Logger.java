/*
 * Sends log output to a native library. Loading the class loads that library, writes a start
 * message and sets the native level to the widest value with an empty service string. The plain
 * methods d, i, w, e and f pass a tag and message straight through. The Db* methods first look up
 * the caller's file, line and class.method from the current stack. They then pass that location, a
 * format string and four string parameters to the private native method of the same level.
 */
package com.open.common.log;

public class Logger {
    public static final String TAG = "Logger";

    /**
     * Level values for setLogLevel and setPlaysdkLogLevel, ordered from 0 (fatal) to 5 (all).
     */
    public static final int logLevelFatal = 0;
    public static final int logLevelErr = 1;
    public static final int logLevelWarning = 2;
    public static final int logLevelInfo = 3;
    public static final int logLevelDebug = 4;
    public static final int logLevelAll = 5;

    public static final int LogFileModeNewFile = 0;
    public static final int LogFileModeRollFile = 1;

    static {
        // The library must be loaded before any native method below can run, including the d call
        // on the next line, so this order is required. If loading fails, the JVM throws an error
        // and class initialisation fails with it.
        System.loadLibrary("OpenSDK");
        Logger.d(TAG, "start load OpenSDK\n");
        // Starts at logLevelAll (5), so every message level is let through until a caller sets a
        // lower level.
        Logger.setLogLevel(logLevelAll, "");
    }
    public static native void setLogLevel(int logLevel, String logService);
    public static native void setLogFile(String fileName, int fileSize, int maxFileCount);
    public static native void setPlaysdkLogLevel(int logLevel);
    public static native void d(String tag, String msg);
    public static native void i(String tag, String msg);
    public static native void w(String tag, String msg);
    public static native void e(String tag, String msg);
    public static native void f(String tag, String msg);

    /**
     * These natives take the source location already worked out; they are reached only through the
     * public Db* wrappers below.
     */
    private static native void DBd(String tag, String sourceName, int lineNumber, String classMethodName, String format, String param1, String param2, String param3, String param4);
    private static native void DBi(String tag, String sourceName, int lineNumber, String classMethodName, String format, String param1, String param2, String param3, String param4);
    private static native void DBw(String tag, String sourceName, int lineNumber, String classMethodName, String format, String param1, String param2, String param3, String param4);
    private static native void DBe(String tag, String sourceName, int lineNumber, String classMethodName, String format, String param1, String param2, String param3, String param4);
    private static native void DBf(String tag, String sourceName, int lineNumber, String classMethodName, String format, String param1, String param2, String param3, String param4);
    public static void Dbd(String tag , String format, String param1, String param2, String param3, String param4){
        // Index 0 is this method itself, so index 1 is the frame that called Dbd. A caller that
        // routes through its own helper method records the helper's location instead.
        StackTraceElement stackElement  =  new Throwable().getStackTrace()[1];
        // The file name can be null when debug info is absent, and it is replaced by an empty
        // string. The line number is passed as returned and can be negative when unavailable.
        String sourceName =  stackElement.getFileName() == null?"": stackElement.getFileName();
        // For example, class com.example.Player and method start give "com.example.Player.start".
        String classMethodName =  stackElement.getClassName()+"."+stackElement.getMethodName();
        DBd(tag, sourceName , stackElement.getLineNumber(), classMethodName, format, param1, param2, param3, param4);
    }
    /**
     * Same stack capture as Dbd, but sent to the error-level native.
     */
    public static void Dbe(String tag , String format, String param1, String param2, String param3, String param4){
        StackTraceElement stackElement  =  new Throwable().getStackTrace()[1];
        String sourceName =  stackElement.getFileName() == null?"": stackElement.getFileName();
        String classMethodName =  stackElement.getClassName()+"."+stackElement.getMethodName();
        DBe(tag, sourceName , stackElement.getLineNumber(), classMethodName, format, param1, param2, param3, param4);
    }
    /**
     * Same stack capture as Dbd, but sent to the fatal-level native.
     */
    public static void Dbf(String tag , String format, String param1, String param2, String param3, String param4){
        StackTraceElement stackElement  =  new Throwable().getStackTrace()[1];
        String sourceName =  stackElement.getFileName() == null?"": stackElement.getFileName();
        String classMethodName =  stackElement.getClassName()+"."+stackElement.getMethodName();
        DBf(tag, sourceName , stackElement.getLineNumber(), classMethodName, format, param1, param2, param3, param4);
    }
    /**
     * Same stack capture as Dbd, but sent to the info-level native.
     */
    public static void Dbi(String tag , String format, String param1, String param2, String param3, String param4){
        StackTraceElement stackElement  =  new Throwable().getStackTrace()[1];
        String sourceName =  stackElement.getFileName() == null?"": stackElement.getFileName();
        String classMethodName =  stackElement.getClassName()+"."+stackElement.getMethodName();
        DBi(tag, sourceName , stackElement.getLineNumber(), classMethodName, format, param1, param2, param3, param4);
    }
    /**
     * Same stack capture as Dbd, but sent to the warning-level native.
     */
    public static void Dbw(String tag , String format, String param1, String param2, String param3, String param4){
        StackTraceElement stackElement  =  new Throwable().getStackTrace()[1];
        String sourceName =  stackElement.getFileName() == null?"": stackElement.getFileName();
        String classMethodName =  stackElement.getClassName()+"."+stackElement.getMethodName();
        DBw(tag, sourceName , stackElement.getLineNumber(), classMethodName, format, param1, param2, param3, param4);
    }

    public static native String getLogID();
}
