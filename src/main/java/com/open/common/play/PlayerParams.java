/*
 * Holds the settings for one playback session plus the camera to be played, and turns them into a
 * single JSON string. toJson writes the flat settings first. It then embeds the camera's own JSON
 * under a key equal to className, so className serves both as a value and as the field name of the
 * camera object.
 */
package com.open.common.play;

public class PlayerParams {
    private String className;
    private String token;
    /**
     * Both flags start false, so an unset flag is written as false in the JSON.
     */
    private boolean useMiniMemory = false;
    private boolean isEnableLargePicAdjustment = false;
    private String streamSaveDirectory;
    private String context;

    //播放的视频信息
    private BaseCamera camera;

    public BaseCamera getCamera() {
        return camera;
    }

    public String getClassName() {
        return className;
    }

    public String getContext() {
        return context;
    }


    public String getStreamSaveDirectory() {
        return streamSaveDirectory;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnableLargePicAdjustment() {
        return isEnableLargePicAdjustment;
    }

    public boolean isUseAVSyncByAudioTimeStamp() {
        return useAVSyncByAudioTimeStamp;
    }

    public boolean isUseMiniMemory() {
        return useMiniMemory;
    }

    public void setCamera(BaseCamera camera) {
        this.camera = camera;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEnableLargePicAdjustment(boolean enableLargePicAdjustment) {
        isEnableLargePicAdjustment = enableLargePicAdjustment;
    }

    public void setStreamSaveDirectory(String streamSaveDirectory) {
        this.streamSaveDirectory = streamSaveDirectory;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Declared after the getters but, like the other flags, it defaults to false; it is the last
     * flat entry written before the camera object.
     */
    private boolean useAVSyncByAudioTimeStamp = false;

    public void setUseAVSyncByAudioTimeStamp(boolean useAVSyncByAudioTimeStamp) {
        this.useAVSyncByAudioTimeStamp = useAVSyncByAudioTimeStamp;
    }

    public void setUseMiniMemory(boolean useMiniMemory) {
        this.useMiniMemory = useMiniMemory;
    }

    // 摄像机参数以 className 为键嵌入到 json 中
    public String toJson(){
        // camera must be set before this call, because camera.toJson() is invoked on it directly.
        // Example: className "C" and token "t" give
        // {"className":"C","token":"t","useMiniMemory":false,... and end with
        // ,"C":{...camera...}}. A null string field is appended as the text null between quotes.
        StringBuilder jsonString = new StringBuilder("{\"className\":\"");
        // String values are appended between quotes exactly as given, while booleans are written
        // bare as true or false.
        jsonString.append(className).append("\",\"token\":\"")
                .append(token).append("\",\"useMiniMemory\":")
                .append(useMiniMemory)
                .append(",\"isEnableLargePicAdjustment\":").append(isEnableLargePicAdjustment)
                .append(",\"context\":\"").append(context)
                .append("\",\"streamSaveDirectory\":\"").append(streamSaveDirectory)
                .append("\",\"useAVSyncByAudioTimeStamp\":").append(this.useAVSyncByAudioTimeStamp)
                .append(",\"" + className + "\":").append(camera.toJson())
                .append('}');

        return jsonString.toString();

    }

    //对监控录像的支持
    public static final String RTSPPBCamera = "RTSPPBCamera";
    public static final String HttpPBCamera = "HttpPBCamera";

    //对直播的支持
    public static final String RTSPRTCamera = "RTSPRTCamera";
    public static final String HttpRTCamera = "HttpRTCamera";

    //对云录像的支持
    public static final String CloudPBCamera = "CloudPBCamera";

}
