/*
 * Holds the settings for a talk request on a device channel: talk type, a shared-link switch,
 * playInfo and a P2P flag. A public clone copies it field by field, and since all fields are
 * primitives or Strings, the copy can be changed without affecting the original.
 */
package com.open.opensdk.params;

public class TalkParams implements Cloneable{
    private int channelId;
    private String deviceId;
    /**
     * Defaults to "talk"; setTalkType accepts any string, null included, without checking it.
     */
    private String talkType = "talk";

    private boolean disableSharedLink = false;
    private String playInfo;
    private boolean enableP2P = false;

    /**
     * Widens Object.clone to public; CloneNotSupportedException is declared but not thrown,
     * because the class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getTalkType() {
        return talkType;
    }

    public void setTalkType(String talkType) {
        this.talkType = talkType;
    }

    public boolean isDisableSharedLink() {
        return disableSharedLink;
    }

    public void setDisableSharedLink(boolean disableSharedLink) {
        this.disableSharedLink = disableSharedLink;
    }

    public String getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(String playInfo) {
        this.playInfo = playInfo;
    }

    public boolean isEnableP2P() {
        return enableP2P;
    }

    public void setEnableP2P(boolean enableP2P) {
        this.enableP2P = enableP2P;
    }
}
