/*
 * Mutable holder pairing a result code with the pan/tilt position returned with it. Both are set
 * by the caller, and the position stays null until setPtzPositionInfo is called.
 */
package com.v3.clsdk.model;

@SuppressWarnings("WeakerAccess")
public class GetPtzPositionResult {

    private int mCode;
    private PtzPositionInfo mPtzPositionInfo;

    public void setCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public void setPtzPositionInfo(PtzPositionInfo ptzPositionInfo) {
        this.mPtzPositionInfo = ptzPositionInfo;
    }

    public PtzPositionInfo getPtzPositionInfo() {
        return mPtzPositionInfo;
    }
}
