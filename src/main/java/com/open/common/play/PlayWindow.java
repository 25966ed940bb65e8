/*
 * Wraps a SurfaceView, or a bare Surface, together with one PlayManager, and forwards nearly every
 * playback, recording, zoom, fisheye and group call to that PlayManager. Each instance method
 * first checks the manager for null. When it is absent the method returns a failure value (-1,
 * false or 0) or does nothing, sometimes after logging. The SurfaceHolder callbacks pass the
 * current Surface and view size into the PlayManager and clear the Surface when it is destroyed.
 * Every stop method ends an active recording before stopping playback. The static group methods
 * act on the play group directly, with no PlayWindow instance involved.
 */
package com.open.common.play;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.open.common.log.Logger;
import com.open.opensdk.OpenSDK_ConvertOsdInfo;

/**
 * Android播放控件,用于展示视频。
 * <p> 本控件可以完成播放、暂停、停止、本地录像、本地抓图等操作,具体实现由PlayManager完成。
 * <p> 这里也提供了部分信令鱼眼相关接口。
 */
public class PlayWindow implements SurfaceHolder.Callback {
	/**
	 * Log tag used by every Logger call in this class, both error and debug.
	 */
	private final String TAG = "OpenSDK VideoComponent";
	/**
	 * Both constructors create this manager and no shown code reassigns it. The null checks below
	 * are what decide each method's failure return.
	 */
	private  PlayManager mPlayerManager;

	/**
	 * Stays null when the Surface constructor is used. setWindowSize, setOnTouchListener, getWidth
	 * and getHeight dereference it directly, so they need an instance built from a SurfaceView.
	 * setBGColor, showPlayRander and hidePlayRander skip their work instead.
	 */
	private SurfaceView mSurfaceView;
	
	/**
	 * 开启一个播放组。
	 * <p> 同一个组的window进行播放暂停seek step操作一并生效。
	 * @return 返回值为0表示成功，其余参照PlayManagerError
	 */
	public static int openPlayGroup(){
		// Static, so opening, speed, direction, pause, step, seek and close affect the group as a
		// whole. A window joins or leaves the group only through the instance methods
		// addToPlayGroup and delFromPlayGroup.
		return PlayManager.openPlayGroup();
	}
	
	/**
	 * 设置播放组播放速度。
	 * <p> 设置组内所有加入的window的速度。
	 * @param nSpeed 播放速度
	 * @return 返回值为0表示成功，其余参照PlayManagerError
	 */
	public static int setPlayGroupSpeed(float nSpeed){
		return PlayManager.setPlayGroupSpeed(nSpeed);
	}
	
	/**
	 * 查询组的播放时间。
	 * @param nTimes 输出参数，接受返回的播放时间。
	 */
	public static long queryGroupPlayingTime(int[] nTimes){
		// The returned long and the filled nTimes array both come straight from PlayManager. This
		// class adds no conversion.
		return PlayManager.queryGroupPlayingTime(nTimes);
	}
	
	/**
	 * 设置播放组播放方向。
	 * @param dwDirection 设置播放方向
	 * @return 返回值为0表示成功，其余失败
	 */
	public static int setPlayGroupDirection(int dwDirection){
		return PlayManager.setPlayGroupDirection(dwDirection);
	}
	
	/**
	 * 暂停指定播放组播放。
	 * @param bPause 是否暂停
	 * @return 返回值为0表示成功，其余失败
	 */
	public static int pausePlayGroup(boolean bPause){
		return PlayManager.pausePlayGroup(bPause);
	}
	
	/**
	 * 播放组单帧播放。
	 * @return 返回值为0表示成功，其余失败
	 */
	public static int stepPlayGroup(){
		return PlayManager.stepPlayGroup();
	}
	/**
	 * 指定播放组seek定位。
	 * @param nTimeUTC 时间戳
	 * @return 返回值为0表示成功，其余失败
	 */
	public static int seekPlayGroup(long nTimeUTC ){
		return PlayManager.seekPlayGroup(nTimeUTC);
	}
	
