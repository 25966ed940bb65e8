/*
 * Declares the JNI entry points behind AudioTalker; each one except createAudioTalker takes the
 * long handle that createAudioTalker returns. Nothing here loads a native library, so one
 * providing these methods must be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError.
 */
package com.open.common.talk;

public class NativeAudioTalker {

    public static native boolean chooseAudioChannel(long handle, int channel, boolean enable);

    public static native long createAudioTalker(String params);

    public static native void destroyAudioTalker(long handle);

    public static native int getAudioChannelNum(long handle);

    public static native long getRecvAudioCallBack(long handle);

    public static native void inputData(long handle, byte[] recvBytes, int len);

    /**
     * Here, and in setSEnhanceMode and setVolume, the handle is the last parameter rather than the
     * first.
     */
    public static native boolean isOptHandleOK(String source, long handle);

    public static native int playSound(long handle);

    public static native int setListener(long handle, Object listener);

    public static native boolean setSEnhanceMode(int enhanceMode, long handle);

    public static native boolean setVolume(int volumePercent, long handle);

    public static native int startSampleAudio(long handle);

    public static native int startTalk(long handle);

    public static native int stopSampleAudio(long handle);

    public static native int stopSound(long handle);

    public static native void stopTalk(long handle);
}
