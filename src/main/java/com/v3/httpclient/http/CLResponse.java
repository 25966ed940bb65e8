/*
 * Carries the result of a request as two integer codes and a message. The constants are fixed
 * negative values, apart from 0 for success, that callers can compare with code. sdkCode starts at
 * -1, while code starts at 0, which equals ERROR_CODE_SUCCESS. A response whose code is never set
 * therefore reads as success.
 */
package com.v3.httpclient.http;

public class CLResponse {

    public static final int ErrorCannotConnectToHost = -1004;
    public static final int ErrorTimedOut = -1001;
    public static final int NotConnectedToInternet = -1009;
    public static final int ErrorDNSLookupFailed = -1006;
    public static final int ErrorUnsupportedURL = -1002;
    public static final int ErrorSecureConnectionFailed = -1200;
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_UNKNOWN = -1;
    public static final int ERROR_CODE_EXCEPTION = -9999;
    public static final int ErrorNullPointer = -10000;

    int code;
    String message;
    /**
     * The -1 default equals ERROR_CODE_UNKNOWN, so the value stays distinguishable until
     * setSdkCode runs.
     */
    int sdkCode = -1;

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return String.format("[sdkCode=[%s], code=%d, message=%s]", sdkCode, code, message);
    }

}
