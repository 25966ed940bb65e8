/*
 * Stand-in for the camera cloud SDK's error record (com.videogo, not served): the cloud's error
 * code and its message.
 */
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description=" + description + "}";
    }
}
