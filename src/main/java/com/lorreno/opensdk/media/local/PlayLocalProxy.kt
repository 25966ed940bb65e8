/*
 * Plays a local media file in a PlayWindow and relays player events to a listener. As an Observer,
 * update receives event objects and moves them to the handler when not already on the main looper;
 * switchMainThread then dispatches each object by its runtime type to the matching
 * LCOpenSDK_PlayLocalListener callback. playFile, stopFilePlay, pause and resume drive the window
 * held in weakPlayWindow and update playState. Each of these does nothing once that window has
 * been collected.
 */
package com.lorreno.opensdk.media.local

import android.os.Looper
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent
import com.lorreno.opensdk.base.event.EventCode
import com.lorreno.opensdk.base.event.PlayerResultEvent
import com.lorreno.opensdk.base.event.ProgressStatusEvent
import com.lorreno.opensdk.base.event.ReceiveDataEvent
import com.lorreno.opensdk.base.event.RecordStopEvent
import com.lorreno.opensdk.base.event.ResolutionChangedEvent
import com.lorreno.opensdk.base.event.StreamCallbackEvent
import com.lorreno.opensdk.base.event.StreamLogInfoEvent
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.local.listener.LCOpenSDK_PlayLocalListener
import java.util.Observable
import java.util.Observer

