/*
 * Wraps one native talk session identified by a long handle. create stores the handle returned by
 * the native layer. Every other method first checks for a zero handle and, if it finds one,
 * returns a fixed value without reaching native code: false for boolean calls, -1 for most int
 * calls, 0 for setListener and getRecvAudioCallBack, and nothing for void ones. destroy releases
 * the native session and resets the handle to 0, so any call after it takes that same path.
 */
package com.open.common.talk;

import com.open.common.log.Logger;
import com.open.opensdk.OpenSDK_Utils;

public class AudioTalker {

    /**
     * 0 means there is no native session; it is both the initial value and the value after
     * destroy.
     */
    private long mTalkHandle;

    public boolean chooseAudioChannel(int channel, boolean enable) {
        if (mTalkHandle == 0) {
            return false;
        }
        return NativeAudioTalker.chooseAudioChannel(mTalkHandle, channel, enable);
    }


    public void create(String params) {
        mTalkHandle = NativeAudioTalker.createAudioTalker(params);
        // The parameter string is logged only after its psk and pwd entries are passed through
        // removeSensitiveOfString.
        Logger.d("RTSPTalker", "target = " + OpenSDK_Utils.removeSensitiveOfString(params, new String[]{"psk", "pwd"}));
    }

    public void destroy() {
        if (mTalkHandle == 0) {
            return;
        }
        NativeAudioTalker.destroyAudioTalker(mTalkHandle);
        // Zeroing the handle makes a second destroy a no-op instead of releasing the same native
        // session twice.
        mTalkHandle = 0;
    }

    public int getAudioChannelNum() {
        if (mTalkHandle == 0) {
            return -1;
        }
        return NativeAudioTalker.getAudioChannelNum(mTalkHandle);
    }

    public long getRecvAudioCallBack() {
        if (mTalkHandle == 0) {
            return 0;
        }
        return NativeAudioTalker.getRecvAudioCallBack(mTalkHandle);
    }

    public void inputData(byte[] input, int len) {
        if (mTalkHandle == 0) {
            return;
        }
        NativeAudioTalker.inputData(mTalkHandle, input, len);
    }

    public boolean isOptHandleOK(String source) {
        if (mTalkHandle == 0) {
            return false;
        }
        return NativeAudioTalker.isOptHandleOK(source, mTalkHandle);
    }

    public int playSound() {
        if (mTalkHandle == 0) {
            return -1;
        }
        return NativeAudioTalker.playSound(mTalkHandle);
    }

    public int setListener(Object cb) {
        if (mTalkHandle == 0) {
            return 0;
        }
        return NativeAudioTalker.setListener(mTalkHandle, cb);
    }

    public boolean setSEnhanceMode(int mode) {
        if (mTalkHandle == 0) {
            return false;
        }
        // This native call takes the handle as its last argument, as do setVolume and
        // isOptHandleOK.
        return NativeAudioTalker.setSEnhanceMode(mode, mTalkHandle);
    }

    public boolean setVolume(int volumePercent) {
        if (mTalkHandle == 0) {
            return false;
        }
        return NativeAudioTalker.setVolume(volumePercent, mTalkHandle);
    }

    public int startSampleAudio() {
        if (mTalkHandle == 0) {
            return -1;
        }
        return NativeAudioTalker.startSampleAudio(mTalkHandle);
    }

    public int startTalk() {
        if (mTalkHandle == 0) {
            // startTalk is the only guarded method that logs an error before returning -1.
            Logger.e("OpenSDK", "TalkHandle is null!");
            return -1;
        }
        return NativeAudioTalker.startTalk(mTalkHandle);
    }

    public int stopSampleAudio() {
        if (mTalkHandle == 0) {
            return -1;
        }
        return NativeAudioTalker.stopSampleAudio(mTalkHandle);
    }

    public int stopSound() {
        if (mTalkHandle == 0) {
            return -1;
        }
        return NativeAudioTalker.stopSound(mTalkHandle);
    }

    public void stopTalk() {
        if (mTalkHandle == 0) {
            return;
        }
        NativeAudioTalker.stopTalk(mTalkHandle);
    }

}
