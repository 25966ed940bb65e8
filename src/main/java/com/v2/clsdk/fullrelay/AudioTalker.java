/*
 * Wraps a native audio buffer that records audio for talk-back and can attach Android's
 * AcousticEchoCanceler to the recorder's session. The proxy and its native handle are the shared
 * state: init creates them, start and stop run capture, getDecibel reads the level and uninit
 * releases the handle, and those four only log when either is missing. The expected order is init,
 * optional setAudioBufferCallback, start, stop, uninit.
 */
package com.v2.clsdk.fullrelay;

import android.media.audiofx.AcousticEchoCanceler;

import com.arcsoft.fullrelayjni.AudioBufferCallback;
import com.arcsoft.fullrelayjni.AudioBufferProxy;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.CLXSoLoader;
import com.v2.clsdk.common.utils.DirectoryUtils;

public class AudioTalker {

    private static final String TAG = "AUDIOTALKER";

    /**
     * Private and never assigned in this class, so init always takes the G.711 or G.726 branch.
     */
    private static boolean FLAG_USE_AAC = false;

    /**
     * Codec identifiers passed as the first codec argument to the native init, each paired with
     * the sample rate declared below.
     */
    private static final long CODEC_TYPE_G711 = 0x37313161L;
    private static final long CODEC_TYPE_G726 = 0x37323620L;
    private static final long CODEC_TYPE_AAC = 0x61616320;

    private static final int SAMP_RATE_FOR_G711 = 8000;
    private static final int SAMP_RATE_FOR_G726 = 16000;
    private static final int SAMP_RATE_FOR_AAC = 48000;


    /**
     * Native handle returned by init; start, stop, getDecibel and uninit treat zero as invalid.
     * uninit does not reset it, so getAudioTalkerHandle still returns the released value
     * afterwards.
     */
    private long mAudioBufferHandle;
    private AudioBufferProxy mAudioBufferProxy;
    private long mAudioSessionId = 0;

    private android.media.audiofx.AcousticEchoCanceler mEchoCanceler = null;

    static {
        CLXSoLoader.loadLibrary("audiobuffer");
    }

    /**
     * Registered with the proxy only inside start, so it must be set before start to take effect.
     */
    private AudioBufferCallback audioBufferCallback = null;

    /**
     * 初始化音频缓冲，配置文件为应用文件目录下的 ArcPlugin.ini
     */
    public void init(int videoFormat, long codecType) {
        String configFile = DirectoryUtils.getAppFilesDir() + "ArcPlugin.ini";
        CLLog.d(TAG, "AudioTalk init enter: " + configFile);
        // Initializes only once: while the proxy exists, later calls are ignored even with a
        // different videoFormat, until uninit clears it.
        if (mAudioBufferProxy == null) {
            mAudioBufferProxy = new AudioBufferProxy();
            if (FLAG_USE_AAC) {
                mAudioBufferHandle = mAudioBufferProxy.AM_Audio_Buffer_Init(configFile, SAMP_RATE_FOR_AAC, CODEC_TYPE_AAC, codecType);
            } else {
                // videoFormat 2 selects G.711 at 8000 Hz; any other value, for example 1, selects
                // G.726 at 16000 Hz. codecType is passed through unchanged as the last argument.
                if (videoFormat == 2) {
                    mAudioBufferHandle = mAudioBufferProxy.AM_Audio_Buffer_Init(configFile, SAMP_RATE_FOR_G711, CODEC_TYPE_G711, codecType);
                } else {
                    mAudioBufferHandle = mAudioBufferProxy.AM_Audio_Buffer_Init(configFile, SAMP_RATE_FOR_G726, CODEC_TYPE_G726, codecType);
                }
            }
            CLLog.d(TAG, "init AudioBufferHandle: " + mAudioBufferHandle);
        }
        CLLog.d(TAG, "AudioTalk leave");
    }


    /**
     * Releases the native handle but neither stops capture nor releases the echo canceler, so stop
     * should run first.
     */
    public void uninit() {
        CLLog.d(TAG, "AudioTalk uninit enter");
        if (mAudioBufferProxy != null) {
            if (mAudioBufferHandle != 0){
                CLLog.d(TAG, "uninit AudioBufferHandle: " + mAudioBufferHandle);
                mAudioBufferProxy.AM_Audio_Buffer_Uninit(mAudioBufferHandle);
            }
            mAudioBufferProxy = null;
        }
        CLLog.d(TAG, "AudioTalk uninit leave");

    }

    public void setAudioBufferCallback(AudioBufferCallback audioBufferCallback) {
        this.audioBufferCallback = audioBufferCallback;
    }


