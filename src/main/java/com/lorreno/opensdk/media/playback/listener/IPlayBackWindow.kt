/*
 * Declares a playback window contract on top of PlayerInterface: register an
 * LCOpenSDK_PlayBackListener, start a record stream from LCOpenSDK_ParamRecord, change speed,
 * seek, pause or resume, and stop with an option to keep the last frame.
 */
package com.lorreno.opensdk.media.playback.listener

import com.lorreno.opensdk.base.PlayerInterface
import com.lorreno.opensdk.media.LCOpenSDK_ParamRecord
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener

interface IPlayBackWindow : PlayerInterface {

    fun isP2P(): Boolean

    /*
    * 配置回调接口监听
    * */
    fun setPlayBackListener(listener: LCOpenSDK_PlayBackListener)

    fun playRecordStream(paramRecord: LCOpenSDK_ParamRecord)

    fun setPlaySpeed(playSpeed: Int)

    fun stopRecordStream(isKeepLastFrame: Boolean)

    fun seek(seekSeconds: Long)

    fun pauseAsync()

    fun resumeAsync()

}
