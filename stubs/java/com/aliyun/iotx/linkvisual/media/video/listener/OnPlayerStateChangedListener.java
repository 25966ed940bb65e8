/*
 * Stand-in for the video SDK's player listener (com.aliyun.iotx.linkvisual, not served by any
 * registry).
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int playerState);
}