    /**
     * audioOutputPointer matters only as zero or non-zero: non-zero turns on the echo canceler
     * after capture starts, and the value itself is only logged.
     */
    public void start(long audioOutputPointer) {
        CLLog.d(TAG, "AudioBufferProxy start enter");
        if (mAudioBufferProxy != null) {
            if (mAudioBufferHandle != 0) {
                CLLog.d(TAG, "start AudioBufferHandle: " + mAudioBufferHandle);
                CLLog.d(TAG, "EchoCanceler getAudioOutputPointer():" + audioOutputPointer);
                if (audioBufferCallback != null) {
                    mAudioBufferProxy.SetAudioBufferCB(audioBufferCallback);
                    mAudioBufferProxy.AM_Audio_Buffer_Add_Recorder_Callback(mAudioBufferHandle, true);
                }
                // The return code is only logged; a failed start is not reported to the caller.
                int ret = mAudioBufferProxy.AM_Audio_Buffer_Start(mAudioBufferHandle, null);
                CLLog.d(TAG, "AM_Audio_Buffer_Start: "+ ret);

                if(audioOutputPointer != 0) {
                    CLLog.d(TAG, "EchoCanceler: system AcousticEchoCanceler start");
                    startEchoCanceler();
                }
            } else
                CLLog.d(TAG, "start AudioBufferHandle: " + mAudioBufferHandle);
        } else
            CLLog.d(TAG, "AudioBufferProxy == null");
        CLLog.d(TAG, "AudioBufferProxy start leave");
    }

    /**
     * Reads the proxy without a null check, so it needs a prior successful init; start calls it
     * only after the native buffer has started.
     */
    public void startEchoCanceler(){
        // start AcousticEchoCanceler
        mAudioSessionId = mAudioBufferProxy.AM_Audio_Buffer_Get_Recorder_Audio_Sessionid(mAudioBufferHandle);
        CLLog.d(TAG, "EchoCanceler start on audioSessionId:" + mAudioSessionId);

        // Returns quietly when the session ID is 0 or the platform reports no echo canceler,
        // leaving mEchoCanceler unchanged.
        if (mAudioSessionId != 0 && android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
            mEchoCanceler = android.media.audiofx.AcousticEchoCanceler.create((int) mAudioSessionId);
        } else {
            return;
        }
        if(mEchoCanceler == null){
            CLLog.d(TAG, "EchoCanceler create() failed!");
            return;
        }
        if (mEchoCanceler.getEnabled()) {
            CLLog.d(TAG, "EchoCanceler getEnabled(): already enabled");
            return; // do not enable twice
        }

        // The result code is only logged; on failure the canceler stays created but disabled until
        // releaseEchoCanceler.
        int setEnableRet = mEchoCanceler.setEnabled(true);
        CLLog.d(TAG, String.format("EchoCanceler setEnable(true): %s[0:success,-5:invalid operation,-7:dead object]", setEnableRet));

        boolean isEnable = mEchoCanceler.getEnabled();
        CLLog.d(TAG, String.format("EchoCanceler getEnabled() after setEnable(true): %s", isEnable));
    }

    /**
     * Disables the canceler if it is enabled, releases it and nulls the field, so later calls do
     * nothing until startEchoCanceler creates a new one.
     */
    public void releaseEchoCanceler(){
        if(mEchoCanceler != null){
            boolean isEnable = mEchoCanceler.getEnabled();
            CLLog.d(TAG, String.format("EchoCanceler getEnabled() before release: %s", isEnable));
            CLLog.d(TAG, "EchoCanceler release!");
            if(mEchoCanceler.getEnabled()) {
                int setEnableRet = mEchoCanceler.setEnabled(false);
                CLLog.d(TAG, String.format("EchoCanceler setEnable(false): %s[0:success,-5:invalid operation,-7:dead object]", setEnableRet));
            }
            boolean isEnableAfterFalse = mEchoCanceler.getEnabled();
            CLLog.d(TAG, String.format("EchoCanceler getEnabled() after release: %s", isEnableAfterFalse));
            mEchoCanceler.release();
            mEchoCanceler = null;
        }
    }

    public void stop() {
        CLLog.d(TAG, "AudioBufferProxy stop enter");
        if (mAudioBufferProxy != null) {
            if (mAudioBufferHandle != 0) {
                // The canceler is released before the native buffer stops, and the recorder
                // callback is switched off only if one is still set, mirroring its registration in
                // start.
                releaseEchoCanceler();
                CLLog.d(TAG, "stop AudioBufferHandle: " + mAudioBufferHandle);
                mAudioBufferProxy.AM_Audio_Buffer_Stop(mAudioBufferHandle);
                if (audioBufferCallback != null) {
                    mAudioBufferProxy.AM_Audio_Buffer_Add_Recorder_Callback(mAudioBufferHandle, false);
                }
            } else
                CLLog.d(TAG, "stop AudioBufferHandle: " + mAudioBufferHandle);
        } else
            CLLog.d(TAG, "AudioBufferProxy == null");
        CLLog.d(TAG, "AudioBufferProxy stop leave");
    }


    public long getAudioTalkerHandle() {
        CLLog.d(TAG, "getAudioTalkerHandle: " + mAudioBufferHandle);
        return mAudioBufferHandle;
    }

    /**
     * Returns 0 when init has not run or produced no handle, so that case cannot be told apart
     * from a real reading of zero.
     */
    public long getDecibel() {
        CLLog.d(TAG, "getDecibel start enter");
        long decibel = 0;
        if (mAudioBufferProxy != null) {
            if (mAudioBufferHandle != 0) {
                CLLog.d(TAG, "start getDecibel: " + mAudioBufferHandle);
                decibel = mAudioBufferProxy.AM_Audio_Buffer_Get_Recorder_Audio_Decibel(mAudioBufferHandle);
            } else {
                CLLog.w(TAG, "start getDecibel: " + mAudioBufferHandle);
            }
        } else {
            CLLog.w(TAG, "getDecibelAudioBufferProxy == null");
        }
        CLLog.d(TAG, "getDecibel start leave");
        return decibel;
    }
}
