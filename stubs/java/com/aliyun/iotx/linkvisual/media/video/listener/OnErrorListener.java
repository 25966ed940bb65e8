/*
 * Stand-in for the video SDK's player listener (com.aliyun.iotx.linkvisual, not served by any
 * registry).
 */
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {
    void onError(PlayerException e);
}
