/*
 * Wraps a PlayWindow for playing local media files. initPlayWindow creates the window, an
 * LCMediaPlayListener attached to it, and a PlayLocalProxy registered as that listener's observer,
 * so window events reach the proxy. File playback, audio, snapshot and recording calls go through
 * the proxy, while zoom, pan, render visibility and enhancement calls go straight to the window.
 * Before initPlayWindow runs, the other methods at most log an error and return a fallback value.
 * uninitPlayWindow queues the window release as a task, detaches observers and saves interface
 * statistics.
 */
package com.lorreno.opensdk.media.local

import android.content.Context
import android.view.ViewGroup
import com.lorreno.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.opensdk.NativeLibLoader
import com.lorreno.opensdk.api.client.ClientEnvironment
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.UserEnvironmentData
import com.lorreno.opensdk.media.LCMediaPlayListener
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.local.listener.IPlayLocalWindow
import com.lorreno.opensdk.media.local.listener.LCOpenSDK_PlayLocalListener
import java.util.Observer

class LCOpenSDK_PlayLocalWindow : IPlayLocalWindow {
    private var preX = 0.0f
    private var preY = 0.0f
    private var mCurrentTime: Long = 0
    private var mPlayWin: PlayWindow? = null
    private var playLocalProxy: PlayLocalProxy? = null
    private var mPlayListener: LCMediaPlayListener? = null

