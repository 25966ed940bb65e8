/*
 * Wraps a PlayWindow and a PlayRealProxy behind IPlayRealWindow for live playback. initPlayWindow
 * has to run first: it creates the window, attaches an LCMediaPlayListener that has the proxy as
 * an observer, configures login packet data and may queue a user-environment report. Before that,
 * most methods only log an error and return a default such as false, "STOPPED" or 0f. Stream,
 * audio, snapshot, recording and PTZ calls go through the proxy, while zoom, pan, render
 * visibility and enhancement calls go straight to the window. uninitPlayWindow queues the window
 * release as an async task, detaches observers and saves interface statistics for reporting.
 */
package com.lorreno.opensdk.media.realtime

import android.content.Context
import android.view.ViewGroup
import com.open.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.NativeLibLoader
import com.open.opensdk.api.client.ClientEnvironment
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.UserEnvironmentData
import com.lorreno.opensdk.media.LCMediaPlayListener
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal
import com.lorreno.opensdk.media.PTZControllerInfo
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener

class LCOpenSDK_PlayRealWindow : IPlayRealWindow {

    companion object {

        private const val TAG = "LCOpenSDK_PlayRealWindow"

        /**
         * This runs once, when the class is first used, so the native libraries load before any
         * window is created. A log file is set up only when ClientEnvironment already holds a
         * context with an external cache directory.
         */
        init {
            NativeLibLoader.load()
            ClientEnvironment.getContext()?.externalCacheDir?.let {
                Logger.setLogFile(
                    "${it.path}/Logs/LCOpenSDK.log",
                    10 * 1024 * 1024,
                    1
                )
            }
        }

        /**
         * 保存终端Id值
         */
        private fun saveTerminalId(
            context: Context,
            terminalId: String
        ) {
            val msp = context.getSharedPreferences(
                "SHARED_InitInfo",
                Context.MODE_PRIVATE
            )
            // commit() writes synchronously on the calling thread, and its boolean result is
            // discarded.
            msp.edit().putString("terminalId", terminalId).commit()
        }

        private fun getTerminalId(context: Context): String? {
            val msp = context.getSharedPreferences(
                "SHARED_InitInfo",
                Context.MODE_PRIVATE
            )
            // When nothing was saved under "terminalId", the supplied default is returned instead
            // of null.
            return msp.getString("terminalId", "")
        }
    }

    /**
     * Stays null until initPlayWindow runs; the proxy-backed methods check it and only log when it
     * is null.
     */
    private var playRealProxy: PlayRealProxy? = null
    /**
     * Gates the zoom, pan and render methods. uninitPlayWindow does not set it back to null.
     */
    private var mPlayWin: PlayWindow? = null

    /**
     * Kept so that uninitPlayWindow can remove the observers that initPlayWindow added.
     */
    private var mPlayListener: LCMediaPlayListener? = null

    // 标识上一个操作触屏事件的x值
    private var preX = 0f

    // 标识上一个操作触屏事件的y值
    private var preY = 0f

    // 标识系统当前的时间
    private var mCurrentTime: Long = 0

