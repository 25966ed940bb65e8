/*
 * Stand-in for the video SDK's intercom error (com.aliyun.iotx.linkvisual, not served by any
 * registry).
 */
package com.aliyun.iotx.linkvisual.media.audio;

public class LiveIntercomException extends Exception {
    public LiveIntercomException(String message) {
        super(message);
    }
}