	/**
	 * 关闭播放组。<br/>
	 * @return 返回值为0表示成功，其余失败
	 */
	public static int closePlayGroup(){
		return PlayManager.closePlayGroup();
	}
	
	/**
	 * 播放组基准窗口变更。<br/>
	 * 将当前window设置为基准。
	 * @return 返回值为0表示成功，其余失败
	 */
	public int setPlayGroupBaseChannel(){
		// The -1 returned here fits the 0-means-success convention, so callers cannot tell a
		// missing manager apart from a group failure.
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
			return mPlayerManager.setPlayGroupBaseChannel();
	}

	/**
	 * 播放组删除窗口。<br/>
	 * @return 返回值为0表示成功，其余失败
	 */
	public int delFromPlayGroup(){
		// Removes only this window's player from the group. The group itself stays open until
		// closePlayGroup.
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
				return mPlayerManager.delFromPlayGroup();
	}

	/**
	 * 播放组增加窗口。<br/>
	 * @return 返回值为0表示成功，其余失败
	 */
	public int addToPlayGroup(){
		// Joins this window's player to the currently opened group, so openPlayGroup is expected
		// to run first.
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
				return mPlayerManager.addToPlayGroup();
	}

	/**
	 * Registers this object as the holder callback, so surfaceCreated, surfaceChanged and
	 * surfaceDestroyed later deliver the Surface and its size. It also requests an RGBA_8888 pixel
	 * format for that surface.
	 */
	public PlayWindow(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		mSurfaceView.getHolder().addCallback(this);
		mSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		mPlayerManager = new PlayManager();
	}

	/**
	 * 该构造函数不使用SurfaceView,直接以传入的surface作为渲染surface
	 */
	public PlayWindow(Surface surface) {
		// No holder callback exists on this path, so the Surface is bound once here.
		// onViewSizeChange is never called from this class for such an instance.
		mPlayerManager = new PlayManager();
		mPlayerManager.setSurfaceView(surface);
	}

	/**
	 * 获取播放控制操作句柄
	 *
	 * @return 播放控制对象PlayManager
	 */
	public PlayManager getHandle(){
		// Calls made directly on the returned manager skip this class's logic, such as stopping a
		// recording before stop.
		return mPlayerManager;
	}

