/*
 * Parameters for a talk session, adding `isOpt`, `talkType` and `productId` to `LCOpenSDK_Param`.
 * Unlike `LCOpenSDK_ParamReal`, it keeps no copy of the TLS flag and hands it only to the
 * superclass.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamTalk extends LCOpenSDK_Param {

    private boolean isOpt;
    private String talkType;
    private String productId;

    public LCOpenSDK_ParamTalk(String deviceId, String token, int streamId, String channelId,
                               String recordId, boolean isOpt, String talkType, String productId, boolean tlsEnable) {
        // `tlsEnable` lives only in the superclass for this type.
        super(deviceId, token, streamId, channelId, recordId, tlsEnable);
        this.isOpt = isOpt;
        this.talkType = talkType;
        this.productId = productId;
    }

    public String getTalkType() {
        return talkType;
    }

    public void setTalkType(String talkType) {
        this.talkType = talkType;
    }

    public boolean isOpt() {
        return isOpt;
    }

    public void setOpt(boolean opt) {
        isOpt = opt;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
