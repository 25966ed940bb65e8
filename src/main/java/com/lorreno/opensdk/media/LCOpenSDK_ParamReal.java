/*
 * Parameters for live playback, on top of the common `LCOpenSDK_Param` fields. The three
 * constructors differ in whether `productId` and the TLS flag are given. The first two pass false
 * for TLS to the superclass and leave `productId` null.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamReal extends LCOpenSDK_Param {

    private int bateMode;
    private boolean isOpt;
    private boolean isOpenAudio;
    private int imageSize;
    /**
     * Own copy of the TLS flag: only the third constructor and `setTlsEnable` set it, so after the
     * first two constructors it reads false.
     */
    private boolean tlsEnable;
    private String productId;

    public LCOpenSDK_ParamReal(String deviceId, String token, int streamId, String channelId,
                               String recordId, int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize) {
        super(deviceId, token, streamId, channelId, recordId, false);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
    }

    /**
     * Same as the first constructor plus `productId`; TLS stays false.
     */
    public LCOpenSDK_ParamReal(String deviceId, String token, int streamId, String channelId, String recordId, int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize, String productId){
        super(deviceId, token, streamId, channelId, recordId, false);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
        this.productId = productId;
    }

    /**
     * The only constructor that passes `tlsEnable` both to the superclass and to this class's own
     * field.
     */
    public LCOpenSDK_ParamReal(String deviceId, String token, int streamId, String channelId, String recordId, int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize, String productId, boolean tlsEnable) {
        super(deviceId, token, streamId, channelId, recordId, tlsEnable);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
        this.tlsEnable = tlsEnable;
        this.productId = productId;
    }

    public int getBateMode() {
        return bateMode;
    }

    public void setBateMode(int bateMode) {
        this.bateMode = bateMode;
    }

    public boolean isOpt() {
        return isOpt;
    }

    public void setOpt(boolean opt) {
        isOpt = opt;
    }

    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    /**
     * Updates only this class's field and does not call the superclass setter; `isTlsEnable` reads
     * this field.
     */
    @Override
    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    private enum DEFINITION_MODE {
        DEFINITION_MODE_HG,
        DEFINITION_MODE_SD;
    }

    @Override
    public String toString() {
        // Omits `productId`, the TLS flag and all inherited fields.
        return "LCOpenSDK_ParamReal{" +
                "bateMode=" + bateMode +
                ", isOpt=" + isOpt +
                ", isOpenAudio=" + isOpenAudio +
                ", imageSize=" + imageSize +
                '}';
    }
}
