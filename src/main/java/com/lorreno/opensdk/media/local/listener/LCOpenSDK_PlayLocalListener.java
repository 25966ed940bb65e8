/*
 * Concrete IPlayListener whose callbacks all do nothing. It can be instantiated directly or
 * subclassed to handle selected events of local file playback. onIVSInfo is declared without
 * @Override.
 */
package com.lorreno.opensdk.media.local.listener;

import com.lorreno.opensdk.base.IPlayListener;

public class LCOpenSDK_PlayLocalListener implements IPlayListener {


    /**
     * 视频流数据回调
     *
     * @param content
     *            内容体
     * @param size
     *            长度
     */
    @Override
    public void onReceiveData(int index,String content, int size) {
    }

    /**
     * 视频播放进度
     */
    @Override
    public void onProgressStatus(int index,String progress, String rtspURL) {
    }

    /**
     * 播放失败，返回错误码
     */
    @Override
    public void onPlayFail(int index,String rtspURL, int errorCode) {
    }

    /**
     * 录制停止回调
     */
    @Override
    public void onRecordStop(int index,String saveFolder, int errorCode) {
    }

    /**
     * 开始播放
     */
    @Override
    public void onPlayBegin(int index,String saveFolder) {
    }

    /**
     * 正在加载播放
     *
     */
    @Override
    public void onPlayLoading(int index) {
    }

    /**
     * 智能信息回调
     */
    public void onIVSInfo(int index,int code) {
    }

    /**
     * Resolution changes are ignored here. Override this if views must follow the new size.
     */
    @Override
    public void onResolutionChanged(int index, int videoWidth, int videoHeight) {

    }

    /**
     * Log lines from the player are dropped unless a subclass overrides this.
     */
    @Override
    public void onStreamLogInfo(int index, String playToken, String logInfo) {

    }

    /**
     * Raw stream bytes are discarded by default. length gives how many bytes of the array are
     * valid.
     */
    @Override
    public void onStreamCallback(int index, String playToken, byte[] bytes, int length) {

    }

    /**
     * Connection information is ignored here, as in the other empty callbacks of this class.
     */
    @Override
    public void onConnectInfoConfig(int index, String playToken, String connectType, String connectInfo, int code, int flag) {

    }
}
