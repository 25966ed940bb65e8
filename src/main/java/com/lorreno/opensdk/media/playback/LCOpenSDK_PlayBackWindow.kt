/*
 * Provides a playback window that plays back either cloud recordings or device recordings through
 * one shared PlayWindow. initPlayWindow must run first: it builds the PlayWindow, its
 * LCMediaPlayListener and both playback proxies, and every other method only logs an error or
 * returns a default until it has run. playRecordStream picks a proxy by the record type and
 * subscribes only that proxy to the listener. Speed, pause, seek, audio, snapshot and local
 * recording go only to the cloud proxy, while the zoom, pan and render helpers act directly on the
 * window. uninitPlayWindow queues an asynchronous teardown of the window and reports the collected
 * interface statistics.
 */
package com.lorreno.opensdk.media.playback

import android.content.Context
import android.view.ViewGroup

import com.open.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.NativeLibLoader
import com.open.opensdk.api.client.ClientEnvironment
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.UserEnvironmentData
import com.lorreno.opensdk.media.LCMediaPlayListener
import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord
import com.lorreno.opensdk.media.LCOpenSDK_ParamRecord
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.cloud.PlayCloudProxy
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener
import com.lorreno.opensdk.media.dev.PlayDevProxy
import com.lorreno.opensdk.media.playback.listener.IPlayBackWindow

/**
 * 回放播放窗口，实现IPlayBackWindow接口，分发云录像和设备录像回放
 */
class LCOpenSDK_PlayBackWindow : IPlayBackWindow {
    /**
     * 回放，播放模块
     */
    private var playDevProxy: PlayDevProxy? = null
    /**
     * 播放窗口
     */
    private var mPlayWin: PlayWindow? = null
    /**
     * 云录像，播放模块
     */
    private var playCloudProxy: PlayCloudProxy? = null
    /**
     * 回调
     */
    private var mPlayListener: LCMediaPlayListener? = null

    /**
     * preX, preY and mCurrentTime hold the last drag position and its time, so doTranslate can
     * turn absolute finger positions into per-step deltas.
     */
    private var preX: Float = 0.toFloat()
    private var preY: Float = 0.toFloat()
    private var mCurrentTime: Long = 0