    /*
    * 加载播放窗口
    * context上下文环境
    * views视频控件集合
    * isUseSurfaceView 是否使用SurfaceView
    * */
    override fun initPlayWindow(
        context: Context,
        views: ViewGroup,
        index: Int,
        isUseSurfaceView: Boolean
    ) {
        // The begin time is stored as a string of epoch milliseconds; the leading "" concatenation
        // leaves the digits unchanged.
        val interfaceStatisticsData: InterfaceStatisticsData = InterfaceStatisticsData.getInstance()
        interfaceStatisticsData.setBeginTime("" + System.currentTimeMillis().toString())
        mPlayWin = PlayWindow(context, views, isUseSurfaceView)
        // 添加播放监听
        mPlayListener = LCMediaPlayListener()
        // The listener is attached to the window before the proxy exists. The proxy is then added
        // as its observer, so window events reach the proxy.
        mPlayWin!!.setListener(mPlayListener)
        playRealProxy = PlayRealProxy(mPlayWin!!, index)
        // Without this observer link, the proxy would never see events that the window reports
        // through mPlayListener.
        mPlayListener!!.addObserver(playRealProxy)

        // 配置C包数据
        val loginManager = LoginManager.getInstance()
        // Login packet data is configured during window setup, which comes before any play call
        // can reach the proxy.
        loginManager.configCPacket()

        // 判断是否上报
        val uploads = InternetUtil.getInstance()
        // 单独发起上报
        if (uploads.isReportEnabled()) {
            // Only when reporting is enabled is the UserEnvironmentData singleton saved into the
            // shared ReportDataList.
            val reportDataList: RunnableRest.ReportDataList = RunnableRest.ReportDataList.getInstance()
            val userEnvironmentData: UserEnvironmentData = UserEnvironmentData.getInstance()
            reportDataList.saveData(userEnvironmentData)
        }
    }


    /*
    * 判断是否是P2P播放
    * */
    override fun isP2P(): Boolean {
        // Before initialisation this returns false without logging.
        return if (playRealProxy != null) playRealProxy!!.isP2P() else false
    }

