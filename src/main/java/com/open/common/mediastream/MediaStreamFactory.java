package com.open.common.mediastream;

/**
 * JNI front of the native stream factory's settings.
 */
public class MediaStreamFactory {

    public static native void setCustomDNS(String dns, int type);
}