    /**
     * Both proxies share the same PlayWindow and index, so whichever one plays renders into the
     * same view. The statistics begin time set here pairs with the end time set in
     * uninitPlayWindow.
     */
    override fun initPlayWindow(context: Context, views: ViewGroup, index: Int, isUseSurfaceView: Boolean) {
        val statisticsData = InterfaceStatisticsData.getInstance()
        statisticsData.setBeginTime(System.currentTimeMillis().toString())
        mPlayWin = PlayWindow(context, views, isUseSurfaceView)
        mPlayListener = LCMediaPlayListener()
        // The listener is attached to the window now, but no proxy observes it until
        // playRecordStream subscribes one.
        mPlayWin!!.setListener(mPlayListener)
        playCloudProxy = PlayCloudProxy(mPlayWin!!, index)
        playDevProxy = PlayDevProxy(mPlayWin!!, index)
        LoginManager.getInstance().configCPacket()
        val internet = InternetUtil.getInstance()
        // User environment data is queued for reporting only when the network is available at init
        // time, and it is not retried later.
        if (internet.isNetworkAvailable()) {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance())
        }
    }

    override fun setStreamCallback(streamType: Int) {
        if (mPlayWin != null) {
            mPlayWin!!.setStreamCallback(streamType)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    //设置回放回调
    override fun setPlayBackListener(listener: LCOpenSDK_PlayBackListener) {
        // The same listener goes to both proxies, so callbacks arrive for either kind of playback.
        // If both proxies are missing, the error is logged twice.
        if (playDevProxy != null) {
            playDevProxy!!.attachPlayListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
        if (playCloudProxy != null) {
            playCloudProxy!!.setPlayListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Returns the device proxy's isPlaying flag, and false before init.
     */
    override fun isP2P(): Boolean {
        return if (playDevProxy != null) {
            playDevProxy!!.isPlaying
        } else false
    }

    override fun setTouchListener(listener: LCOpenSDK_TouchListener) {
        if (playDevProxy != null) {
            playDevProxy!!.setOnTouchListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
        if (playCloudProxy != null) {
            playCloudProxy!!.setOnTouchListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Only the cloud proxy's state is read, even during device playback. "STOPPED" is returned,
     * and the error logged, both before init and when the proxy reports a null state.
     */
    override fun getPlayState(): String {
        if (playCloudProxy != null) {
            val state = playCloudProxy!!.playState
            if (state != null) {
                return state
            }
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return "STOPPED"
    }

    override fun playRecordStream(paramRecord: LCOpenSDK_ParamRecord) {
        // The proxy is chosen by the runtime type of the parameter object.
        if (paramRecord is LCOpenSDK_ParamCloudRecord) {
            //云录像回放
            if (playCloudProxy != null) {
                // The device proxy is unsubscribed before the cloud proxy is subscribed, so
                // listener events reach only the proxy that is playing.
                if (playDevProxy != null && mPlayListener != null) {
                    mPlayListener!!.deleteObserver(playDevProxy)
                }
                if (mPlayListener != null) {
                    mPlayListener!!.addObserver(playCloudProxy)
                }
                playCloudProxy!!.playCloud(paramRecord, "playCloud_V3.10.0")
            } else {
                Logger.e(TAG, "please first realization initPlayWindow() method")
            }
        } else if (paramRecord is LCOpenSDK_ParamDeviceRecord) {
            //设备录像回放
            if (playDevProxy != null) {
                // This mirrors the cloud branch: the cloud proxy stops observing and the device
                // proxy takes over the listener events.
                if (playCloudProxy != null && mPlayListener != null) {
                    mPlayListener!!.deleteObserver(playCloudProxy)
                }
                if (mPlayListener != null) {
                    mPlayListener!!.addObserver(playDevProxy)
                }
                playDevProxy!!.playDeviceRecord(paramRecord, "playRtspPlayback_V3.10.0")
            } else {
                Logger.e(TAG, "please first realization initPlayWindow() method")
            }
        } else {
            // Any other LCOpenSDK_ParamRecord subtype is logged and not played.
            Logger.e(TAG, "paramRecord is invalid")
        }
    }

    /**
     * Both proxies are stopped no matter which one started playback, with the same isKeepLastFrame
     * flag.
     */
    override fun stopRecordStream(isKeepLastFrame: Boolean) {
        if (playCloudProxy != null) {
            playCloudProxy!!.stopCloud(isKeepLastFrame)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }

        if (playDevProxy != null) {
            playDevProxy!!.stopDevice(isKeepLastFrame)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Speed changes go only to the cloud proxy, so device-record playback is not affected by this
     * call.
     */
    override fun setPlaySpeed(playSpeed: Int) {
        if (playCloudProxy != null) {
            playCloudProxy!!.setPlaySpeed(playSpeed)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Unlike most methods here, pause, resume and seek do nothing and log nothing before init, and
     * they reach only the cloud proxy.
     */
    override fun pauseAsync() {
        if (playCloudProxy != null) {
            playCloudProxy!!.pause(true)
        }

    }

    override fun resumeAsync() {
        if (playCloudProxy != null) {
            playCloudProxy!!.resume(true)
        }

    }

    /**
     * seekSeconds is passed unchanged to the cloud proxy together with a fixed true flag.
     */
    override fun seek(seekSeconds: Long) {
        if (playCloudProxy != null) {
            playCloudProxy!!.seek(seekSeconds, true)
        }

    }

    /**
     * Audio, snapshot and recording calls use only the cloud proxy and return false before init.
     */
    override fun playAudio(): Boolean {
        return if (playCloudProxy != null) {
            playCloudProxy!!.playAudio()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
            false
        }
    }

    override fun stopAudio(): Boolean {
        return if (playCloudProxy != null) {
            playCloudProxy!!.stopAudio()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
            false
        }
    }

    override fun stopAudioEx() {
        if (playCloudProxy != null) {
            playCloudProxy!!.stopAudioEx()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    override fun snapShot(filePath: String): Boolean {
        return if (playCloudProxy != null) {
            playCloudProxy!!.snapShot(filePath)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
            false
        }
    }

    override fun startRecord(filePath: String, recordType: Int, spaceRemain: Long): Boolean {
        return if (playCloudProxy != null) {
            playCloudProxy!!.startRecord(filePath, recordType, spaceRemain)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
            false
        }
    }

    override fun stopRecord(): Boolean {
        return if (playCloudProxy != null) {
            playCloudProxy!!.stopRecord()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
            false
        }
    }

    /**
     * 释放播放窗口并上报接口统计数据
     */
    override fun uninitPlayWindow() {
        // Teardown runs later as a RunnableRest task keyed by the window handle plus "PlayWindow".
        // mPlayWin and both proxies keep their references after this call.
        if (mPlayWin != null) {
            //  删除PlayWindow窗口
            RunnableRest.addTask(
                    UninitPlayWindowTask(mPlayWin!!),
                    mPlayWin!!.handle.toString() + "PlayWindow", 0, 0)

        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
        // This removes whichever proxy playRecordStream subscribed, so no further listener events
        // reach it.
        if (mPlayListener != null) {
            mPlayListener!!.deleteObservers()
        }
        // The end time is set before reading the map, and the statistics are reported only when
        // the map has at least one entry.
        val statisticsData = InterfaceStatisticsData.getInstance()
        statisticsData.setEndTime(System.currentTimeMillis().toString())
        val data = InterfaceStatisticsData.getInstance().getMap()
        if (data.isNotEmpty()) {
            RunnableRest.ReportDataList.getInstance().saveData(InterfaceStatisticsData.getInstance())
        }
    }

    /**
     * 释放子视图
     */
    fun releaseSubView() {
        if (mPlayWin != null) {
            mPlayWin!!.releaseSubView()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * 通过缩放倍数设置画面
     */
    fun doScale(scale: Float) {
        if (mPlayWin != null) {
            // The combined zoom is checked before applying it. With a current scale of 2 and a
            // factor of 0.4, the result is 0.8, which is at most 1, so the view resets to identity
            // instead of shrinking below full frame. Otherwise the zoom is applied and the pan is
            // ended, so the view settles on its new transform.
            if (mPlayWin!!.scale * scale <= 1) {
                mPlayWin!!.setIdentity()
            } else {
                mPlayWin!!.onEZooming(scale)
                mPlayWin!!.onTranslateEnd()
            }
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * This is 0 before init, which is not a valid zoom value.
     */
    val scale: Float
        get() = if (mPlayWin != null) mPlayWin!!.scale else 0f


    /**
     * 平移
     */
    fun doTranslate(dx: Float, dy: Float) {
        // The first move after a gap of more than 300 ms only records the starting point and does
        // not pan, so a new drag does not jump by the distance since the last one.
        if (mPlayWin != null) {
            val highPrecisionTracking = System.currentTimeMillis()
            if (highPrecisionTracking > mCurrentTime + 300) {//超过300毫秒则重新记录起点
                preX = dx
                preY = dy
                mCurrentTime = highPrecisionTracking
                return
            }
            val factor = 2f
            // Pixel deltas are scaled by 2 over the surface size, so a drag across the full width
            // gives a delta of 2. The y sign is flipped relative to screen coordinates.
            var deltaX = factor * (dx - preX) / mPlayWin!!.surfaceWidth
            var deltaY = -factor * (dy - preY) / mPlayWin!!.surfaceHeight

            val scale = mPlayWin!!.scale
            val tranX = mPlayWin!!.translateX
            val tranY = mPlayWin!!.translateY

            // Translation is kept within plus or minus (scale - 1). For example, at scale 2 with
            // tranX 0.8 and deltaX 0.5, the sum 1.3 exceeds 1, so deltaX becomes 1 - 0.8 = 0.2 and
            // lands exactly on the edge. At scale 1 the allowed range is 0, so no panning is
            // possible.
            if (Math.abs(tranX + deltaX) > scale - 1) {
                if (tranX + deltaX > 0) {
                    deltaX = scale - 1 - tranX
                } else {
                    deltaX = 1 - scale - tranX
                }
            }

            if (Math.abs(tranY + deltaY) > scale - 1) {
                if (tranY + deltaY > 0) {
                    deltaY = scale - 1 - tranY
                } else {
                    deltaY = 1 - scale - tranY
                }
            }
            // The start point is updated only after a move is applied, so each later call measures
            // from the previous finger position.
            mPlayWin!!.onTranslating(deltaX, deltaY)
            preX = dx
            preY = dy
            mCurrentTime = highPrecisionTracking
        }
    }

    /**
     * 设置清屏颜色
     */
    fun setCleanScreenColor(r: Int, g: Int,
                            b: Int, alpha: Int) {
        if (mPlayWin != null) {
            // The colour is applied to the window's own handle, and rendering is then shown so the
            // new clear colour becomes visible.
            mPlayWin!!.setCleanScreenColor(r, g, b, alpha,
                    mPlayWin!!.handle)
            mPlayWin!!.showPlayRander()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    /**
     * This is false before init, and the error is logged.
     */
    val isRecording: Boolean
        get() {
            if (mPlayWin != null) {
                return mPlayWin!!.isRecording
            } else {
                Logger.e(TAG, "PlayWindow is not initialization")
                return false
            }
        }

    /**
     * These gesture methods forward straight to the window without the clamping or timing that
     * doScale and doTranslate add.
     */
    fun doEZoomBegin() {
        if (mPlayWin != null) {
            mPlayWin!!.onEZoomBegin()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun doEZooming(scale: Float) {
        if (mPlayWin != null) {
            mPlayWin!!.onEZooming(scale)
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun doEZoomEnd() {
        if (mPlayWin != null) {
            mPlayWin!!.onEZoomEnd()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun doTranslateBegin(): Boolean {
        if (mPlayWin != null) {
            return mPlayWin!!.onTranslateBegin()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            return false
        }
    }

    fun doTranslating(x: Float, y: Float) {
        if (mPlayWin != null) {
            mPlayWin!!.onTranslating(x, y)
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun doTranslateEnd(): Boolean {
        if (mPlayWin != null) {
            return mPlayWin!!.onTranslateEnd()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            return false
        }
    }

    fun showPlayRander() {
        if (mPlayWin != null) {
            mPlayWin!!.showPlayRander()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun hidePlayRander() {
        if (mPlayWin != null) {
            mPlayWin!!.hidePlayRander()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }


    /**
     * mode 取值范围为 -1 到 4，超出范围返回false
     */
    fun setSEnhanceMode(mode: Int): Boolean {
        if (mPlayWin != null) {
            // Modes outside -1 to 4 are rejected before they reach the window.
            if (mode < -1 || mode > 4) {
                Logger.e(TAG, "mode Invalid parameter")
                return false
            }
            return mPlayWin!!.setSEnhanceMode(mode)
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            return false
        }
    }


    /**
     * This holds the window until the task runs, then resets it. It shows the transition picture,
     * zeroes the handle, resets the transform and detaches the audio callback and listener, and
     * then drops its own reference.
     */
    internal class UninitPlayWindowTask(playWindow: PlayWindow) : RunnableRest() {

        private var mPlayWindow: PlayWindow? = null

        init {
            mPlayWindow = playWindow
        }

        override fun run(id: Long) {
            //播放过渡画面
            mPlayWindow!!.showPlayRander()
            mPlayWindow!!.setHandle(0)
            mPlayWindow!!.setIdentity()
            mPlayWindow!!.setMyAudioCallback(null)
            mPlayWindow!!.setListener(null)
            mPlayWindow = null
        }

    }

    companion object {
        private const val TAG = "LCOpenSDK_PlayBackWindow"

        /**
         * This runs once, when the class is first used. It loads the native library and, when a
         * context and an external cache directory exist, directs logging to a 10 MiB file under
         * Logs with a count of 1.
         */
        init {
            NativeLibLoader.load()
            /*open log file*/
            val context = ClientEnvironment.getContext()
            if (context != null) {
                val cacheDir = context.externalCacheDir
                if (cacheDir != null) Logger.setLogFile(cacheDir.path + "/Logs/LCOpenSDK.log", 10 * 1024 * 1024, 1)
            }
        }


        /**
         * The terminal id is stored in the private SharedPreferences file SHARED_InitInfo, and
         * commit writes it synchronously.
         */
        private fun saveTerminalId(context: Context, terminalId: String) {
            val info = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE)
            info.edit().putString("terminalId", terminalId).commit()
        }

        /**
         * This reads the same key from the same preferences file, falling back to the given
         * default when the key is absent.
         */
        private fun getTerminalId(context: Context): String? {
            val info = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE)
            return info.getString("terminalId", "")
        }
    }


}
