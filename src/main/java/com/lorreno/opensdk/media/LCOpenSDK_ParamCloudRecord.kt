/*
 * Carries the settings for cloud recording playback. The shared access and device arguments go up
 * to LCOpenSDK_ParamRecord, while the region, record type, offset, timeout and product id are kept
 * here as mutable properties.
 */
package com.lorreno.opensdk.media

class LCOpenSDK_ParamCloudRecord(
    accessToken: String,
    deviceID: String,
    channelID: Int,
    psk: String,
    playToken: String,
    var recordRegionId: String,
    var recordType: Int,
    var offsetTime: Int,
    var timeout: Int,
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
     * Lists only the cloud fields; productId and the inherited token, key and device values are
     * left out of the string.
     */
    override fun toString(): String {
        return "LCOpenSDK_ParamCloudRecord{" +
                "recordRegionId='" + recordRegionId + '\'' +
                ", recordType=" + recordType +
                ", offsetTime=" + offsetTime +
                ", timeout=" + timeout +
                '}'
    }
}
