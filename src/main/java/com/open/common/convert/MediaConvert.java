/*
 * Static native entry points that all act on a long handle. createObject returns the handle, the
 * put, convert, listener and index calls take it as their last argument, and destroyObject
 * releases it.
 */
package com.open.common.convert;

import com.open.opensdk.OpenSDK_ConvertOsdInfo;

public class MediaConvert {
    /**
     * Returns the handle that every other method here takes as its last argument.
     */
    static public native long createObject();
    static public native void destroyObject(long object);
    static public native int putData(byte[] data,int len,long object) ;
    static public native int putDataEx(byte[] data,int len,String callId,long object) ;

    static public native int putDataWithOsdOpt(byte[] data, int len, OpenSDK_ConvertOsdInfo openSDKOsdInfo,long object);
    static public native int putDataWithFramerate(byte[] data, int len, int framerate,long object);

    /**
     * startConvertReal adds a leading convertType argument that startConvert lacks, and the two
     * take isLogin and docId in a different order.
     */
    static public native int startConvertReal(int convertType,String fileName,int isLogin,String docId,long object) ;
    static public native int startConvert(String fileName,String docId,int isLogin,long object) ;
    static public native int stopConvert(long object); //停止转换接口
    static public native void setListener(Object listener,long object) ;
    static public native void setIndex(int index,long object) ;

}
