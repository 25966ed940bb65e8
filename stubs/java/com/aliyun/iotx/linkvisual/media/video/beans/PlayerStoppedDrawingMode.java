/*
 * Stand-in for the video SDK's drawing mode after a player stops (com.aliyun.iotx.linkvisual, not
 * served by any registry).
 */
package com.aliyun.iotx.linkvisual.media.video.beans;

public enum PlayerStoppedDrawingMode {
    ALWAYS_KEEP_LAST_FRAME, ALWAYS_BLACK
}
