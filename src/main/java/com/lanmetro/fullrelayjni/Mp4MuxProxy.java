/*
 * Declares JNI entry points into native MP4 muxing libraries, which are loaded when the class
 * initializes, plus a TCP buffer callback that native code invokes through JNICBTCPBuffer. Most
 * instance methods take a long handle as their first argument.
 */
package com.lanmetro.fullrelayjni;

public class Mp4MuxProxy {
    public native long AM_Mp4mux_Proxy_Init(long threads);

    public native int AM_mp4mux_proxy_uninit(long handle);

    public native boolean AM_mp4mux_proxy_setlibrary(long inst, String library_path);

    public native boolean AM_mp4mux_proxy_setavtype(long handle, int audioType, int videoType);

    public native long AM_mp4mux_proxy_getcb(long handle);

    public native boolean AM_mp4mux_proxy_startraw2mp4(long handle, String apk_path, String lib_path);

    public native void AM_mp4mux_proxy_cancelraw2mp4(long handle);

    public native void AM_mp4mux_proxy_startrecord(long handle);

    public native String AM_mp4mux_proxy_stoprecord(long handle);

    public static native String AM_mp4mux_proxy_Get_Version();

    public static native String AM_mp4mux_Get_Version();

    /**
     * Static, so a callback set through any instance is shared by all instances and replaces the
     * previous one.
     */
    public static TCPBufferCallback cbTCPBuffer = null;

    public void SetTCPBufferCB(TCPBufferCallback callback) {
        cbTCPBuffer = callback;
    }

    // 由 native 层回调
    private void JNICBTCPBuffer(int ad, long userdata) {
        // Reads the shared field once into a local, so a concurrent SetTCPBufferCB(null) between
        // the check and the call cannot cause a NullPointerException.
        TCPBufferCallback callback = cbTCPBuffer;
        if (callback != null)
            callback.HandleTCPBufferCBUserData(ad, userdata);
    }

    static {
        // The three libraries load in this order on first class initialization, and a failure in
        // any one of them fails initialization of the whole class.
        System.loadLibrary("mp4mux");
        System.loadLibrary("mv3_platform");
        System.loadLibrary("mp4muxproxy");
    }

}
