package com.lorreno.opensdk.media.realtime.listener

import com.lorreno.opensdk.base.PlayerInterface
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal

/**
 * Window that plays a realtime stream.
 */
interface IPlayRealWindow : PlayerInterface {
    /**
     * Tells whether P2P is enabled.
     *
     * @return true if P2P is enabled, false otherwise
     */
    fun isP2P(): Boolean

    /**
     * Stops the RTSP real timer player.
     *
     * @param isKeepLastFrame Whether or not keep last receive frame
     */
    fun stopRtspReal(isKeepLastFrame: Boolean)

    /**
     * Starts the realtime player.
     *
     * @param token play token
     * @param deviceID device id
     * @param decryptKey stream decryption key
     * @param channelID channel id
     * @param bateMode stream mode
     * @param isOpt opt flag
     */
    @Deprecated("This interface is no longer maintained. It is recommended to use LCOpenSDK as the parameter transfer_ Interface of ParamReal")
    fun playRtspReal(
        token: String, deviceID: String, decryptKey: String,
        channelID: Int, bateMode: Int, isOpt: Boolean
    )

    /**
     * Starts the realtime player.
     *
     * @param paramReal realtime play parameters
     */
    fun playRtspReal(paramReal: LCOpenSDK_ParamReal)


    /**
     * Set the callback object of playRealListener.
     *
     * @param listener realtime play listener
     */
    fun setPlayRealListener(listener: LCOpenSDK_PlayRealListener)
}
