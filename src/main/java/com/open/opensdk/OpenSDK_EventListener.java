/*
 * Gives every IPlayerListener callback, plus a set of window-gesture callbacks, an empty default
 * body, so a subclass overrides only the events it needs. Each callback gets the id of the player
 * that raised it. Two nested enums describe slide directions and zoom kinds for the gesture
 * callbacks. Only onRequest and onSlipBegin return a value, and both return a fixed default.
 */
package com.open.opensdk;

import com.open.opensdk.media.IPlayerListener;

public class OpenSDK_EventListener implements IPlayerListener {

	@Override
	public String onRequest(int nPlayId, String webUrl, int requestType) {
		// By default every request is answered with an empty string; a subclass overrides this to
		// return its own response.
		return "";
	}

	@Override
	public void onPlayerResult(int nPlayId, String szResult, int error) {
	}

	@Override
	public void onBadFile(int nPlayId) {
	}

	@Override
	public void onPlayFinished(int nPlayId) {
	}

	@Override
	public void onFrameLost(int nPlayId) {
	}

	@Override
	public void onResolutionChanged(int nPlayId, int width, int height) {
	}

	@Override
	public void onReceiveData(int nPlayId, int datatype) {
	}

	@Override
	public void onPlayBegan(int nPlayId) {
	}

	@Override
	public void onFileTime(int nPlayId, long nCurrent, long nTotal) {
	}

	@Override
	public void onProgressStatus(int nPlayId, String szStatus) {
	}

	@Override
	public void onNetworkDisconnected(int nPlayId) {
	}

	@Override
	public void onRecordStop(int nPlayId, int errorCode) {

	}

	@Override
	public void onPlaybackFileChanged(int nPlayId, String szFileName) {
	}

	@Override
	public void onIVSInfo(int nPlayId, String recordFileName,
			byte[] pIVSInfo,long degree,long lTime,long lstamp) {

	}

	// 音频时间戳
	@Override
	public void onAudioTimeAndStamp(int nPlayId, String recordFileName,
			long ncurrTime, long nstampTime){

	}

	
	/**
	 * 码流回调
	 * @param nPlayId
	 * @param pData
	 * @param len
	 */
	@Override
	public void onStreamCallback(int nPlayId, byte[] pData, int len) {

	}
	
	/**
	 * 码流头信息回调
	 * @param nStreamId
	 * @param pLogInfos
	 */
	@Override
	public void onStreamLogInfo(int nStreamId, String pLogInfos) {

	}
	
	@Override
	public void onStreamUrl(int nStreamId, String pszUrl, int droped) {

	}

	public void onZooming(int nPlayId,float offset) {

	}

	public void onSlipping(int nPlayId,Direction direction, float x, float y, float offsetX, float offsetY) {

	}

	public void onWindowDBClick(int nPlayId, float x, float y) {

	}

	public void onWindowLongPressBegin(int nPlayId,Direction direction, float x, float y) {

	}

	public void onWindowLongPressEnd(int nPlayId) {

	}

	public void onControlClick(int nPlayId,float x, float y) {

	}

	public void onSlipEnd(int nPlayId,Direction direction, float x, float y) {

	}

	public void onZoomEnd(int nPlayId,ZoomType zoomType) {

	}

	public boolean onSlipBegin(int nPlayId,Direction direction, float x, float y) {
		// Returns true for every slide start by default; a subclass overrides this to give a
		// different answer.
		return true;
	}

	public void onZoomBegin(int nPlayId) {

	}

	@Override
	public void onPlayerTime(int nPlayId,long playerTime) {

	}

	@Override
	public void onPlayerTimeAndStamp(int nPlayId,String szFileName, long playerTime, long onStampTime) {
		
	}

	/**
	 * Four straight and four diagonal directions, passed to the slide and long-press callbacks.
	 */
	public enum Direction {
		Up,
		Down,
		Left,
		Right,
		Left_up,
		Left_down,
		Right_up,
		Right_down
	}

	/**
	 * Passed to onZoomEnd to tell whether the finished zoom went in or out.
	 */
	public enum ZoomType{
		ZOOM_IN,
		ZOOM_OUT,
	}
}