	/**
	 * Passes the mode through unchanged. A missing manager is only logged.
	 */
	public void setStreamCallback(int mode) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return;
		}
		mPlayerManager.setStreamCallback(mode);
	}

	public void setKey(String key) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return;
		}
		mPlayerManager.setKey(key);
	}


	/**
	 * 设置OSD信息
	 * @param osdinfo OSD信息
	 * @return 失败返回-1
	 */
	public  int setOSDInfo(OpenSDK_ConvertOsdInfo osdinfo){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		Logger.e(TAG, "PlayWindow:setOSDInfo.");
		return mPlayerManager.setOSDInfo(osdinfo);
	}

	/**
	 * 调整播放窗口大小。
	 * @param width 窗口宽度
	 * @param height 窗口高度
	 */
	public void setWindowSize(int width, int height) {
		// setFixedSize fixes the surface buffer size. If the size changes, the holder then calls
		// surfaceChanged, which forwards the new width and height through onViewSizeChange.
		mSurfaceView.getHolder().setFixedSize(width, height);
	}

	/**
	 * 调整播放窗口速度。
	 * @param iSpeed 调整速度倍率,可设置成多倍速
	 */
	public void setPlaySpeed(float iSpeed){
		if( mPlayerManager == null ){
			return;
		}
		mPlayerManager.setPlaySpeed(iSpeed);
	}


	/**
	 * 播放本地文件。
	 * @param filepath 本地录像文件路径
	 * @return 返回0表示播放正常，其他表示错误码
	 */
	public int play(String filepath){
		if( mPlayerManager == null ){
			return -1;
		}
		// A player is created for the path on every call, and only the result of play() is
		// returned. Any failure in createPlayer shows up only through play's return code.
		mPlayerManager.createPlayer(filepath);
		return mPlayerManager.play();
	}

	/**
	 * 播放本地文件,异步线程。
	 * @param filepath 本地录像文件路径
	 */
	public void playAsync(String filepath){
		if( mPlayerManager == null ){
			return ;
		}
		// Same creation step as play, but nothing is returned. The outcome of the asynchronous
		// start is not reported by this method.
		mPlayerManager.createPlayer(filepath);
		mPlayerManager.playAsync();
	}
	
	/**
	 * 播放远程回放，异步旁路播放。
	 * @param DigestData 云端录像返回的数据，内有录像文件的起始和终止时间，以及回放token等信息。
	 */
	public void playBroAsync(String DigestData){
		if( mPlayerManager == null ){
			return ;
		}
		// The digest string is handed to the manager unparsed. A bypass player is built from it
		// before the asynchronous start.
		mPlayerManager.createBroPlayer(DigestData);
		mPlayerManager.playBroAsync();
	}
	
	public void stopBroAsync(){
		if( mPlayerManager == null ){
			return ;
		}
			
		// An active recording is stopped before the stream is stopped. stopRecord's result is
		// ignored, so the stop goes ahead even if ending the recording fails.
		if(mPlayerManager.isRecording()){
			stopRecord();
		}
				
		mPlayerManager.stopBroAsync();
		
	}
	
	/**
	 * 切换播放器实例。
	 * @param bAudio 切换音频源
	 * @param bVideo 切换视频源
	 */
	public boolean switchPlayer(boolean bAudio,boolean bVideo){
		if( mPlayerManager == null ){
			return false;
		}
		return mPlayerManager.switchPlayer(bAudio,bVideo);
	}

	/**
	 * Same recording-first order as the other stop methods. bNeedCallback is passed through for
	 * the manager to act on.
	 */
	public void stopAsync(boolean bNeedCallback){
		if( mPlayerManager == null ){
			return ;
		}
		
		if(mPlayerManager.isRecording()){
			stopRecord();
		}
				
		mPlayerManager.stopAsync(bNeedCallback);
	}

	/**
	 * 异步停止播放本地文件。
	 */
	public void stopAsync() {
		if( mPlayerManager == null ){
			return ;
		}
		// Recording is ended first here too. A caller never has to call stopRecord before any stop
		// variant.
		if(mPlayerManager.isRecording()){
			stopRecord();
		}
		mPlayerManager.stopAsync();
	}

	/**
	 * 停止播放。
	 * @return 返回0表示停止播放正常，其他表示错误码
	 */
	public int stop() {
		if( mPlayerManager == null ){
			return -1;
		}
		if(mPlayerManager.isRecording()){
			stopRecord();
		}
		// Only the manager's stop result is returned. A failed stopRecord above does not change
		// it.
		return mPlayerManager.stop();
	}

	/**
	 * 暂停播放本地文件。
	 * @return 返回0表示暂停播放正常，其他表示错误码
	 */
	public int pause() {
		if( mPlayerManager == null ){
			return -1;
		}
		// Synchronous counterpart of pauseAsync. It returns the manager's code, or -1 when no
		// manager exists.
		return mPlayerManager.pause();
	}

	/**
	 * 异步暂停播放本地文件。
	 */
	public void pauseAsync(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.pauseAsync();
	}

	/**
	 * 恢复播放本地文件。
	 * @return 返回0表示恢复播放正常，其他表示错误码
	 */
	public int resume(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.resume();
	}

	/**
	 * 异步恢复播放本地文件。
	 */
	public void resumeAsync(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.resumeAsync();
	}

	/**
	 * 定位到指定时间。
	 * @param nTime 时间
	 */
	public int seek(long nTime){
		if( mPlayerManager == null ){
			return -1;
		}
		// Returns -1 both when the manager is absent and for whatever failure code seek itself
		// reports.
		return mPlayerManager.seek(nTime);
	}

	/**
	 * 异步定位到指定时间。
	 * @param nTime 时间
	 */
	public void seekAsync(long nTime){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.seekAsync(nTime);
	}

	/**
	 * 单帧播放本地文件。
	 */
	public void playNextFrame(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.playNextFrame();
	}
	
	/**
	 * 连续播放本地文件单帧。
	 */
	public void playContinuousFrame(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.playContinuousFrame();
	}
	
	/**
	 * 开始录制，只录视频。
	 * @param nFileType 录制码流类型
	 * @param nPayType 录制格式
	 * @return 返回0表示成功
	*/
	public int startRecordVideoOnly(String fullFilePath,int nFileType,long nUserData, int nPayType) {
		if( mPlayerManager == null ){
			return -1;
		}
		// Same arguments as startRecord, routed to the manager's video-only recording call.
		// isRecording is assumed to reflect both kinds, since the stop methods check only that
		// flag.
		return mPlayerManager.startRecordVideoOnly(fullFilePath,nFileType,nUserData,nPayType);
	}
	
	/**
	 * 开始预览下抓图。
	 * @param strFilePath 图片保存路径
	*/
	public int snapPic( String strFilePath ) {
		if( mPlayerManager == null ){
			return -1;
		}
		// The picture is taken by the manager at the given path. -1 means no manager exists.
		return mPlayerManager.snapPic(strFilePath);
	}

	public int startRecord(String fullFilePath,int nFileType,long nUserData, int nPayType) {
		if( mPlayerManager == null ){
			return -1;
		}
		// While this recording runs, isRecording is expected to report true. Every stop, stopAsync
		// and stopBroAsync call ends it automatically.
		return mPlayerManager.startRecord( fullFilePath, nFileType, nUserData, nPayType );
	}
	
	public boolean isRecording(){
		if( mPlayerManager == null ){
			return false;
		}
		// The stop methods consult this same manager flag to decide whether to call stopRecord
		// first.
		return mPlayerManager.isRecording();
	}
	
	public boolean isStreamPlayed(){
		if( mPlayerManager == null ){
			return false;
		}
		return mPlayerManager.isStreamPlayed();
	}

	public int stopRecord(){
		if( mPlayerManager == null ){
			return -1;
		}
		// Also called internally by the stop methods. Its return value is discarded there.
		return mPlayerManager.stopRecord();
	}

	public int rewake(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.rewake();
	}

	/**
	 * 设置视频原始宽高比例。
	 * @param nWidth 宽度,nHeight 高度
	 */
	public boolean setViewProportion(int nWidth, int nHeight) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// Forwards the source width and height so the manager can keep that ratio. For example,
		// 1920 and 1080 give 16:9.
		return mPlayerManager.setViewProportion(nWidth, nHeight);

	}

	/**
	 * 清理窗口。
	 * <p> 窗口关闭后调用。
	 */
	public void uninit() {
		// Logged before the null check, so the message appears even when nothing is freed.
		// mPlayerManager stays assigned after destroyObject.
		Logger.d(TAG, "uninit and free playerComponent");
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.destroyObject();
	}
	
	/**
	 * 设置播放身份。
	 */
	public void setIdentity(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.setIdentity();
	}
	
	/**
	 * 设置播放方式。
	 */
	public void setPlayMethod( int galleryStitchLoad, int stichIntrinsicLoad,
							 int fishEyeLoad, int decodeEngine ){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.setPlayMethod(galleryStitchLoad, stichIntrinsicLoad, fishEyeLoad, decodeEngine);
	}

	/**
	 * 设置网络等待时间，播放前进行设置。
	 * @param nMilliSecond 等待时间
	 */
	public void setNetworkParameter(int nMilliSecond){
		if( mPlayerManager == null ){
			return ;
		}
		// The value is forwarded to setNetWaitTime under a different name. It must be set before
		// playback starts to take effect.
		mPlayerManager.setNetWaitTime(nMilliSecond);
	}

	public int renderPrivateData(int nType){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		return mPlayerManager.renderPrivateData(nType);
	}

	public long getCurTime(){
		if( mPlayerManager == null ){
			return -1;
		}
		// The failure value -1 is a long here. The manager's time value is returned unchanged
		// otherwise.
		return mPlayerManager.getCurTime();
	}

	public void scale(int nScale) {
		if( mPlayerManager == null ){
			return ;
		}
		// Sets a zoom step directly. onEZoomBegin, onEZooming and onEZoomEnd drive zoom from
		// gestures instead.
		mPlayerManager.scale(nScale);
	}

	/**
	 * 设置增强模式。
	 * @param nMode 模式
	 */
	public boolean setSEnhanceMode(int nMode) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.setSEnhanceMode(nMode);
	}

	/**
	 * 设置解码器模式。
	 * @param decoder_mode 解码模式
	 */
	public void setDecodeEngine(int decoder_mode) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return ;
		}
		mPlayerManager.setDecodeEngine(decoder_mode);
	}

	/**
	 * 设置播放缓冲。
	 * @param nQueueSize 缓存模式
	 */
	public boolean setCacheMode(int nQueueSize) {
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// The argument is named a queue size but is forwarded as the cache mode. The manager
		// reports success as a boolean.
		return mPlayerManager.setCacheMode(nQueueSize);
	}
	/**
	 * 开始电子缩放。
	 */
	public void onEZoomBegin() {
		if( mPlayerManager == null ){
			return ;
		}
		// Gesture zoom runs as a sequence: onEZoomBegin, then onEZooming with each distance
		// change, then onEZoomEnd.
		mPlayerManager.doEZoomBegin();
	}

	/**
	 * 结束电子缩放。
	 */
	public void onEZoomEnd() {
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.doEZoomEnd();
	}

	/**
	 * 电子缩放中。
	 */
	public void onEZooming(float fDistance) {
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.doEZooming(fDistance);
	}

	/**
	 * 开始平移。
	 */
	public boolean onTranslateBegin() {
		if( mPlayerManager == null ){
			return false;
		}
		// Translation follows the same begin, move, end order as zoom. Begin and end report
		// success as booleans, while the move step returns nothing.
		return mPlayerManager.doTranslateBegin();
	}

	/**
	 * 结束平移。
	 */
	public boolean onTranslateEnd() {
		if( mPlayerManager == null ){
			return false;
		}
		return mPlayerManager.doTranslateEnd();
	}

	/**
	 * 平移中。
	 * @param fMoveX ，x轴坐标
	 * @param fMoveY ，y轴坐标
	 */
	public void onTranslating(float fMoveX, float fMoveY) {
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.doTranslating(fMoveX, fMoveY);
	}
	
	/**
	 * 获取播放状态。
	 * @return 返回值按照PlayManagerError枚举返回
	 */
	public int getPlayerStatus(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.getPlayerStatus();
	}

	/**
	 * 获取当前播放句柄。
	 * @return 返回当前的播放句柄
	 */
	public long getMediaStreamHandler(){
		if( mPlayerManager == null ){
			// Returns 0 rather than -1 when absent, matching a handle value, so callers should
			// treat 0 as no handle.
			return 0;
		}
		return mPlayerManager.getMediaStreamHandler();
	}

	/**
	 * 播放音频。
	 * @return 返回值按照PlayManagerError枚举返回
	 */
	public int playAudio(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.playAudio();
	}

	/**
	 * 停止播放音频。
	 * @return 返回值按照PlayManagerError枚举返回
	 */
	public int stopAudio(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.stopAudio();
	}

	/**
	 * 准备播放。
	 */
	public void preparePlay(){
		if( mPlayerManager == null ){
			return ;
		}
		// Paired with stopPreparePlay. Both are forwarded without checking the current player
		// state.
		mPlayerManager.preparePlay();
	}

	/**
	 * 停止准备播放。
	 */
	public void stopPreparePlay(){
		if( mPlayerManager == null ){
			return ;
		}
		mPlayerManager.stopPreparePlay();
	}
	
	/**
	 * 获取音频通道个数。<br/>
	 * @return 返回值按照PlayManagerError枚举返回
	 */
	public  int getAudioChannelNum(){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		return mPlayerManager.getAudioChannelNum();
	}

	/**
	 * 选中编号为x的音频通道。<br/>
	 * @param nIndex 音频通道号
	 * @param bSelect 是否选中
	 */
	public boolean chooseAudio(int nIndex,boolean bSelect){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// nIndex is expected to lie within the count from getAudioChannelNum. This method does no
		// range check of its own.
		return mPlayerManager.chooseAudio(nIndex, bSelect);
	}

	/**
	 * 获取缩放值。<br/>
	 * @return 失败返回-1
	 */
	public float getScale(){
		if( mPlayerManager == null ){
			// The -1 fallback is a float. A caller cannot tell it apart from a real scale of -1.
			return -1;
		}
		return mPlayerManager.getScale();
	}

	/**
	 * 获取平移值X。<br/>
	 * @return 失败返回-1
	 */
	public float getTranslateX(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.getTranslateX();
	}

	/**
	 * 获取平移值Y。<br/>
	 * @return 失败返回-1
	 */
	public float getTranslateY(){
		if( mPlayerManager == null ){
			return -1;
		}
		return mPlayerManager.getTranslateY();
	}

	/**
	 * 设置平移坐标。<br/>
	 *
	 * @param transX, x坐标
	 * @param transY, y坐标
	 */
	public void translate(float transX,float transY){
		if( mPlayerManager == null ){
			return ;
		}
		// Sets absolute translation coordinates. The on-Translating methods apply gesture moves
		// instead.
		mPlayerManager.translate(transX, transY);
	}

	/**
	 * 设置播放库日志。<br/>
	 * @param log 日志设置
	 */
	public void setPlaySDKLog(int log){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return ;
		}
		mPlayerManager.setPlaySDKLog(log);
	}

	/**
	 * 添加播放回调。<br/>
	 * @param listener 实现接口类IPlayListener
	 */
	public void setListener(IPlayListener listener) {
		if( mPlayerManager == null ){
			return ;
		}
		// The listener is stored by the manager, not by this class. Replacing it affects every
		// later callback from that manager.
		mPlayerManager.setPlayerListener(listener);
	}

	/**
	 * 设置播放视图背景色。
	 * @param color 背景色
	 */
	public void setBGColor(String color) {
		if(mSurfaceView != null){
			// Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a color name, and
			// throws IllegalArgumentException for anything else. For example, "#FF0000" gives
			// opaque red.
			mSurfaceView.setBackgroundColor(Color.parseColor(color));
		}
	}
	
	/**
	 * 设置播放视图背景色。
	 * @param a 透明度
	 * @param r R值
	 * @param g G值
	 * @param b B值
	 */
	public void setBGColor(int a, int r, int g, int b) {
		if(mSurfaceView != null){
			// Color.argb packs alpha first, then red, green and blue, each 0 to 255. For example,
			// (255,0,0,0) is opaque black.
			mSurfaceView.setBackgroundColor(Color.argb(a,r,g,b));
		}
	}

	/**
	 * 设置播放视图背景图片，空实现。
	 */
	public void setBGPixmap() {
		
	}

	/**
	 * 清除播放视图背景图片，空实现。
	 */
	public void clearPixmap() {
		
	}

	
	public void changePlayParams( String contentInfo ){
		if( mPlayerManager == null ){
			return ;
		}
		// The content string is forwarded as is. Its format is defined by the manager.
		mPlayerManager.changePlayParams(contentInfo);
	}

	public boolean isFishEyeStream(){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// Lets callers check whether the stream is fisheye before calling enableFishEye or the
		// fisheye gesture methods below.
		return mPlayerManager.isFishEyeStream();
	}


	public boolean enableFishEye(){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.enableFishEye();
	}

	public void disableFishEye(){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return ;
		}
		mPlayerManager.disableFishEye();
	}

	/**说明：添加一个文件列表。handle 是云端回放的handle
	  参数：handle：云端回放用的handle 多 handle 用“，”分割
	 */
	public int addFileList(String handle){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		// Several handles travel as one comma-separated string, for example "a,b", and the manager
		// splits them.
		return mPlayerManager.addFileList(handle);
	}

	/**
	  说明：修改一个文件列表，handle 是修改云端回放的handle.
	  参数：handle：云端回放用的handle  多 handle 用“，”分割
	 */
	public int updateFileList(String handle){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		// Takes the same comma-separated handle format as addFileList.
		return mPlayerManager.updateFileList(handle);
	}


	public boolean fishEyeCheckPointPosition(int x, int y, int radius){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.fishEyeCheckPointPosition(x, y, radius);
	}

	/**
	 * startFishEye, doingFishEye and endFisEye form a begin, move, end sequence, matching the zoom
	 * and translate gestures.
	 */
	public boolean startFishEye(float x, float y){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.startFishEye(x, y);
	}

	public boolean endFisEye(){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.endFisEye();
	}

	public void doingFishEye(float x, float y){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return ;
		}
		mPlayerManager.doingFishEye(x, y);
	}

	/**
	 * 信令鱼眼获取操作信息。
	 * @param funct 鱼眼类型。
	 * @param window_width 安卓预览控件的宽。
	 * @param window_height 安卓预览控件的高。
	 * @param nOption 附加参数。
	 * @param pRadius_x 输出数组。
	 * @param pRadius_y 和pRadius_x对应.
	 * @return 返回值为true成功。
	 */
	public boolean fishEyeGetOptInfo( int funct, int window_width, int window_height, int nOption, int[][] pRadius_x, int[][] pRadius_y ){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// pRadius_x and pRadius_y are output arrays filled by the manager. They must be allocated
		// by the caller before the call.
		return mPlayerManager.fishEyeGetOptInfo(funct, window_width, window_height, nOption, pRadius_x, pRadius_y);
	}

	public boolean fishEyeSetOptInfo( int funct, int type){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.fishEyeSetOptInfo(funct, type);
	}

	/**
	 * 信令鱼眼扩展接口
	 * @param windows_x x坐标,
	 * @param windows_y y坐标。
	 * @param type 类型。
	 * @param nextAngle 输出数组。
	 */
	public boolean fishEyeExtend( int windows_x, int windows_y, int type, int[][] nextAngle ){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.fishEyeExtend(windows_x, windows_y, type, nextAngle);
	}

	/**
	 * 信令鱼眼拖动接口
	 * @param x 当前x,
	 * @param y 当前y。
	 * @param preX 上一次的x。
	 * @param preY 上一次的y。
	 * @param pRadius_x 输出数组。
	 */
	public boolean fishEyeDragPic( int x, int y,int preX,
								 int preY,int[][] pRadius_x){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// The previous and current points are both passed, so the caller must keep the last touch
		// position between calls.
		return mPlayerManager.fishEyeDragPic(x, y, preX, preY, pRadius_x);
	}

	/**
	 * 信令鱼眼旋转接口
	 * @param x x坐标,
	 * @param y y坐标。
	 * @param pRadius_x 输出数组。
	 */
	public boolean fishEyeRotate( int x, int y, int[][] pRadius_x){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.fishEyeRotate(x, y, pRadius_x);
	}

	/**
	 * 信令鱼眼平移接口
	 * @param x x坐标,
	 * @param y y坐标。
	 * @param nStep 图片移动步长,控制速度
	 * @param nAngle 输出数组。
	 */
	public boolean fishEyeMove( int x, int y, int nStep,int[][] nAngle){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// nAngle is an output array, filled only when the manager call succeeds.
		return mPlayerManager.fishEyeMove(x, y, nStep, nAngle);
	}

	public boolean isOptHandleOK(String optHandle){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		return mPlayerManager.isOptHandleOK(optHandle);
	}

	public int setRealPlayPolicy(int bOpen,int nGroupChnnum,int nSubChennum){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		return mPlayerManager.setRealPlayPolicy(bOpen,nGroupChnnum,nSubChennum);
	}

	/**
	 * 设置效果模式。
	 * @param nOpen 模式
	 */
	public int setEffectMode(int nOpen){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		return mPlayerManager.setEffectMode(nOpen);
	}


	public int setIvsEnable(int chnId,int nOpen ){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return -1;
		}
		return mPlayerManager.setIvsEnable(chnId,nOpen);
	}

	/**
	 * 设置清屏色。
	 */
	public void setCleanScreenColor( int r, int g, int b, int a ) {
		if (mPlayerManager == null) {
			Logger.e(TAG, "mPlayerManager is null");
			return;
		}
		// The argument order is r, g, b, a here, while setBGColor(int...) takes alpha first.
		// Swapping them gives a different color.
		mPlayerManager.setCleanScreenColor(r, g, b, a);
	}

	public float getPlaySpeed(){
		if( mPlayerManager == null ){
			return -1;
		}
		// Returns -1 when no manager exists, which cannot be a real speed.
		return mPlayerManager.getPlaySpeed();
	}

	/**
     * 获取播放句柄和登录句柄
     **/
	public boolean getPlayAndLoginHandle( long[] lpPlayHandleMap, long[] lpLoginHandleMap ){
		if( mPlayerManager == null ){
			Logger.e(TAG, "mPlayerManager is null");
			return false;
		}
		// Both arrays are outputs filled by the manager. Their required length is set by the
		// manager, not checked here.
		return mPlayerManager.getPlayAndLoginHandle(lpPlayHandleMap, lpLoginHandleMap);
	}

	public void setOnTouchListener(View.OnTouchListener listener){
		// Touch events go to the SurfaceView itself, so this needs the SurfaceView constructor.
		mSurfaceView.setOnTouchListener(listener);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.d(TAG, "surfaceChanged"+holder);
		Logger.d(TAG, "surfaceChanged this:["+System.identityHashCode(this)+"],mSurfaceView:["+System.identityHashCode(mSurfaceView)+"]");
		// The Surface is fetched before the null check, but it is only used when a manager exists.
		Surface surface = holder.getSurface();
		if( mPlayerManager == null ){
			Logger.d(TAG, "mPlayerManager is null");
			return ;
		}
		// The Surface is set again before the size, so the manager has a render target when it
		// handles the new width and height. This also covers a holder that hands over a new
		// Surface.
		mPlayerManager.setSurfaceView(surface);
		mPlayerManager.onViewSizeChange(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Logs the calling thread's name, which helps trace which thread delivers these callbacks.
		Logger.d(TAG, "surfaceCreated"+Thread.currentThread().getName());
		Logger.d(TAG, "surfaceCreated this:["+System.identityHashCode(this)+"],mSurfaceView:["+System.identityHashCode(mSurfaceView)+"]");
		Surface surface = holder.getSurface();
		if( mPlayerManager == null ){
			Logger.d(TAG, "mPlayerManager is null");
			return ;
		}
		// Only the Surface is bound here. The size arrives in the surfaceChanged call that the
		// holder makes after creation.
		mPlayerManager.setSurfaceView(surface);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.d(TAG, "surfaceDestroyed"+holder);
		Logger.d(TAG, "surfaceDestroyed this:["+System.identityHashCode(this)+"],mSurfaceView:["+System.identityHashCode(mSurfaceView)+"]");
		if( mPlayerManager == null ){
			Logger.d(TAG, "mPlayerManager is null");
			return ;
		}
		// Clearing the Surface before this callback returns stops the manager from drawing to a
		// Surface the holder is releasing.
		mPlayerManager.setSurfaceView(null);
	}

	public void showPlayRander()
	{
		Logger.d(TAG, "showPlayRander this:["+System.identityHashCode(this)+"],mSurfaceView:["+System.identityHashCode(mSurfaceView)+"]");
		if(null != mSurfaceView)
		{
			// Background alpha 0 hides any color set by setBGColor, so it no longer covers the
			// video. hidePlayRander restores it to 255.
			mSurfaceView.setVisibility(View.VISIBLE);
			if(null != mSurfaceView.getBackground())
			{
				mSurfaceView.getBackground().setAlpha(0);
			}
		}
	}

	public void hidePlayRander()
	{
		if(null == mSurfaceView)
			return;
		if(null != mSurfaceView.getBackground())
		{
			// The background is made opaque again before the view is hidden, reversing
			// showPlayRander. If no background was ever set, getBackground returns null and this
			// step is skipped.
			mSurfaceView.getBackground().setAlpha(255);
		}
		mSurfaceView.setVisibility(View.GONE);
	}

	public View getSurfaceView(){
		return mSurfaceView;
	}

	public int getWidth(){
		// Needs the SurfaceView constructor. Before layout, Android reports 0 for both width and
		// height.
		return mSurfaceView.getWidth();
	}

	public int getHeight(){
		return mSurfaceView.getHeight();
	}

}