    /*
    * 设置播放监听
    * */
    override fun setPlayRealListener(listener: LCOpenSDK_PlayRealListener) {
        // The listener is held by the proxy, so a listener set before initPlayWindow is dropped
        // after the error is logged.
        if (playRealProxy != null) {
            playRealProxy!!.setPlayListener(listener)
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }

    /*
    * 设置触屏事件监听
    * */
    override fun setTouchListener(listener: LCOpenSDK_TouchListener) {
        if (playRealProxy != null) {
            playRealProxy!!.setOnTouchListener(listener)
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }

    /*
    * 获取当前的播放状态
    * */
    override fun getPlayState(): String {
        // "STOPPED" is returned, with the init error logged, both before initialisation and when
        // the proxy reports a null state after it.
        if (playRealProxy != null) {
            val state: String? = playRealProxy!!.playState
            if (state != null) {
                return state
            }
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return "STOPPED"
    }

    @Deprecated("此接口不再维护，建议使用传参为LCOpenSDK_ParamReal的接口")
    override fun playRtspReal(
        token: String,
        deviceID: String,
        decryptKey: String,
        channelID: Int,
        bateMode: Int,
        isOpt: Boolean
    ) {
        // The old arguments are repacked in a different order: token, deviceID, channelID, then
        // decryptKey, followed by the fixed values "", bateMode, isOpt, true, -1 and "". The
        // second argument is "playRtspReal" here and "playRtspReal_V3.10.0" in the other overload.
        if (playRealProxy != null) {
            playRealProxy!!.playRtspReal(
                LCOpenSDK_ParamReal(
                    token,
                    deviceID,
                    channelID,
                    decryptKey,
                    "",
                    bateMode,
                    isOpt,
                    true,
                    -1,
                    ""
                ),
                "playRtspReal"
            )
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }


    /*
    * 播放
    * */
    override fun playRtspReal(paramReal: LCOpenSDK_ParamReal) {
        Logger.d(TAG, "playRtspReal!")
        if (playRealProxy != null) {
            // Forwards the caller's parameter object unchanged, together with the tag for this
            // overload.
            playRealProxy!!.playRtspReal(paramReal, "playRtspReal_V3.10.0")
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }

    /*
    * 停止播放
    * */
    override fun stopRtspReal(isKeepLastFrame: Boolean) {
        if (playRealProxy != null) {
            // isKeepLastFrame is forwarded to the proxy as is.
            playRealProxy!!.stopRtspReal(isKeepLastFrame)
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }

    /*
    * 播放音频
    * */
    override fun playAudio(): Boolean {
        // Returns the proxy's result, or false before initialisation.
        if (playRealProxy != null) {
            return playRealProxy!!.playAudio()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    /*
    * 停止声音
    * */
    override fun stopAudio(): Boolean {
        if (playRealProxy != null) {
            return playRealProxy!!.stopAudio()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    /*
    * 停止声音
    * */
    override fun stopAudioEx() {
        // Unlike stopAudio, this variant reports no result to the caller.
        if (playRealProxy != null) {
            playRealProxy!!.stopAudioEx()
            return
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
    }


    /*
    * 截图
    * */
    override fun snapShot(filePath: String): Boolean {

        // Before initialisation nothing is captured and false is returned.
        if (playRealProxy != null) {
            return playRealProxy!!.snapShot(filePath)
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    /*
    * 开始录制
    * */
    override fun startRecord(
        filePath: String,
        recordType: Int,
        spaceRemain: Long
    ): Boolean {
        if (playRealProxy != null) {
            // filePath, recordType and spaceRemain are all passed to the proxy unchanged.
            return playRealProxy!!.startRecord(filePath, recordType, spaceRemain)
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")

        return false
    }

    /*
    * 停止录制
    * */
    override fun stopRecord(): Boolean {
        if (playRealProxy != null) {
            return playRealProxy!!.stopRecord()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }


    /*
    * 释放播放窗口
    * */
    override fun uninitPlayWindow() {
        if (mPlayWin != null) {
            val playWindow = mPlayWin!!
            // 异步释放播放窗口
            val playWindowTask = object : RunnableRest() {
                override fun run(id: Long) {
                    // Uses the captured local playWindow, so the task releases this window even if
                    // mPlayWin is reassigned before the task runs.
                    playWindow.uninitPlayWindow()
                }
            }
            // The task key is the window handle followed by "PlayWindow", and both numeric
            // arguments are 0.
            RunnableRest.addTask(playWindowTask, playWindow.handle.toString() + "PlayWindow", 0, 0)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }

        if (mPlayListener != null) {
            // Detaches every observer, including the proxy, so no further playback events reach
            // it.
            mPlayListener!!.deleteObservers()
        }
        // This statistics step runs even when mPlayWin is null. The end time is always set, but
        // the data is queued for reporting only if the statistics map holds entries.
        val interfaceStatisticsData: InterfaceStatisticsData = InterfaceStatisticsData.getInstance()
        interfaceStatisticsData.setEndTime("" + System.currentTimeMillis().toString())
        // 判断map有数据
        val map: Map<String, Int> =
            InterfaceStatisticsData.getInstance().getMap()
        if (!map.isEmpty()) {
            val reportDataList: RunnableRest.ReportDataList = RunnableRest.ReportDataList.getInstance()
            reportDataList.saveData(interfaceStatisticsData)
        }
    }


    // releaseSubView
    fun releaseSubView() {
        if (mPlayWin != null) {
            mPlayWin!!.releaseSubView()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Multiplies the current scale by the factor. For example, current 1.5 times 0.5 gives 0.75,
     * which is at most 1, so the view resets to identity; current 1.5 times 2 gives 3, so
     * onEZooming(2) runs and then onTranslateEnd.
     */
    fun doScale(scale: Float) {
        if (mPlayWin != null) {
            val curScale = mPlayWin!!.getScale()
            // 防止视频比背景小
            if (curScale * scale <= 1) {
                mPlayWin!!.setIdentity()
            } else {
                // 缩放
                mPlayWin!!.onEZooming(scale)

                mPlayWin!!.onTranslateEnd()
            }
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Returns 0f without logging when the window has not been created.
     */
    fun getScale(): Float {
        return if (mPlayWin != null) {
            mPlayWin!!.getScale()
        } else {
            0f
        }
    }

    /**
     * 拖动被缩放的图像
     */
    fun doTranslate(
        dx: Float,
        dy: Float
    ) {
        if (mPlayWin != null) {
            // 距上次记录超过300ms时重新记录起点
            val curTime = System.currentTimeMillis()
            // If more than 300 ms have passed since the last recorded point, this call only
            // records a new start point and does not move the view. This keeps a new drag from
            // jumping by the distance back to an old point.
            if (curTime > mCurrentTime + 300) {
                preX = dx
                preY = dy
                mCurrentTime = curTime
                return
            }
            // 计算移动的x方向距离
            var transX = 2.0f * (dx - preX) / mPlayWin!!.getSurfaceWidth()
            // 计算移动的y方向距离
            var transY = -2.0f * (dy - preY) / mPlayWin!!.getSurfaceHeight()
            // Above, the pixel delta is scaled by 2 divided by the surface size, so a drag across
            // the full width gives 2.0. For example, 250 px on a 1000 px surface gives 0.5. Y is
            // negated because screen y grows downward.
            val curScale = mPlayWin!!.getScale()
            val curX = mPlayWin!!.getTranslateX()
            val curY = mPlayWin!!.getTranslateY()
            // 限制平移不超出缩放后的边界
            if (Math.abs(curX + transX) > curScale - 1.0f) {
                if (curX + transX > 0) {
                    transX = curScale - 1.0f - curX
                } else {
                    transX = 1.0f - curScale - curX
                }
            }
            // Applies the same clamp as the x axis. For example, with scale 2, curY -0.8 and
            // transY -0.5, transY becomes -0.2, which stops the offset at -1.0.
            if (Math.abs(curY + transY) > curScale - 1.0f) {
                if (curY + transY > 0) {
                    transY = curScale - 1.0f - curY
                } else {
                    transY = 1.0f - curScale - curY
                }
            }
            // 拖动
            mPlayWin!!.onTranslating(transX, transY)
            // The current point becomes the reference, so the next call within 300 ms moves only
            // by the new increment.
            preX = dx
            preY = dy
            mCurrentTime = curTime
        }
    }

    fun setCleanScreenColor(
        r: Int,
        g: Int,
        b: Int,
        alpha: Int
    ) {
        if (mPlayWin != null) {
            // The window's own handle is passed along with the RGBA values, and the render is
            // shown afterwards so that the colour takes effect on screen.
            mPlayWin!!.setCleanScreenColor(r, g, b, alpha, mPlayWin!!.getHandle())
            mPlayWin!!.showPlayRander()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun isRecording(): Boolean {
        return if (mPlayWin != null) {
            mPlayWin!!.isRecording
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            false
        }
    }

    /**
     * Unlike doScale, this begin/zooming/end group forwards straight to the window with no floor
     * check on the resulting scale.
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

    /**
     * Returns the window's own result, or false when there is no window.
     */
    fun doTranslateBegin(): Boolean {
        return if (mPlayWin != null) {
            mPlayWin!!.onTranslateBegin()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            false
        }
    }

    fun doTranslating(
        x: Float,
        y: Float
    ) {
        if (mPlayWin != null) {
            mPlayWin!!.onTranslating(x, y)
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
        }
    }

    fun doTranslateEnd(): Boolean {
        return if (mPlayWin != null) {
            mPlayWin!!.onTranslateEnd()
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            false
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

    fun setSEnhanceMode(mode: Int): Boolean {
        if (mPlayWin != null) {
            // Only modes -1 through 4 inclusive reach the window. For example, 5 or -2 logs an
            // error and returns false without changing the window.
            if (mode >= -1 && mode <= 4) {
                return mPlayWin!!.setSEnhanceMode(mode)
            } else {
                Logger.e(TAG, "mode Invalid parameter")
                return false
            }
        } else {
            Logger.e(TAG, "PlayWindow is not initialization")
            return false
        }
    }

    // 云台移动控制
    fun controlMovePTZ(req: PTZControllerInfo) {
        // Goes through the proxy, not the window, even though the error text mentions PlayWindow.
        if (playRealProxy != null) {
            playRealProxy!!.controlMovePTZ(req)
            return
        }
        Logger.e(TAG, "PlayWindow is not initialization")
    }

    // 设置码流回调类型
    override fun setStreamCallback(streamType: Int) {
        // The stream callback type is set on the window directly, not through the proxy.
        if (mPlayWin != null) {
            mPlayWin!!.setStreamCallback(streamType)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

}
