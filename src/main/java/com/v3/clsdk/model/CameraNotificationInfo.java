/*
 * Holds one camera notification: source device id, title, message text and message time. Only the
 * time can change after construction, through setMsgTime, which the constructor also uses to set
 * it.
 */
package com.v3.clsdk.model;

@SuppressWarnings("WeakerAccess")
public class CameraNotificationInfo {
    private String srcId;
    private String title;
    private String message;
    // 消息时间
    private long msgTime;

    public String getSrcId() {
        return srcId;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime){
        this.msgTime = msgTime;
    }

    public CameraNotificationInfo(String srcId, String title, String message, long msgTime) {
        this.srcId = srcId;
        this.title = title;
        this.message = message;
        this.setMsgTime(msgTime);
    }
}
