/*
 * Wraps the native stream reporter behind one lazily created instance whose public methods each
 * forward straight to a static native method and return its result unchanged. The report server's
 * address is given to init, devices are added as a string through addDeviceInfo, and the start and
 * stop of a pull are reported per device, session, channel and stream type.
 */
package com.open.common.login;

/**
 * JNI front of the native stream reporter, which tells the report server when a stream is pulled
 * and stopped. Like LoginManager, one instance to call through; the natives come with the SDK's
 * library.
 */
public class ReportManager {
    /**
     * The volatile field together with the double null check in getInstance lets threads racing on
     * first use create only one instance and see it fully built.
     */
    private static volatile ReportManager sInstance;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        if (sInstance == null) {
            synchronized (ReportManager.class) {
                if (sInstance == null) {
                    sInstance = new ReportManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * port is a Java char, an unsigned 16-bit value, so it can hold every port from 0 to 65535.
     */
    private static native boolean jniInit(String ip, char port, int protocol, int timeOutMilliSec);
    private static native void jniUnInit();
    private static native void jniAddDeviceInfo(String devices);
    private static native boolean jniReportPullStream(String deviceId, String sessionId, int channelId, int streamType, int timeStamp);
    private static native boolean jniReportStopPullStream(String deviceId, String sessionId, int channelId, int streamType);
    private static native int jniGetStreamMode(String sessionId, int channelId, int streamType, int timeout);

    public boolean init(String ip, char port, int protocol, int timeOutMilliSec) {
        return jniInit(ip, port, protocol, timeOutMilliSec);
    }

    public void unInit() {
        jniUnInit();
    }

    public void addDeviceInfo(String devices) {
        jniAddDeviceInfo(devices);
    }

    public boolean reportPullStream(String deviceId, String sessionId, int channelId, int streamType, Integer timeStamp) {
        // A null timeStamp is sent as 0, since the native method takes a primitive int.
        return jniReportPullStream(deviceId, sessionId, channelId, streamType, timeStamp == null ? 0 : timeStamp);
    }

    public boolean reportStopPullStream(String deviceId, String sessionId, int channelId, int streamType) {
        return jniReportStopPullStream(deviceId, sessionId, channelId, streamType);
    }

    public int getStreamMode(String sessionId, int channelId, int streamType, int timeout) {
        return jniGetStreamMode(sessionId, channelId, streamType, timeout);
    }
}
