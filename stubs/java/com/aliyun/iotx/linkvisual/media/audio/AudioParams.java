/*
 * Stand-in for the video SDK's intercom audio format (com.aliyun.iotx.linkvisual, not served by
 * any registry).
 */
package com.aliyun.iotx.linkvisual.media.audio;

public class AudioParams {
    public static final int AUDIO_ENCODING_G711A = 2;
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(1, 8000, AUDIO_ENCODING_G711A);

    public final int channels;
    public final int sampleRate;
    public final int encoding;

    public AudioParams(int channels, int sampleRate, int encoding) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.encoding = encoding;
    }
}