    override fun initPlayWindow(context: Context, views: ViewGroup, index: Int, isUseSurfaceView: Boolean) {
        // The begin time is stored as a string of epoch milliseconds and is paired with the end
        // time written in uninitPlayWindow.
        InterfaceStatisticsData.getInstance().setBeginTime(System.currentTimeMillis().toString() + "")
        mPlayWin = PlayWindow(context, views, isUseSurfaceView)
        mPlayListener = LCMediaPlayListener()
        mPlayWin!!.setListener(mPlayListener)
        // index is passed only to the proxy; the window itself takes no index.
        playLocalProxy = PlayLocalProxy(mPlayWin!!, index)
        // Registering the proxy here is what lets events the window reports to mPlayListener reach
        // the proxy; the cast requires PlayLocalProxy to be a java.util.Observer.
        mPlayListener!!.addObserver(playLocalProxy as Observer)
        LoginManager.getInstance().configCPacket()
        // Environment data is queued for reporting only when a network is available at init time;
        // otherwise it is skipped, not deferred.
        if (InternetUtil.getInstance().isNetworkAvailable()) {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance())
        }
    }

    /**
     * Unlike most playback calls, the stream callback type goes to the window directly rather than
     * through the proxy.
     */
    override fun setStreamCallback(streamType: Int) {
        if (mPlayWin != null) {
            mPlayWin!!.setStreamCallback(streamType)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    override fun setPlayLocalListener(listener: LCOpenSDK_PlayLocalListener) {
        if (playLocalProxy != null) {
            playLocalProxy!!.setPlayListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    override fun playFile(filePath: String) {
        if (playLocalProxy != null) {
            playLocalProxy!!.playFile(filePath)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    override fun stopFilePlay(isKeepLastFrame: Boolean) {
        if (playLocalProxy != null) {
            playLocalProxy!!.stopFilePlay(isKeepLastFrame)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    override fun setTouchListener(listener: LCOpenSDK_TouchListener?) {
        if (playLocalProxy != null) {
            playLocalProxy!!.setOnTouchListener(listener)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Returns "STOPPED" both before init and when the proxy reports a null state, and the same
     * init error is logged in both cases.
     */
    override fun getPlayState(): String {
        if (playLocalProxy != null) {
            val playState = playLocalProxy!!.playState
            if (playState != null) {
                return playState
            }
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return "STOPPED"
    }

    override fun playAudio(): Boolean {
        if (playLocalProxy != null) {
            return playLocalProxy!!.playAudio()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    override fun stopAudio(): Boolean {
        if (playLocalProxy != null) {
            return playLocalProxy!!.stopAudio()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    override fun stopAudioEx() {
        if (playLocalProxy != null) {
            playLocalProxy!!.stopAudioEx()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    /**
     * Unlike the other proxy calls, this and resumeAsync do nothing, with no log, when the window
     * is not initialized.
     */
    override fun pauseAsync() {
        if (playLocalProxy != null) {
            playLocalProxy!!.pause(true)
        }
    }

    override fun resumeAsync() {
        if (playLocalProxy != null) {
            playLocalProxy!!.resume(true)
        }
    }

    override fun snapShot(filePath: String): Boolean {
        if (playLocalProxy != null) {
            return playLocalProxy!!.snapShot(filePath)
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    override fun startRecord(filePath: String, recordType: Int, spaceRemain: Long): Boolean {
        if (playLocalProxy != null) {
            return playLocalProxy!!.startRecord(filePath, recordType, spaceRemain)
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    override fun stopRecord(): Boolean {
        if (playLocalProxy != null) {
            return playLocalProxy!!.stopRecord()
        }
        Logger.e(TAG, "please first realization initPlayWindow() method")
        return false
    }

    /**
     * The window is released by a queued task, but observer removal and statistics saving run
     * immediately on the caller's thread.
     */
    override fun uninitPlayWindow() {
        if (mPlayWin != null) {
            // Copying into a val gives the task a fixed non-null reference to this window.
            val playWin = mPlayWin!!
            // Release the native window off the caller's thread
            RunnableRest.addTask(object : RunnableRest() {
                override fun run() {
                    playWin.uninit()
                }
            }, playWin.handle.toString() + "PlayWindow", 0, 0)
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
        if (mPlayListener != null) {
            // Removing observers detaches the proxy, so later listener events no longer reach it.
            mPlayListener!!.deleteObservers()
        }
        InterfaceStatisticsData.getInstance().setEndTime(System.currentTimeMillis().toString() + "");
        // Statistics are saved only when the map holds at least one entry.
        if (InterfaceStatisticsData.getInstance().getMap().isNotEmpty()) {
            RunnableRest.ReportDataList.getInstance().saveData(InterfaceStatisticsData.getInstance())
        }
    }

    fun releaseSubView() {
        if (mPlayWin != null) {
            mPlayWin!!.releaseSubView()
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method")
        }
    }

    fun doScale(scale: Float) {
        if (mPlayWin != null) {
            // If the resulting zoom would be 1 or less, the view is reset instead of zooming; e.g.
            // scale 1.5 with factor 0.6 gives 0.9, so setIdentity runs, while factor 2 gives 3, so
            // the window zooms by 2 and ends any translation.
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
     * Returns 0.0f without logging when the window is not initialized.
     */
    fun getScale(): Float {
        return if(mPlayWin != null){
            mPlayWin!!.scale
        }else 0.0f
    }

    fun doTranslate(x: Float, y: Float) {
        if (mPlayWin != null) {
            val currentTime = System.currentTimeMillis()
            //防抖动
            if (currentTime > mCurrentTime + 300) {
                this.preX = x
                this.preY = y
                mCurrentTime = currentTime
                return
            }
            // The pixel delta is converted so that the full surface width or height spans 2 units,
            // with the sign flipped on Y; e.g. a 100 px move on a 1000 px wide surface gives
            // distanceX 0.2.
            var distanceX = 2.0f * (x - this.preX) / mPlayWin!!.surfaceWidth
            var distanceY = -2.0f * (y - this.preY) / mPlayWin!!.surfaceHeight
            val scale = mPlayWin!!.scale
            val translateX = mPlayWin!!.translateX
            val translateY = mPlayWin!!.translateY
            val tempX = translateX + distanceX
            val tempY = translateY + distanceY
            // Translation is clamped to the range ±(scale − 1); e.g. scale 2, translateX 0.9 and
            // distanceX 0.2 give tempX 1.1, so distanceX becomes 1 − 0.9 = 0.1 and the view stops
            // at 1.0.
            if (Math.abs(tempX) > scale - 1) {
                distanceX = if (tempX > 0) scale - 1 - translateX else 1 - scale - translateX
            }

            if (Math.abs(tempY) > scale - 1) {
                distanceY = if (tempY > 0) scale - 1 - translateY else 1 - scale - translateY
            }
            // The clamped deltas are passed on as relative moves, and the anchor and timestamp are
            // updated only after a real move.
            mPlayWin!!.onTranslating(distanceX, distanceY)
            this.preX = x
            this.preY = y
            mCurrentTime = currentTime
        }
    }

    /**
     * After setting the clear colour, the render view is shown.
     */
    fun setCleanScreenColor(red: Int, green: Int, blue: Int, alpha: Int) {
        if (mPlayWin != null) {
            mPlayWin!!.setCleanScreenColor(red, green, blue, alpha, mPlayWin!!.handle)
            mPlayWin!!.showPlayRander()
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    /**
     * Recording state is read from the window, while startRecord and stopRecord go through the
     * proxy.
     */
    val isRecording: Boolean
        get() {
            if (mPlayWin != null) {
                return mPlayWin!!.isRecording
            } else Logger.e(TAG, "PlayWindow is not initialization")
            return false
        }

    /**
     * doEZoomBegin, doEZooming and doEZoomEnd forward each gesture phase unchanged, with no
     * clamping or reset as in doScale.
     */
    fun doEZoomBegin() {
        if (mPlayWin != null) {
            mPlayWin!!.onEZoomBegin()
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun doEZooming(scale: Float) {
        if (mPlayWin != null) {
            mPlayWin!!.onEZooming(scale)
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun doEZoomEnd() {
        if (mPlayWin != null) {
            mPlayWin!!.onEZoomEnd()
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun doTranslateBegin(): Boolean {
        if (mPlayWin != null) {
            return mPlayWin!!.onTranslateBegin()
        }
        Logger.e(TAG, "PlayWindow is not initialization")
        return false
    }

    /**
     * The values are passed through raw, unlike doTranslate, which converts pixels, clamps and
     * debounces.
     */
    fun doTranslating(x: Float, y: Float) {
        if (mPlayWin != null) {
            mPlayWin!!.onTranslating(x, y)
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun doTranslateEnd(): Boolean {
        if (mPlayWin != null) {
            return mPlayWin!!.onTranslateEnd()
        }
        Logger.e(TAG, "PlayWindow is not initialization")
        return false
    }

    fun showPlayRander() {
        if (mPlayWin != null) {
            mPlayWin!!.showPlayRander()
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun hidePlayRander() {
        if (mPlayWin != null) {
            mPlayWin!!.hidePlayRander()
        } else Logger.e(TAG, "PlayWindow is not initialization")
    }

    fun setSEnhanceMode(mode: Int): Boolean {
        if (mPlayWin != null) {
            // Only modes -1 through 4 inclusive are forwarded; any other value logs an error and
            // returns false.
            if (mode >= -1 && mode <= 4) return mPlayWin!!.setSEnhanceMode(mode)
            else Logger.e(TAG, "mode Invalid parameter")
        } else Logger.e(TAG, "PlayWindow is not initialization")
        return false
    }

    companion object {
        private val TAG = "LCOpenSDK_PlayRealWindow"
        /**
         * The terminal id is stored under "terminalId" in the private preferences file
         * "SHARED_InitInfo".
         */
        private fun saveTerminalId(context: Context, terminalId: String) {
            // commit() writes synchronously on the calling thread.
            val mPreferences = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE)
            val edit = mPreferences.edit()
            edit.putString("terminalId", terminalId)
            edit.commit()
        }

        private fun getTerminalId(context: Context): String? {
            val mPreferences = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE)
            // Returns an empty string when no id has been saved.
            return mPreferences.getString("terminalId", "")
        }

        /**
         * Runs once when the class is first initialized, so the native library is loaded before
         * any instance calls into PlayWindow.
         */
        init {
            NativeLibLoader.load()
            // The log file goes to Logs/LCOpenSDK.log under the external cache directory, and it
            // is set only when a client context with that directory exists.
            if (ClientEnvironment.getContext()?.externalCacheDir != null) {
                Logger.setLogFile(ClientEnvironment.getContext().externalCacheDir!!.getPath() + "/Logs/LCOpenSDK.log", 10485760, 1)
            }
        }
    }
}
