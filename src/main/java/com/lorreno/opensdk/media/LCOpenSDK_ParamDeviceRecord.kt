/*
 * Carries the settings for playing a recording stored on the device: a file id with start and end
 * times, an offset, a definition mode and an isOpt flag. The shared access arguments are passed up
 * to LCOpenSDK_ParamRecord.
 */
package com.lorreno.opensdk.media

class LCOpenSDK_ParamDeviceRecord(
    accessToken: String,
    deviceID: String,
    channelID: Int,
    psk: String,
    playToken: String,
    var fileId: String,
    var startTime: Long,
    var endTime: Long,
    var offsetTime: Int,
    var definitionMode: Int,
    var isOpt: Boolean,
    var productId: String,
    tlsEnable: Boolean
) :
    LCOpenSDK_ParamRecord(
        accessToken,
        deviceID,
        channelID,
        psk,
        playToken,
        tlsEnable
    ) {
    /**
     * productId and the inherited token, key and device values are not part of this string.
     */
    override fun toString(): String {
        return "LCOpenSDK_ParamDeviceRecord{" +
                "fileId='" + fileId + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", offsetTime=" + offsetTime +
                ", definitionMode=" + definitionMode +
                ", isOpt=" + isOpt +
                '}'
    }
}