class PlayLocalProxy(playWindow: PlayWindow, winID: Int) :
    BasePlayProxy<LCOpenSDK_PlayLocalListener?>(playWindow, winID), IPlayLocalProxy, Observer {
    /**
     * On the main looper the event is dispatched at once; from any other thread it is posted
     * through handler, so the observed source's thread never calls into the listener directly.
     */
    override fun update(o: Observable, arg: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchMainThread(arg)
        } else {
            //连接消息切换到主线程回调
            handler.post(object : Runnable {
                override fun run() {
                    switchMainThread(arg)
                }
            })
        }
    }

    /**
     * Events that arrive while no listener is set are dropped. An object of a type not matched
     * here is ignored, and only the first matching branch runs.
     */
    private fun switchMainThread(arg: Any) {
        if (playListener != null) {
            if (arg is PlayerResultEvent) {
                val event =
                    arg
                onPlayerResult(event.context, event.code, event.resultSource)
            } else if (arg is ResolutionChangedEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onResolutionChanged(
                    this@PlayLocalProxy.winID,
                    arg.width,
                    arg.height
                )
            } else if (arg is EventCode) {
                // An EventCode is treated as the start of playback, so the state becomes PLAYING
                // before onPlayBegin is reported.
                playState = "PLAYING"
                (playListener as LCOpenSDK_PlayLocalListener).onPlayBegin(
                    winID,
                    arg.value
                )
            } else if (arg is RecordStopEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onRecordStop(
                    winID,
                    arg.recordPath,
                    arg.reason
                )
            } else if (arg is ReceiveDataEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onReceiveData(
                    winID,
                    arg.data,
                    arg.length
                )
            } else if (arg is StreamCallbackEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onStreamCallback(
                    winID,
                    arg.data,
                    arg.size,
                    arg.frameType
                )
            } else if (arg is ProgressStatusEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onProgressStatus(
                    winID,
                    arg.status,
                    arg.progress
                )
            } else if (arg is StreamLogInfoEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onStreamLogInfo(
                    winID,
                    arg.logInfo,
                    arg.code
                )
            } else if (arg is ConnectInfoConfigEvent) {
                (playListener as LCOpenSDK_PlayLocalListener).onConnectInfoConfig(
                    winID,
                    arg.ip,
                    arg.port,
                    arg.user,
                    arg.password,
                    arg.protocol
                )
            }
        }
    }

    /**
     * Result events are filtered, not forwarded. For example, resultSource 2 with code "-1" calls
     * onPlayFail, while source 2 with code "0", or any other source, changes nothing. The same
     * event is also ignored once the window has been collected.
     */
    private fun onPlayerResult(context: String, code: String, resultSource: Int) {
        val playWindow: PlayWindow? = weakPlayWindow.get()
        // only failures reported by source 2 with code "-1" end the playback
        if (playWindow != null && 2 == resultSource) {
            if (code == "-1") {
                onPlayFail(
                    code,
                    resultSource
                )
            }
        }
    }

    /**
     * The state becomes STOPPED before the listener hears of the failure, even when no listener is
     * set.
     */
    override fun onPlayFail(code: String, type: Int) {
        playState = "STOPPED"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayFail(winID, code, type)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    playListener?.onPlayFail(this@PlayLocalProxy.winID, code, type)
                }
            })
        }
    }

    /**
     * LOADING is recorded at once, and the callback is posted when called off the main looper.
     */
    override fun onPlayLoading() {
        playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayLoading(winID)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    playListener?.onPlayLoading(winID)
                }
            })
        }
    }

    /**
     * Loading is reported before anything else. A fresh context is generated for every call and
     * placed in the JSON parameters, and the render surface is shown before play starts.
     */
    override fun playFile(filePath: String) {
        val playWindow: PlayWindow? = weakPlayWindow.get()
        if (playWindow != null) {
            onPlayLoading()
            mContext = generateContext()
            playWindow.showPlayRander()
            val calls: Call = Call("playFile")
            InterfaceStatisticsData.getInstance().setCalls(calls)
            val param = PlayerParam(filePath)
            param.setContext(mContext)
            playWindow.play(param.toJsonString())
        }
    }

    /**
     * When isKeepLastFrame is true, the asynchronous stop is used and the surface stays visible
     * with its last frame. When it is false, playback stops and the render surface is hidden.
     */
    override fun stopFilePlay(isKeepLastFrame: Boolean) {
        val playWindow: PlayWindow? = weakPlayWindow.get()
        if (playWindow != null) {
            playState = "STOPPED"
            if (isKeepLastFrame) {
                playWindow.stopAsyncEx(isKeepLastFrame)
            } else {
                playWindow.stop()
                playWindow.hidePlayRander()
            }
        }
    }

    /**
     * playState turns to PAUSE at once, but the window call only runs later, when RunnableRest
     * executes the queued task.
     */
    override fun pause(isAsync: Boolean) {
        val playWindow: PlayWindow? = weakPlayWindow.get()
        if (playWindow != null) {
            val calls: Call =
                if (isAsync) Call("pauseAsync") else Call("pause")
            playState = "PAUSE"
            InterfaceStatisticsData.getInstance().setCalls(calls)
            // The task holds a strong reference to playWindow, so the window stays reachable until
            // the queued task has run. Tasks are keyed by the window handle followed by
            // "PlayWindow".
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(thread: Long) {
                    if (isAsync) {
                        playWindow.pauseAsync()
                    } else {
                        playWindow.pause()
                    }
                }
            }, playWindow.handle.toString() + "PlayWindow", 5, 0)
        }
    }

    override fun resume(isAsync: Boolean) {
        val playWindow: PlayWindow? = weakPlayWindow.get()
        if (playWindow != null) {
            val calls: Call =
                if (isAsync) Call("resumeAsync") else Call("resume")
            InterfaceStatisticsData.getInstance().setCalls(calls)
            // Like pause, the state becomes PLAYING at once, before the queued task runs.
            playState = "PLAYING"
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(thread: Long) {
                    if (isAsync) {
                        playWindow.resumeAsync()
                    } else {
                        playWindow.resume()
                    }
                }
            }, playWindow.handle.toString() + "PlayWindow", 4, 0)
        }
    }

    /**
     * This replaces any earlier listener. Events dispatched after this call go to the new listener
     * only.
     */
    override fun setPlayListener(playListener: LCOpenSDK_PlayLocalListener) {
        this.playListener = playListener
    }

    companion object {
        private const val TAG: String = "PlayLocalProxy"
    }
}
