/*
 * Holds the settings of one live-view play, kept so the same values can be reused when the play is
 * retried. Like CloudPlayParameter it is a chained-setter bean where each setter returns this.
 * Unset fields stay null, 0 or false, and platForm is filled in later from the device's answer
 * rather than by the first caller, so it reads 0 until then. toString prints the stream and device
 * settings and omits the credentials.
 */
package com.lorreno.opensdk.media.realtime;

/**
 * The parameters of the live view playing in a window, kept for its retries (platForm comes from the device's answer).
 */
public class RealPlayParameter {
    /**
     * token, decryptKey and playToken pass through their getters unchanged and are the three
     * fields toString leaves out.
     */
    private String token;
    private String deviceID;
    private String decryptKey;
    private int channelID;
    private int bateMode;
    private boolean opt;
    private String playToken;
    private boolean openAudio;
    private int imageSize;
    private String productId;
    private boolean tlsEnable;
    private int platForm;

    public String getToken() {
        return token;
    }

    public RealPlayParameter setToken(String token) {
        this.token = token;
        return this;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public RealPlayParameter setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public RealPlayParameter setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
        return this;
    }

    public int getChannelID() {
        return channelID;
    }

    public RealPlayParameter setChannelID(int channelID) {
        this.channelID = channelID;
        return this;
    }

    public int getBateMode() {
        return bateMode;
    }

    public RealPlayParameter setBateMode(int bateMode) {
        this.bateMode = bateMode;
        return this;
    }

    public boolean isOpt() {
        return opt;
    }

    /**
     * The setter is named setIsOpt while the getter is isOpt; both read or write the same opt
     * field.
     */
    public RealPlayParameter setIsOpt(boolean opt) {
        this.opt = opt;
        return this;
    }

    public String getPlayToken() {
        return playToken;
    }

    public RealPlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public RealPlayParameter setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
        return this;
    }

    public int getImageSize() {
        return imageSize;
    }

    public RealPlayParameter setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public RealPlayParameter setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public RealPlayParameter setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
        return this;
    }

    public int getPlatForm() {
        return platForm;
    }

    public RealPlayParameter setPlatForm(int platForm) {
        this.platForm = platForm;
        return this;
    }

    @Override
    public String toString() {
        // Same space-separated layout as CloudPlayParameter, e.g. an object with only deviceID
        // "d1" set prints RealPlayParameter{ deviceID=d1 channelID=0 bateMode=0 opt=false
        // openAudio=false imageSize=0 productId=null tlsEnable=false platForm=0}.
        return "RealPlayParameter{"
                + " deviceID=" + deviceID
                + " channelID=" + channelID
                + " bateMode=" + bateMode
                + " opt=" + opt
                + " openAudio=" + openAudio
                + " imageSize=" + imageSize
                + " productId=" + productId
                + " tlsEnable=" + tlsEnable
                + " platForm=" + platForm
                + "}";
    }
}
