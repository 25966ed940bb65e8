/*
 * Builds a Device from a platform JSON object with optString, optInt and optBoolean, so missing
 * keys become "", 0 or false instead of throwing. Encryption is inferred from the ability text,
 * and streamInfo is filled only when the answer carries that object. Afterwards only encrypt,
 * tlsEnable and productId can change, through their setters.
 */
package com.lorreno.opensdk.media;

import org.json.JSONObject;

/**
 * A device as the platform describes it (its status answer or a decrypted play token): its
 * abilities, platform, encryption, login and, when the platform names one, the stream server to
 * ask for stream addresses (streamInfo).
 */
public class Device {
    /** The stream request that is sent to the stream server: the answer's streamInfo. */
    public static class StreamInfo {
        /**
         * Each field starts as "", and fromJson overwrites all of them with optString results,
         * which are "" for absent keys.
         */
        public String channelId = "";
        public String requestType = "";
        public String streamId = "";
        public String encrypt = "";
        public String type = "";
        public String streamAddr = "";
        public String recordId = "";
        public String startTime = "";
        public String endTime = "";

        /**
         * recordId, startTime and endTime are left out of this text.
         */
        @Override
        public String toString() {
            return "StreamInfo{channelId=" + channelId + " requestType=" + requestType + " streamId=" + streamId
                    + " encrypt=" + encrypt + " type=" + type + " streamAddr=" + streamAddr + "}";
        }
    }

    /**
     * Starting at "" keeps the contains checks working on a Device made with new Device() rather
     * than fromJson.
     */
    private String ability = "";
    private boolean encrypt;
    /**
     * tlsEnable and productId are not read from the JSON; they stay false and "" until their
     * setters are called.
     */
    private boolean tlsEnable;
    private String productId = "";
    private boolean easy4ipDevice;
    private String deviceCatalog = "";
    private int platForm;
    private int encryptMode;
    private String devLoginName = "";
    private String devLoginPassword = "";
    private int p2pPort;
    /**
     * Stays null when the answer has no streamInfo object, so callers must check getStreamInfo for
     * null before using it.
     */
    private StreamInfo streamInfo;

    /**
     * {"ability":"RTSV1,TCM","platForm":3,"encryptMode":0,"deviceCatalog":"IPC","easy4ip":false,
     * "devLoginName":"admin","devLoginPassword":"..","p2pPort":0,"streamInfo":{"streamAddr":"host:port",
     * "requestType":"real",...}}; a streamInfo names the stream server to ask for the stream.
     */
    public static Device fromJson(JSONObject json) {
        Device device = new Device();
        device.ability = json.optString("ability");
        device.platForm = json.optInt("platForm");
        device.encryptMode = json.optInt("encryptMode");
        device.deviceCatalog = json.optString("deviceCatalog");
        device.easy4ipDevice = json.optBoolean("easy4ip");
        device.devLoginName = json.optString("devLoginName");
        device.devLoginPassword = json.optString("devLoginPassword");
        device.p2pPort = json.optInt("p2pPort");
        // A plain substring test: "RTSV1,HSEncrypt" gives true and "RTSV1,TCM" gives false.
        // setEncrypt can override the result later.
        device.encrypt = device.ability.contains("HSEncrypt");
        // optJSONObject returns null when the key is absent or not an object, which leaves
        // streamInfo null.
        JSONObject info = json.optJSONObject("streamInfo");
        if (info != null) {
            device.streamInfo = new StreamInfo();
            device.streamInfo.channelId = info.optString("channelId");
            device.streamInfo.requestType = info.optString("requestType");
            device.streamInfo.streamId = info.optString("streamId");
            device.streamInfo.encrypt = info.optString("encrypt");
            device.streamInfo.type = info.optString("type");
            device.streamInfo.streamAddr = info.optString("streamAddr");
            device.streamInfo.recordId = info.optString("recordId");
            device.streamInfo.startTime = info.optString("startTime");
            device.streamInfo.endTime = info.optString("endTime");
        }
        return device;
    }

    public String getAbility() {
        return ability;
    }

    /**
     * True as soon as any one name occurs anywhere in the ability text, by substring. With ability
     * "RTSV1,TCM", the call ("RTSV2", "TCM") is true, and a name is also matched inside a longer
     * one that contains it. With no arguments it returns false.
     */
    public boolean hasOneOfAbilitys(String... abilities) {
        for (String a : abilities) {
            if (ability.contains(a)) return true;
        }
        return false;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isEasy4ipDevice() {
        return easy4ipDevice;
    }

    public String getDeviceCatalog() {
        return deviceCatalog;
    }

    public int getPlatForm() {
        return platForm;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public String getDevLoginName() {
        return devLoginName;
    }

    public String getDevLoginPassword() {
        return devLoginPassword;
    }

    public int getP2pPort() {
        return p2pPort;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    @Override
    public String toString() {
        // Leaves out the login name, password and port; streamInfo prints through
        // StreamInfo.toString, or as null.
        return "Device{ability=" + ability + " platForm=" + platForm + " encryptMode=" + encryptMode
                + " easy4ip=" + easy4ipDevice + " streamInfo=" + streamInfo + "}";
    }
}
