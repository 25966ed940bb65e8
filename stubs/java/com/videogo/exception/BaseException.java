/*
 * Stand-in for the camera cloud SDK's exception (com.videogo, not served): a failed cloud request,
 * whose getObject() is the ErrorInfo.
 */
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
    private final ErrorInfo errorInfo = new ErrorInfo();

    public BaseException(String message, int errorCode) {
        super(message);
        errorInfo.errorCode = errorCode;
        errorInfo.description = message;
    }

    public Object getObject() {
        return errorInfo;
    }
}
