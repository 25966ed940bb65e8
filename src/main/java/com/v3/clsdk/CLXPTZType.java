package com.v3.clsdk;

/**
 * The pan-tilt commands a session sends (XmppManager.setPtzPosition).
 */
public enum CLXPTZType {
    CLXPTZTypeDoOnce,
    CLXPTZTypeSetPosition,
    CLXPTZTypeResetPosition,
    CLXPTZTypeDoContinuos,
    CLXPTZTypeStopContinuos
}
