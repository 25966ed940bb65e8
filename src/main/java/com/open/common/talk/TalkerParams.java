/*
 * Mutable bean describing a talk session: className, token, audio settings and a BaseTalker
 * carrying transport-specific values. Nothing is derived; callers set each field, and toString
 * assembles a JSON-style string from whatever is currently set.
 */
package com.open.common.talk;

public class TalkerParams {
    public static final int AUDIO_ENCODE_G711A = 14;
    public static final int AUDIO_ENCODE_PCM = 7;
    public static final int AUDIO_PACKET_TYPE_DHAV = 0;
    public static final int AUDIO_PACKET_TYPE_OLD = 1;
    public static final int AUDIO_ENCODE_G711U = 22;
    public static final int AUDIO_SAMPLE_DEPTH_16 = 16;
    public static final int AUDIO_SAMPLE_DEPTH_8 = 8;
    public static final int AUDIO_SAMPLE_RATE_8000 = 8000;
    /**
     * Named values available for className; whatever className holds is also used as the key of
     * the nested talker in toString.
     */
    public static final String HttpTalk = "HttpTalk";
    public static final String RTSPTalk = "RTSPTalk";
    private String className;
    /**
     * Defaults to G711U, 8000 Hz, 16-bit samples and DHAV packing until a setter replaces them.
     */
    private int encodeType = AUDIO_ENCODE_G711U;
    private int sampleRate = AUDIO_SAMPLE_RATE_8000;
    private int sampleDepth = AUDIO_SAMPLE_DEPTH_16;
    private int packType = AUDIO_PACKET_TYPE_DHAV;
    private String token;
    private String streamSaveDirectory = "";
    private BaseTalker talker;



    public String getClassName() {
        return className;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public int getPackType() {
        return packType;
    }

    public int getSampleDepth() {
        return sampleDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public String getStreamSaveDirectory() {
        return streamSaveDirectory;
    }

    public BaseTalker getTalker() {
        return talker;
    }

    public String getToken() {
        return token;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setStreamSaveDirectory(String streamSaveDirectory) {
        this.streamSaveDirectory = streamSaveDirectory;
    }

    public void setTalker(BaseTalker talker) {
        this.talker = talker;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        // Values are appended between quotes exactly as stored, and a null className or token
        // appears as the text null.
        builder.append("{\"className\":\"");
        builder.append(className);
        builder.append("\"").append(",\"encodeType\":");
        builder.append(encodeType);
        builder.append(",\"sampleRate\":").append(sampleRate);
        builder.append(",\"sampleDepth\":").append(sampleDepth);
        builder.append(",\"packType\":").append(packType);
        builder.append(",\"token\":\"").append(token).append("\"");
        builder.append(",\"streamSaveDirectory\":\"");
        builder.append(streamSaveDirectory).append('"');
        // The nested value is the talker's own toString output, so the result is JSON only if
        // BaseTalker renders itself as JSON. For example, className "RTSPTalk" yields
        // ,"RTSPTalk":{...}, and a null talker appends null.
        builder.append(",\"" + className + "\":").append(talker);
        builder.append('}');
        return builder.toString();

    }
}
