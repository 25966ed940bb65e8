/*
 * Adds no members and forwards its six connection arguments unchanged to LCOpenSDK_Param.
 */
package com.lorreno.opensdk.media

open class LCOpenSDK_ParamRecord(
    accessToken: String,
    deviceID: String,
    channelID: Int,
    psk: String,
    playToken: String,
    tlsEnable: Boolean
) :
    LCOpenSDK_Param(
        accessToken,
        deviceID,
        channelID,
        psk,
        playToken,
        tlsEnable
    )
