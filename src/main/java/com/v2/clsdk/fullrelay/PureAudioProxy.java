/*
 * Drives an AudioTalker for two-way audio with a camera and forwards each captured buffer to a
 * caller-supplied callback. The talker is created and initialised lazily on the first start,
 * reused by later starts, and released only by uninit.
 */
package com.v2.clsdk.fullrelay;

import com.arcsoft.fullrelayjni.AudioBufferCallback;
import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.FullRelayProxy;

public class PureAudioProxy {
    private static final String TAG = "PureAudioProxy";

    private AudioTalker mAudioTalker;
    private FullRelayProxy.AudioDataCallback dataCallback;
    private AudioBufferCallback audioTalkCallback = new AudioBufferCallback() {
        @Override
        public void HandleAudioBufferCB(byte[] data, int start, int duration, int type) {
            // Logs only when start is a multiple of 1000; for example 2000 is logged and 2040 is
            // not.
            if (start % 1000 == 0) {
                CLLog.d(TAG, String.format("Rec AudioBuffer data len:%s, start:%d, duration:%d, type: %d", data.length,
                        start, duration, type));
            }
            if (dataCallback != null) {
                dataCallback.HandleAudioBufferCB(data, start, duration, type);
            }
        }
    };

    public void startAudioTalker(long camera, int audioType, FullRelayProxy.AudioDataCallback dataCallback) {
        CLLog.d(TAG, "startAudioTalker enter");
        // Init runs only once, so later starts keep the first audioType and the camera passed to
        // init.
        if (mAudioTalker == null) {
            mAudioTalker = new AudioTalker();
            mAudioTalker.init(audioType, camera);
        }

        // A null callback leaves any earlier callback in place instead of clearing it.
        if (dataCallback != null) {
            this.dataCallback = dataCallback;
            mAudioTalker.setAudioBufferCallback(audioTalkCallback);
        }
        mAudioTalker.start(camera);
        CLLog.d(TAG, "startAudioTalker leave");
    }

    public void stopAudioTalker() {
        CLLog.d(TAG, "stopAudioTalker enter");
        if (mAudioTalker != null) {
            mAudioTalker.stop();
            CLLog.d(TAG, "mAudioTalker stopped");
        } else {
            CLLog.d(TAG, "mAudioTalker == null");
        }
        CLLog.d(TAG, "stopAudioTalker leave");
    }

    /**
     * 获取分贝值
     */
    public long getAudioTalkerDecibel() {
        // Returns 0 until a talker exists and again after uninit.
        if (mAudioTalker == null) {
            return 0;
        } else {
            return mAudioTalker.getDecibel();
        }
    }

    public void uninit(){
        CLLog.d(TAG, "uninit enter");
        stopAudioTalker();
        if(mAudioTalker!=null){
            mAudioTalker.uninit();
            // Dropping the talker means the next startAudioTalker builds and initialises a fresh
            // one.
            mAudioTalker = null;
        }
        CLLog.d(TAG, "uninit leave");
    }
}
