/*
 * Wraps a native MP4 muxer so that an H.264 stream plus one audio track can be recorded into a
 * directory. Calls are expected in this order: init gets a native handle, prepareForRecord sets
 * the save directory and track types, startRecord checks the disk and starts muxing, and
 * stopRecord or uninit ends it. The record listener is notified of elapsed seconds through the
 * native buffer callback, and once when recording stops. The mInRecording flag keeps start and
 * stop from running twice.
 */
package com.v2.clsdk.fullrelay;

import android.text.TextUtils;

import com.lanmetro.fullrelayjni.TCPBufferCallback;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.CLXSoLoader;

import java.io.File;

public class Mp4MuxProxy {
    private static final String TAG = "Mp4MuxProxy";

    private static final int VIDEO_TYPE_H264 = 1;
    private static final int AUDIO_TYPE_AAC = 0;
    private static final int AUDIO_TYPE_G726 = 1;
    private static final int AUDIO_TYPE_G711 = 2;

    /**
     * 1 MiB (1048576 bytes); startRecord refuses to begin when the directory has less free space
     * than this.
     */
    private static final long MIN_RECORD_SPACE = 1024 * 1024;//1M
    private static final long MAX_RECORD_DURATION = 3 * 60 * 1000;//3分钟
    /**
     * Static, so every instance shares it; startRecord resets it to 0 so the seconds count
     * restarts with each recording.
     */
    private static long lastTime;

    private String mSaveDirPath;
    private long mHandle;
    private boolean mInRecording = false;
    private IRecordListener mRecListener;
    private com.lanmetro.fullrelayjni.Mp4MuxProxy mProxy;

    static {
        try {
            CLLog.d(TAG, "Load libraries start");
            CLXSoLoader.loadLibrary("mv3_platform");
            CLXSoLoader.loadLibrary("mv3_common");
            CLXSoLoader.loadLibrary("crypto.so");
            CLXSoLoader.loadLibrary("c++_shared");
            CLXSoLoader.loadLibrary("protobuf");
            CLXSoLoader.loadLibrary("ssl.so");
            CLXSoLoader.loadLibrary("audiobuffer");
            CLXSoLoader.loadLibrary("tcpbuffer");
            CLLog.d(TAG, "Load libraries end");
        } catch (Exception e) {
            CLLog.info(TAG, e, "Load library exception");
        }
    }

    private TCPBufferCallback mp4BufferCallback = new TCPBufferCallback() {
        @Override
        public void HandleTCPBufferCB(int cmd,String info) {

        }

        @Override
        public void HandleTCPBufferCBType(int eType, int nIndex, String info) {
        }

        @Override
        public void HandleTCPBufferCBCommon(String data) {

        }

        @Override
        public void HandleTCPBufferCBUserData(int userData,long nUserData) {
            // report the record time once per elapsed second
            long seconds = userData / 1000;
            // Example starting from lastTime 0: userData 999 gives seconds 0, so nothing is
            // reported; 1200 gives 1, which sets lastTime to 1200 and reports 1; 1900 is skipped;
            // 2050 reports 2.
            if (seconds > (lastTime / 1000)) {
                lastTime = userData;
                CLLog.d(TAG, "mp4 record time = " + userData);
                if (mRecListener != null) {
                    mRecListener.onRecordTime(seconds);
                }

            }
        }
    };

    public void init() {
        mProxy = new com.lanmetro.fullrelayjni.Mp4MuxProxy();
        // The returned handle is passed to every later native call on this instance.
        mHandle = mProxy.AM_Mp4mux_Proxy_Init(0);
        mSaveDirPath = "";
        CLLog.d(TAG, "mp4mux version:" + getVersion());
    }

    public static String getVersion() {
        return com.lanmetro.fullrelayjni.Mp4MuxProxy.AM_mp4mux_proxy_Get_Version();
    }

    public void uninit() {
        if (mInRecording) {
            stopRecord();
        }
        mSaveDirPath = "";
        mProxy.AM_mp4mux_proxy_uninit(mHandle);
        mRecListener = null;
    }

    /**
     * Must run before startRecord, which reads mSaveDirPath; it returns whatever the native getcb
     * call yields for this handle.
     */
    public long prepareForRecord(int audioEnc, String path) {
        mSaveDirPath = path;
        mProxy.AM_mp4mux_proxy_setlibrary(mHandle, mSaveDirPath);
        int audioType = getAudioType(audioEnc);
        mProxy.AM_mp4mux_proxy_setavtype(mHandle, audioType, VIDEO_TYPE_H264);
        return mProxy.AM_mp4mux_proxy_getcb(mHandle);
    }

    public void startRecord(IRecordListener listener) {
        // This reset happens even when a recording is already running and the call otherwise does
        // nothing.
        lastTime = 0L;
        if (!mInRecording) {
            // The listener is stored before the disk checks, so it remains set even if the start
            // fails.
            this.mRecListener = listener;

            File f = new File(mSaveDirPath);
            boolean mkdir = true;
            if (!f.exists()) {
                mkdir = f.mkdirs();
            }
            long freeSpace = f.getFreeSpace();
            CLLog.d(TAG, String.format("path:%s, mkdir:%s, freeSpace:%d MB", f, mkdir, freeSpace / (1024 * 1024)));
            // Example: if the directory exists with 512 KB free, the check fails and the listener
            // gets onRecordStop(false, path, false) without any native start.
            if (mkdir && freeSpace >= MIN_RECORD_SPACE) {
                if (mRecListener != null) {
                    // Progress callbacks are registered only when there is a listener to receive
                    // them.
                    mProxy.SetTCPBufferCB(mp4BufferCallback);
                }

                mInRecording = true;
                mProxy.AM_mp4mux_proxy_startrecord(mHandle);
            } else if (mRecListener != null) {
                mRecListener.onRecordStop(false, mSaveDirPath, false);
            }
        }
    }

    private int getAudioType(int audioEnc) {
        // Codes 0, 1 and 2 map to AAC, G726 and G711; any other code falls back to G726.
        int audioType = AUDIO_TYPE_G726;

        switch (audioEnc) {
            case 0:
                audioType = AUDIO_TYPE_AAC;
                break;
            case 1:
                audioType = AUDIO_TYPE_G726;
                break;
            case 2:
                audioType = AUDIO_TYPE_G711;
                break;
        }

        CLLog.d(TAG, String.format("set audio type=[%s]", audioType));
        return audioType;
    }

    public String stopRecord() {
        return stopRecord(true);
    }

    private String stopRecord(boolean normal) {
        if (!mInRecording) {
            return "";
        }
        // The flag is cleared before the native stop, so a repeated call returns "" at once.
        mInRecording = false;
        String savePath = mProxy.AM_mp4mux_proxy_stoprecord(mHandle);
        if (mRecListener != null) {
            // Success means the native stop returned a non-empty path; the listener is then
            // dropped, so each recording gets only one stop event.
            mRecListener.onRecordStop(!TextUtils.isEmpty(savePath), savePath, normal);
            mRecListener = null;
        }
        return savePath;
    }

    public interface IRecordListener {
        void onRecordStop(boolean success, String path, boolean explicit);

        void onRecordTime(long time);
    }
}
