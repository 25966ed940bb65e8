/*
 * Contract for live video on top of PlayControl: open a stream from real-time parameters, stop it,
 * and ask whether the connection is P2P.
 */
package com.lorreno.opensdk.media.realtime;

import com.lorreno.opensdk.base.PlayControl;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;

public interface IPlayRealProxy extends PlayControl {
    /**
     * 打开实时视频
     * @param param 实时视频参数
     */
    void playRtspReal(LCOpenSDK_ParamReal param, String callbackInfo);

    /**
     * 停止播放
     */
    void stopRtspReal(boolean isStopAudio);

    boolean isP2P();
}
