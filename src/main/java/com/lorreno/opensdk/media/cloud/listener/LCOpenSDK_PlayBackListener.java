/*
 * Abstract adapter over IPlayListener that gives every playback callback an empty body, so a
 * subclass overrides only the events it cares about. It declares no abstract methods, but it must
 * still be subclassed before it can be instantiated. onPlayTime and onPlayFinished are declared
 * without @Override.
 */
package com.lorreno.opensdk.media.cloud.listener;

import com.lorreno.opensdk.base.IPlayListener;

/**
 * 视频回放的回调
 */
abstract public class LCOpenSDK_PlayBackListener implements IPlayListener{
    /**
     * 开始播放
     */
    @Override
    public void onPlayBegin(int index,String jsPlayStream){
    }

    /**
     * 视频播放进度
     */
    @Override
    public void onProgressStatus(int index,String progress, String rtspURL){
    }

    /**
     * 接收视频流数据
     */
    @Override
   public void onReceiveData(int index,String rtspURL, int size){
    }

    /**
     * 当前播放时间
     */
   public void onPlayTime(int index,String rtspURL, long currentSystemTime){
    }

    /**
     * 播放结束
     */
   public void onPlayFinished(int index,String rtspURL){
    }

    /**
     * 播放失败，返回错误码
     * 
     * @param errorCode
     */
    @Override
    public void onPlayFail(int index,String rtspURL, int errorCode){
    }

    /**
     * 录制停止
     *
     * @param errorCode
     */
    @Override
    public void onRecordStop(int index,String rtspURL, int errorCode){
    }

    /**
     *
     * 用于指示库正在加载播放
     */
    @Override
   public void onPlayLoading(int index){
    }


    /**
     * 音视频流回调
     */
    @Override
   public void onStreamCallback(int index,String playTokenStream, byte[] buff, int length){
    }

    /**
     *  日志回调
     *
     * @param playToken       播放token
     * @param strLogInfo    日志
     */
    @Override
   public void onStreamLogInfo(int index,String playToken, String strLogInfo){
    }

    /**
     * Resolution changes are ignored here; override this to resize views when the video width and
     * height change.
     */
    @Override
    public void onResolutionChanged(int index, int videoWidth, int videoHeight) {

    }

    /**
     * Connection information is ignored by default. All six arguments are passed through untouched
     * to any subclass override.
     */
    @Override
    public void onConnectInfoConfig(int index, String playToken, String connectType, String connectInfo, int code, int flag) {

    }
}
