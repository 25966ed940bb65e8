/*
 * Runs device-record playback for one PlayWindow and passes the player's events to an
 * LCOpenSDK_PlayBackListener. playDeviceRecord saves the request in devicePlayParameter, starts a
 * statistics record and queues a PlaybackRoutingTask on the window's RunnableRest queue, keyed by
 * the window handle plus "PlayWindow". That task resolves a Device, either from the play token or
 * from getDeviceStatus, then queues a PlaybackByTimeTask for isEasy4ipDevice devices and a
 * PlaybackByFileTask for all others. Those tasks find a stream address (P2P first unless
 * forceMts), work out the decrypt key, build a PlayerParam and start the window. Player events
 * come in through Observer.update and are handled on the main looper. A recoverable error after a
 * P2P start queues the routing task again with forceMts set to true.
 */
package com.lorreno.opensdk.media.dev

import android.os.Looper
import android.text.TextUtils
import com.open.common.crypt.Encrypter
import com.open.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.IPlayListener
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent
import com.lorreno.opensdk.base.event.EventCode
import com.lorreno.opensdk.base.event.EventRecord
import com.lorreno.opensdk.base.event.EventTag
import com.lorreno.opensdk.base.event.PlayerResultEvent
import com.lorreno.opensdk.base.event.ProgressStatusEvent
import com.lorreno.opensdk.base.event.ReceiveDataEvent
import com.lorreno.opensdk.base.event.RecordStopEvent
import com.lorreno.opensdk.base.event.ResolutionChangedEvent
import com.lorreno.opensdk.base.event.StreamCallbackEvent
import com.lorreno.opensdk.base.event.StreamLogInfoEvent
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.DeviceRecordData
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.media.Device
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord
import com.lorreno.opensdk.media.LCOpenSDK_Strore
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener
import com.lorreno.opensdk.media.dev.listener.IPlayDevProxy
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util
import com.open.opensdk.utils.MD5Utils
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Observable
import java.util.Observer

/**
 * Sits between a PlayWindow and an LCOpenSDK_PlayBackListener. The window is reached through
 * weakPlayWindow and every player call is queued, except setPlaySpeed. As an Observer it receives
 * player events and forwards them through dispatchEvent.
 */
internal class PlayDevProxy
    (playWindow: PlayWindow, winID: Int) : BasePlayProxy<IPlayListener>(playWindow, winID), IPlayDevProxy,
    Observer {
    // easy4ip设备是否已取得P2P回放地址
    private var stopped = false

    // 判断设备加密是否为tcm模式
    private var tcmMode = false
    // Holds the arguments of the last playDeviceRecord call. handlePlayError reads them back to
    // retry, and the tasks read productId and the TLS flag from it. The tasks set it to null when
    // they fall back to the path-based address, and after that a recoverable error is no longer
    // retried.
    private var devicePlayParameter: DevicePlayParameter? = null

    // Set by seek and cleared by reportPlaySuccess, so the play-begin event that follows a seek is
    // not saved as a start-up statistic.
    private var seeking = false
    // Set by resume and cleared by reportPlaySuccess. It keeps the play-begin event after a resume
    // out of the start-up statistics.
    private var resuming = false
    // Holds the start-up statistics for the current playDeviceRecord call. The tasks fill in its
    // type, id, encrypt mode and stream type. It is saved through ReportDataList either on the
    // first play begin or on a failure path.
    private var deviceRecordData: DeviceRecordData? = null

    // 当前回放流是否为P2P流
    private var mtsEnabled = false

    // Every callback casts playListener back to LCOpenSDK_PlayBackListener, so any other
    // IPlayListener passed here throws ClassCastException at this cast.
    override fun setPlayListener(playListener: IPlayListener) {
        attachPlayListener(playListener as LCOpenSDK_PlayBackListener)
    }

    // Stores the listener in the base class field that dispatchEvent, onPlayFail and onPlayLoading
    // read.
    fun attachPlayListener(playListener: LCOpenSDK_PlayBackListener) {
        this.playListener = playListener
    }

    // Sets playState to STOPPED at once, then delivers the failure on the main looper. The tasks
    // call this from their worker threads, so in that case the callback is posted through handler.
    // A null listener makes the call do nothing.
    override fun onPlayFail(error: String, type: Int) {
        playState = "STOPPED"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (playListener as LCOpenSDK_PlayBackListener?)?.onPlayFail(winID, error, type)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    (playListener as LCOpenSDK_PlayBackListener?)?.onPlayFail(winID, error, type)
                }
            })
        }
    }

    // Sets playState to LOADING and delivers onPlayLoading in the same way as onPlayFail: directly
    // on the main looper, otherwise posted through handler.
    override fun onPlayLoading() {
        playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (playListener as LCOpenSDK_PlayBackListener?)?.onPlayLoading(winID)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    (playListener as LCOpenSDK_PlayBackListener?)?.onPlayLoading(winID)
                }
            })
        }
    }

    // Returns mtsEnabled, which the tasks set to their isP2p / isP2P value just before they start
    // the window. A true value therefore means the last started stream used the P2P address, and
    // isRecoverableError depends on this.
    override fun isPlaying(): Boolean {
        return mtsEnabled
    }

    // Does nothing once the window has been collected. Otherwise it records the call, stores the
    // parameters, gets a new context, shows the render view and starts a statistics record, then
    // queues routing with forceMts false so the P2P address is tried first.
    override fun playDeviceRecord(paramDeviceRecord: LCOpenSDK_ParamDeviceRecord, context: String?) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            InterfaceStatisticsData.getInstance()
                .setCalls(Call(context))
            // Several values go into fields with other names: fileId into playUrl, offsetTime into
            // streamType, definitionMode into subType, isOpt into reverse and playToken into url.
            // handlePlayError reads them back from those same fields, so the two mappings must
            // change together.
            devicePlayParameter = DevicePlayParameter().setToken(paramDeviceRecord.accessToken)
                .setDeviceId(paramDeviceRecord.deviceID)
                .setDecryptKey(paramDeviceRecord.psk)
                .setChannelId(paramDeviceRecord.channelId)
                .setPlayUrl(paramDeviceRecord.fileId)
                .setStartTime(paramDeviceRecord.startTime)
                .setEndTime(paramDeviceRecord.endTime)
                .setStreamType(paramDeviceRecord.offsetTime)
                .setSubType(paramDeviceRecord.definitionMode)
                .setReverse(paramDeviceRecord.isOpt)
                .setUrl(paramDeviceRecord.playToken)
                .setProductId(paramDeviceRecord.productId)
                .setTlsEnable(paramDeviceRecord.tlsEnable)
            // The tasks pass mContext to PlayerParam.setContext, so the stream started for this
            // request carries the new context.
            mContext = generateContext()
            // The render view is shown on the caller's thread before the queued task has resolved
            // any address.
            weakReference.showPlayRander()
            deviceRecordData = DeviceRecordData()
            // The start time is kept as epoch milliseconds in a string. reportPlaySuccess and the
            // failure paths parse it back to compute consume.
            deviceRecordData!!.beginTime = System.currentTimeMillis().toString()
            deviceRecordData!!.did = paramDeviceRecord.deviceID
            deviceRecordData!!.cid = paramDeviceRecord.channelId.toString()
            deviceRecordData!!.clientNetworkType = InternetUtil.getInstance().networkType
            deviceRecordData!!.mobileVersion = InternetUtil.getInstance().mobileVersion
            // forceMts is false on a first start. handlePlayError queues the same task with true
            // to skip the P2P lookup.
            RunnableRest.addTask(
                PlaybackRoutingTask(
                    this,
                    weakReference,
                    paramDeviceRecord.accessToken,
                    paramDeviceRecord.deviceID,
                    paramDeviceRecord.channelId,
                    paramDeviceRecord.psk,
                    paramDeviceRecord.fileId,
                    paramDeviceRecord.startTime,
                    paramDeviceRecord.endTime,
                    paramDeviceRecord.offsetTime,
                    paramDeviceRecord.definitionMode,
                    paramDeviceRecord.isOpt,
                    paramDeviceRecord.playToken,
                    false
                ),
                weakReference.handle.toString() + "PlayWindow",
                1,
                0
            )
        }
    }


    // Sets playState to STOPPED and replaces mContext at once, then queues the stop on the
    // window's queue. stopByCall chooses stopAsync over stop. The render view is hidden only for
    // the stop path, and it is hidden on the caller's thread, possibly before the queued stop has
    // run.
    override fun stopDevice(stopByCall: Boolean) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            playState = "STOPPED"
            mContext = generateContext()
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(idInExecutors: Long) {
                    if (stopByCall) {
                        weakReference.stopAsync()
                    } else {
                        weakReference.stop()
                    }
                }
            }, weakReference.handle.toString() + "PlayWindow", 2, 0)
            if (!stopByCall) {
                weakReference.hidePlayRander()
            }
        }
    }

    // Sets playState to PAUSE straight away and records the call name, then queues pauseAsync or
    // pause behind any earlier tasks for the same window.
    override fun pause(pauseByCall: Boolean) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            playState = "PAUSE"
            InterfaceStatisticsData.getInstance().setCalls(
                Call(
                    if (pauseByCall) "pauseAsync" else "pause"
                )
            )
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(idInExecutors: Long) {
                    if (pauseByCall) {
                        weakReference.pauseAsync()
                    } else {
                        weakReference.pause()
                    }
                }
            }, weakReference.handle.toString() + "PlayWindow", 5, 0)
        }
    }

    // Leaves playState as it is; only a later EventCode sets PLAYING. The resuming flag makes that
    // next play-begin skip the start-up statistics.
    override fun resume(resumeByCall: Boolean) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            resuming = true
            InterfaceStatisticsData.getInstance().setCalls(
                Call(
                    if (resumeByCall) "resumeAsync" else "resume"
                )
            )
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(idInExecutors: Long) {
                    if (resumeByCall) {
                        weakReference.resumeAsync()
                    } else {
                        weakReference.resume()
                    }
                }
            }, weakReference.handle.toString() + "PlayWindow", 4, 0)
        }
    }

    // Calls the window directly on the caller's thread instead of queueing. The speed change is
    // therefore not ordered with queued play, seek or stop tasks.
    override fun setPlaySpeed(playSpeed: Int) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            InterfaceStatisticsData.getInstance().setCalls(Call("setPlaySpeed"))
            weakReference.setPlaySpeed(playSpeed)
        }
    }

    // Sets seeking before queueing so the play-begin that follows the seek is not saved as a
    // start-up statistic. seekByCall chooses seekAsync over seek.
    override fun seek(seekTime: Long, seekByCall: Boolean) {
        val weakReference = weakPlayWindow.get()
        if (weakReference != null) {
            InterfaceStatisticsData.getInstance().setCalls(Call("seekAsync"))
            seeking = true
            RunnableRest.addTask(object : RunnableRest() {
                override fun run(idInExecutors: Long) {
                    if (seekByCall) {
                        weakReference.seekAsync(seekTime)
                    } else {
                        weakReference.seek(seekTime)
                    }
                }
            }, weakReference.handle.toString() + "PlayWindow", 3, 0)
        }
    }

    // Observer entry point for player events. Events may arrive on any thread, so dispatch runs
    // directly only on the main looper and is otherwise posted through handler.
    override fun update(observable: Observable?, o: Any?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatchEvent(o)
        } else {
            handler.post(object : Runnable {
                override fun run() {
                    dispatchEvent(o)
                }
            })
        }
    }

    // Does nothing without a listener and ignores event types not matched below. Each matched
    // event becomes one LCOpenSDK_PlayBackListener callback tagged with winID, except
    // PlayerResultEvent, which goes through handlePlayError.
    private fun dispatchEvent(o: Any?) {
        if (playListener != null) {
            if (o is PlayerResultEvent) {
                // Result events are filtered: they may trigger a silent retry, reach onPlayFail,
                // or be dropped, depending on the code and type.
                handlePlayError(o.context, o.code, o.resultSource)
            } else if (o is ResolutionChangedEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onResolutionChanged(
                    winID, o.width, o.height
                )
            } else if (o is EventCode) {
                // An EventCode counts as the stream starting. playState and the statistics are
                // updated before the listener's onPlayBegin runs.
                playState = "PLAYING"
                reportPlaySuccess()
                (playListener as LCOpenSDK_PlayBackListener).onPlayBegin(
                    winID, o.getValue()
                )
            } else if (o is RecordStopEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onRecordStop(
                    winID, o.context, o.code
                )
            } else if (o is ReceiveDataEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onReceiveData(
                    winID, o.context, o.length
                )
            } else if (o is StreamCallbackEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onStreamCallback(
                    winID, o.context, o.buffer, o.length
                )
            } else if (o is ProgressStatusEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onProgressStatus(
                    winID, o.requestId, o.status
                )
            } else if (o is StreamLogInfoEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onStreamLogInfo(
                    winID, o.message, o.context
                )
            } else if (o is ConnectInfoConfigEvent) {
                (playListener as LCOpenSDK_PlayBackListener).onConnectInfoConfig(
                    winID, o.context, o.requestId, o.ip, o.port, o.connectType
                )
            } else if (o is EventTag) {
                (playListener as LCOpenSDK_PlayBackListener).onPlayFinished(
                    winID, o.getValue()
                )
            } else if (o is EventRecord) {
                (playListener as LCOpenSDK_PlayBackListener).onPlayTime(
                    winID, o.getName(), o.getTimestamp()
                )
            }
        }
    }

    // Saves the statistics only when a record exists and this begin is not the result of a seek or
    // resume. Example: beginTime "1000" and endTime "1750" give consume "750". Both flags are
    // cleared every time, so only the one begin that follows a seek or resume is skipped.
    private fun reportPlaySuccess() {
        Logger.d("logitem", "========>onPlayerResultSuccessForReport")
        if (deviceRecordData != null && !seeking && !resuming) {
            deviceRecordData!!.endTime = System.currentTimeMillis().toString()
            deviceRecordData!!.code = "Success"
            val consume: Long =
                deviceRecordData!!.endTime!!.toLong() - deviceRecordData!!.beginTime!!.toLong()
            deviceRecordData!!.consume = consume.toString()
            RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
        }
        seeking = false
        resuming = false
    }

    // A retry happens only for type 0 with code "3" or "99", or type 5 with code "401000" or
    // "503007", and only while isPlaying is true. Example: type 5, code "503007" after a P2P start
    // gives true; the same error after an MTS start gives false.
    private fun isRecoverableError(errorCode: String, type: Int): Boolean {
        val retryForStreamError = (type == 0) && ("3" == errorCode
                || "99" == errorCode)

        val retryForServerError = (type == 5)
                && ("401000" == errorCode
                || "503007" == errorCode)
        return isPlaying() && (retryForStreamError || retryForServerError)
    }

    // Does nothing once the window has been collected. A recoverable error with saved parameters
    // is retried silently. Otherwise the error type decides whether the listener hears of it.
    private fun handlePlayError(context: String, errCode: String, errType: Int) {
        val window = weakPlayWindow.get()
        if (window != null) {
            // 可重连的错误在保留播放参数时重新发起回放
            if (isRecoverableError(errCode, errType)) {
                // When devicePlayParameter is null (a task cleared it on the path-address
                // fallback), no retry happens and the error goes on to the type filter below.
                if (devicePlayParameter != null) {
                    val token = devicePlayParameter!!.token
                    val deviceID = devicePlayParameter!!.deviceId
                    val channelId = devicePlayParameter!!.channelId
                    val decryptKey = devicePlayParameter!!.decryptKey
                    val fileId = devicePlayParameter!!.playUrl
                    val startTime = devicePlayParameter!!.startTime
                    val endTime = devicePlayParameter!!.endTime
                    val offsetTime = devicePlayParameter!!.streamType
                    val definitionMode = devicePlayParameter!!.subType
                    val isOpt = devicePlayParameter!!.isReverse
                    val playToken = devicePlayParameter!!.url
                    // The retry resolves the device again from the saved values. Because forceMts
                    // is true, the task skips the P2P lookup and ends with isP2p false, so
                    // mtsEnabled becomes false and a second recoverable error is passed on instead
                    // of retried. For an isEasy4ipDevice device, forceMts leaves no address at
                    // all, and the by-time task ends in onPlayFail with mErrorCode.
                    RunnableRest.addTask(
                        PlaybackRoutingTask(
                            this,
                            window,
                            token,
                            deviceID,
                            channelId,
                            decryptKey,
                            fileId,
                            startTime,
                            endTime,
                            offsetTime,
                            definitionMode,
                            isOpt,
                            playToken,
                            true
                        ),
                        window.handle.toString() + "PlayWindow",
                        1,
                        0
                    )
                    // Returning here keeps the listener from seeing the error that triggered the
                    // retry.
                    return
                }
            }

            // Only the listed codes of types 5 and 0 reach onPlayFail; other codes of those types
            // are dropped. Type 3 and type 99 are always forwarded, and every other type is
            // ignored.
            when (errType) {
                5 -> {
                    if (errCode == "-1"
                        || errCode == "400000"
                        || errCode == "401000"
                        || errCode == "403000"
                        || errCode == "404000"
                        || errCode == "408000"
                        || errCode == "500000"
                        || errCode == "503000"
                        || errCode == "503001"
                        || errCode == "503006"
                        || errCode == "503007"
                        || errCode == "504000"
                        || errCode == "1000000"
                        || errCode == "1000005"
                    ) onPlayFail(errCode, errType)
                }
                0 -> {
                    if (errCode == "-1"
                        || errCode == "99"
                        || errCode == "0"
                        || errCode == "1"
                        || errCode == "3"
                        || errCode == "7"
                        || errCode == "12"
                        || errCode == "101") onPlayFail(
                        errCode, errType
                    )
                }
                // For type 3, errCode is replaced by LoginManager's error number for the saved
                // device id. An empty id is used when no parameters are kept.
                3 -> onPlayFail(
                    LoginManager.getInstance()
                        .getErrNo(devicePlayParameter?.deviceId ?: "")
                        .toString(), errType
                )
                // The tasks below report their own failures with type 99; a PlayerResultEvent of
                // type 99 is forwarded here without filtering.
                99 -> onPlayFail(errCode, errType)
            }
        }
    }

    // Turns a device id and play parameters into a Device description and picks the playback task.
    // As an inner class it reads the proxy's deviceRecordData directly.
    private inner class PlaybackRoutingTask(
        deviceProxy: PlayDevProxy,
        window: PlayWindow,
        token: String,
        deviceId: String,
        channelId: Int,
        decryptKey: String,
        fileId: String,
        startTime: Long,
        endTime: Long,
        offsetTime: Int,
        definitionMode: Int,
        isOpt: Boolean,
        playToken: String?,
        forceMts: Boolean
    ) : RunnableRest() {
        /**
         * The window is held weakly, so a queued task does not keep a closed window alive. run
         * does nothing once it has been collected.
         */
        private val weak: WeakReference<PlayWindow> =
            WeakReference(window)
        /**
         * The same proxy this task belongs to; it is passed on so the next task can reach it.
         */
        private val deviceProxy: PlayDevProxy
        val token: String
        val deviceId: String
        val channelId: Int
        var decryptKey: String
        val fileId: String
        val startTime: Long
        val endTime: Long
        val offsetTime: Int
        val definitionMode: Int
        val isOpt: Boolean
        val playToken: String?
        val forceMts: Boolean

        init {
            this.deviceProxy = deviceProxy
            this.token = token
            this.deviceId = deviceId
            this.channelId = channelId
            this.decryptKey = decryptKey
            this.fileId = fileId
            this.startTime = startTime
            this.endTime = endTime
            this.offsetTime = offsetTime
            this.definitionMode = definitionMode
            this.isOpt = isOpt
            this.playToken = playToken
            this.forceMts = forceMts
        }

        /**
         * Uses the play token only when it is non-empty, RunnableRest.checkPlayTokenKey() passes
         * and LCOpenSDK_Strore has a non-empty key. In any other case, or when the token gives no
         * Device, it falls back to getDeviceStatus with an empty path.
         */
        override fun run(idInExecutors: Long) {
            val window = weak.get()
            if (window != null) {
                var deviceObj: Device? = null
                if (playToken != null && playToken.length > 0
                    && RunnableRest.checkPlayTokenKey()
                ) {
                    val Key: String? = LCOpenSDK_Strore.getInstance().getKey()
                    if (Key != null && Key.length > 0) deviceObj = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                        playToken,
                        deviceId,
                        Key
                    )
                }
                if (deviceObj != null) {
                    Logger.d(TAG, "PlayBack routing new optimize...")
                    // The token-derived stream info gets the channel, definitionMode as the stream
                    // id, and the times as decimal epoch milliseconds.
                    // PlaybackByTimeTask.initStreamInfo later replaces the times with formatted
                    // strings.
                    deviceObj.streamInfo.channelId = "" + channelId
                    deviceObj.streamInfo.streamId = "" + definitionMode
                    deviceObj.streamInfo.startTime = "" + startTime
                    deviceObj.streamInfo.endTime = "" + endTime
                } else {
                    deviceObj = getDeviceStatus(
                        token,
                        deviceId,
                        ""
                    )
                    // When getBreakPoint reports true for this run, the task ends without any
                    // callback or statistics.
                    if (RunnableRest.getBreakPoint(idInExecutors)) return
                    // Any mErrorCode other than "0" counts as failure. The statistics are closed
                    // and saved, and the listener gets onPlayFail with type 99. With a null record
                    // the "0" fallbacks keep toLong from throwing, and every setter is skipped.
                    if (mErrorCode != "0") {
                        Logger.e(TAG, "PlayBackRunnableEx get DeviceInfo failed")
                        deviceRecordData?.setEndTime(System.currentTimeMillis().toString())
                        deviceRecordData?.setCode(mErrorCode)
                        val endTime = (deviceRecordData?.getEndTime() ?: "0").toLong()
                        val beginTime = (deviceRecordData?.getBeginTime() ?: "0").toLong()
                        deviceRecordData?.setConsume((endTime - beginTime).toString())
                        RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                        onPlayFail(mErrorCode, 99)
                        return
                    }
                }
                // Product id and TLS come from the saved parameters. When devicePlayParameter is
                // null the product id is null and TLS is false.
                deviceObj!!.setProductId(deviceProxy.devicePlayParameter?.productId)
                deviceObj.setTlsEnable(deviceProxy.devicePlayParameter?.tlsEnable == true)
                // Devices for which isEasy4ipDevice is true are always played by time. All others
                // are played through PlaybackByFileTask, which uses the time range only when
                // fileId is empty.
                if (deviceObj.isEasy4ipDevice()) {
                    RunnableRest.addTask(
                        PlaybackByTimeTask(
                            deviceProxy,
                            deviceRecordData,
                            window,
                            token,
                            deviceId,
                            decryptKey,
                            channelId,
                            startTime,
                            endTime,
                            definitionMode,
                            isOpt,
                            forceMts,
                            playToken,
                            deviceObj
                        ), window.handle.toString() + "PlayWindow", 1, 0
                    )
                } else {
                    // offsetTime is widened to Double here because PlayerParam takes the offset as
                    // a Double.
                    RunnableRest.addTask(
                        PlaybackByFileTask(
                            deviceProxy,
                            deviceRecordData,
                            window,
                            token,
                            deviceId,
                            decryptKey,
                            channelId,
                            fileId,
                            offsetTime.toDouble(),
                            isOpt,
                            forceMts,
                            playToken,
                            deviceObj,
                            startTime,
                            endTime,
                        ), window.handle.toString() + "PlayWindow", 1, 0
                    )
                }
            }
        }

    }

    // Starts playback of one recorded file, or of a time range when fileId is empty. It resolves
    // the stream type, address and decrypt key, then calls playAsync on the window. It is a nested
    // class without an outer instance, so all proxy state is reached through playDevProxy.
    private class PlaybackByFileTask(
        playDevProxy: PlayDevProxy,
        deviceRecordData: DeviceRecordData?,
        window: PlayWindow,
        token: String,
        deviceID: String,
        decryptKey: String,
        channelId: Int,
        fileId: String,
        offsetTime: Double,
        isOpt: Boolean,
        forceMts: Boolean,
        playToken: String?,
        device: Device,
        startTime: Long,
        endTime: Long,
    ) : RunnableRest() {
        private val playDevProxy: PlayDevProxy
        private val deviceRecordData: DeviceRecordData?
        val token: String
        val deviceID: String
        var decryptKey: String
        var channelId: Int
        val fileId: String
        var offsetTime: Double
        val isOpt: Boolean
        var forceMts: Boolean
        /**
         * Play token used to resolve the Device in the same way as PlaybackRoutingTask.
         */
        var playToken: String? = null
        /**
         * var because run may replace it with a Device resolved from the token or from
         * getDeviceStatus.
         */
        var device: Device

        val startTime: Long
        val endTime: Long

        private val weak: WeakReference<PlayWindow> =
            WeakReference(window)
        /**
         * Fills the stream info for a request by record id. Later checks override earlier ones.
         * Example: abilities HSEncrypt, PBSV2 and TCM give setEncrypt(true), type "PBSV1" and
         * encrypt "3". HSEncrypt alone gives encrypt "1". Without stream info nothing changes, not
         * even the encrypt flag.
         */
        private fun initStreamInfo() {
            Logger.d(TAG, "PlayBackByFile initStreamInfo")
            if (device.getStreamInfo() != null) {
                device.getStreamInfo().requestType = "playbackByRecordId"
                device.getStreamInfo().recordId = fileId
                device.getStreamInfo().channelId =
                    "" + channelId
                if (device.getAbility().contains("HSEncrypt")) {
                    device.getStreamInfo().encrypt = "1"
                    device.setEncrypt(true)
                } else {
                    device.setEncrypt(false)
                }
                //格式设置处理
                if (device.getAbility().contains("PBSV1")) {
                    device.getStreamInfo().type = "PBSV1"
                    device.getStreamInfo().encrypt = "2"
                } else if (device.getAbility().contains("PBSV2")) {
                    device.getStreamInfo().type = "PBSV1"
                    device.getStreamInfo().encrypt = "2"
                }
                if (device.getAbility().contains("TCM")) {
                    //注意TCM 流加密模式不修改 与是否加密 是否新流格式 无关
                    device.getStreamInfo().encrypt = "3"
                }
            }
        }

        /**
         * Aborts on the same getBreakPoint checks as the routing task. Every failure saves
         * statistics and reports type 99, and success ends in window.playAsync.
         */
        override fun run(idInExecutors: Long) {
            val window = weak.get()
            if (window != null) {
                //0、统计数据
                deviceRecordData?.setRecordType("file")
                deviceRecordData?.setRecordId(fileId)
                Logger.d(TAG, "PlayBackByFile device:$device")
                if (device != null) {
                    if (device.getStreamInfo() != null) {
                        initStreamInfo()
                    }
                } else {
                    if (playToken != null && playToken!!.length > 0
                        && RunnableRest.checkPlayTokenKey()
                    ) {
                        val Key: String? = LCOpenSDK_Strore.getInstance().getKey()
                        if (Key != null && Key.length > 0) device =
                            LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                                playToken,
                                deviceID,
                                Key
                            )
                    }
                    if (device != null) {
                        initStreamInfo()
                    } else {
                        // With isOpt true the status request carries the path "/playback/" plus
                        // fileId; otherwise it carries an empty path.
                        device = getDeviceStatus(
                            token,
                            deviceID,
                            if (isOpt) "/playback/$fileId" else ""
                        )
                        if (RunnableRest.getBreakPoint(idInExecutors)) return
                        if (mErrorCode != "0") {
                            Logger.e(TAG, "PlayBackByFileRunnable get DeviceInfo failed")
                            deviceRecordData?.setEndTime(System.currentTimeMillis().toString())
                            deviceRecordData?.setCode(mErrorCode)
                            val endTime = (deviceRecordData?.getEndTime() ?: "0").toLong()
                            val beginTime = (deviceRecordData?.getBeginTime() ?: "0").toLong()
                            deviceRecordData?.setConsume((endTime - beginTime).toString())
                            RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                            playDevProxy.onPlayFail(
                                mErrorCode,
                                99
                            )
                            return
                        }
                        if (device.getStreamInfo() != null) {
                            device.getStreamInfo().channelId =
                                "" + channelId
                        }
                    }
                }
                // streamType starts at 0, becomes 1 for an encrypted or isEasy4ipDevice device,
                // and becomes 3 whenever TCM is listed, whatever was set before. Example: an
                // encrypted TCM device gives 3. The statistics encrypt mode mirrors the same value
                // as a string.
                deviceRecordData?.setEncryptMode("0")
                var streamType = 0
                if (device.isEncrypt() || device.isEasy4ipDevice()) {
                    deviceRecordData?.setEncryptMode("1")
                    streamType = 1
                }
                if (device.getAbility()
                        .contains("TCM")
                ) {
                    deviceRecordData?.setEncryptMode("3")
                    streamType = 3
                }
                //判断设备加密是否为TCM模式
                playDevProxy.tcmMode = streamType == 3

                // Reads isTlsEnable from the saved parameters. If they were cleared on an earlier
                // fallback, TLS is set to false.
                device.setTlsEnable(playDevProxy.devicePlayParameter?.isTlsEnable == true)
                //4、获取P2P地址
                Logger.d(TAG, "PlayBackByFileRunnable forceMts:$forceMts")
                var rtspAddress: String? = null
                // forMat is 1 when PBSV1 or PBSV2 is listed, else 0. A retry sets forceMts, which
                // skips this lookup so the address comes from the fallback below.
                if (!forceMts) {
                    var forMat = 0
                    if (device.getAbility().contains("PBSV1")) {
                        forMat = 1
                    } else if (device.getAbility().contains("PBSV2")) {
                        forMat = 1
                    }
                    rtspAddress = getP2PPlayAddress(
                        token,
                        deviceID,
                        streamType,
                        fileId,
                        forMat,
                        device
                    )
                }
                // Checked after the possibly slow address lookup, so a stop queued meanwhile can
                // end the task before it starts the window.
                if (RunnableRest.getBreakPoint(idInExecutors)) return
                Logger.d(
                    TAG,
                    "PlayBackByFileRunnable rtspAddress:$rtspAddress  ,platForm" + device.getPlatForm()
                )
                var isP2p = true
                // With no P2P address, a Device that has stream info uses getRtspUrl with a server
                // parameter built from streamAddr. Otherwise the play path is built and
                // getPlayAddress is called. Either way isP2p ends up false.
                if (rtspAddress == null) {
                    //直接通过设备信息获取的地址
                    if (null != device.getStreamInfo()) {
                        deviceRecordData?.setOptimize(true)
                        rtspAddress = getRtspUrl(
                            device,
                            token,
                            deviceID,
                            playDevProxy.createServerParam(device.getStreamInfo().streamAddr),
                            "first",
                            -1
                        )
                    } else {
                        deviceRecordData?.setOptimize(false)
                        // Clearing the saved parameters here means handlePlayError can no longer
                        // retry this playback.
                        playDevProxy.devicePlayParameter = null
                        var playPath: String
                        // With no file id, the path is built from the time range in the device's
                        // default time zone. Date() takes epoch milliseconds.
                        val isPath = TextUtils.isEmpty(fileId)
                        if (isPath) {
                            val sdf = SimpleDateFormat(
                                "yyyy_MM_dd_HH_mm_ss",
                                Locale.US
                            )
                            val start = sdf.format(Date(startTime))
                            val end = sdf.format(Date(endTime))
                            playPath =
                                "/playback/" + channelId + "/" + start + "-" + end
                        } else playPath = "/playback/$fileId"
                        // Suffixes are appended in a fixed order. Example: fileId "abc" on an
                        // encrypted device listing PBSV2 and TCM gives
                        // "/playback/abc/encrypt/PBSV1/TCM".
                        if (device.isEncrypt()) {
                            playPath += "/encrypt"
                        }
                        if (device.getAbility().contains("PBSV1")) {
                            playPath += "/PBSV1"
                        } else if (device.getAbility().contains("PBSV2")) {
                            playPath += "/PBSV1"
                        }
                        if (device.getAbility().contains("TCM")) {
                            playPath += "/TCM"
                        }
                        rtspAddress = getPlayAddress(
                            device,
                            playPath,
                            token,
                            deviceID,
                            false,
                            "first",
                            -1,
                            device.getProductId()
                        )
                    }
                    if (RunnableRest.getBreakPoint(idInExecutors)) return
                    // Fails when mErrorCode is not "0" or the address is empty. If the address is
                    // empty while mErrorCode is "0", the code reported is "-999". The statistics
                    // mark the attempt as MTS and as private when PBSV1 or PBSV2 is listed.
                    if (mErrorCode != "0" || TextUtils.isEmpty(
                            rtspAddress
                        )
                    ) {
                        Logger.e(
                            TAG,
                            "PlayBackByFileRunnable get playBack address failed"
                        )
                        deviceRecordData?.setEndTime(
                            System.currentTimeMillis().toString()
                        )
                        deviceRecordData?.setCode(mErrorCode)
                        val endTime = (deviceRecordData?.getEndTime() ?: "0").toLong()
                        val beginTime = (deviceRecordData?.getBeginTime() ?: "0").toLong()
                        deviceRecordData?.setConsume((endTime - beginTime).toString())
                        deviceRecordData?.setPrivate(
                            device.getAbility()
                                .contains("PBSV1") || device.getAbility()
                                .contains("PBSV2")
                        )
                        deviceRecordData?.setStreamType("MTS")
                        RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                        playDevProxy.onPlayFail(
                            if (TextUtils.isEmpty(rtspAddress) && mErrorCode == "0") "-999" else mErrorCode,
                            99
                        )
                        return
                    }
                    isP2p = false
                } else {
                    isP2p = true
                }
                if (rtspAddress != null) {
                    // Platform 2: the lowercase MD5 hex of decryptKey goes through
                    // Encrypter.computeSecretKey into a 1024-byte buffer. decryptKeyLen returns
                    // the used length. Only those bytes become the new key string; for example, 32
                    // returned means the first 32 bytes. A failed compute ends playback with
                    // "-999".
                    if (device.getPlatForm() == 2) {
                        try {
                            val mKey = MD5Utils.getMD5(decryptKey)
                                .lowercase(Locale.getDefault())
                            val encryptKey = ByteArray(1024)
                            val decryptKeyLen = intArrayOf(1024)
                            val encrypter = Encrypter()
                            encrypter.initEncrypter(0)
                            val computeOK: Boolean = encrypter.computeSecretKey(
                                mKey,
                                encryptKey,
                                decryptKeyLen
                            )
                            if (!computeOK) {
                                Logger.e("key", "computeSecretKey failed")
                                encrypter.destroyEncrypter()
                                playDevProxy.onPlayFail("-999", 99)
                                return
                            }
                            // The Encrypter is destroyed on both the failure and success paths
                            // before its output is used.
                            encrypter.destroyEncrypter()
                            val realKey = ByteArray(decryptKeyLen[0])
                            System.arraycopy(encryptKey, 0, realKey, 0, decryptKeyLen[0])
                            decryptKey = String(realKey)
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        }
                    } else if (device.getPlatForm() == 3 || device.getPlatForm() == 4) {
                        if (device.getEncryptMode() == 1) {
                            try {
                                decryptKey = MD5Utils.getMD5(decryptKey)
                                    .lowercase(Locale.getDefault())
                            } catch (e: NoSuchAlgorithmException) {
                                e.printStackTrace()
                            }
                        } else decryptKey = deviceID
                    }
                    // Without PBSV1 or PBSV2, P2P streams get the form that takes login name and
                    // password and MTS streams get the short form. With either ability, both use
                    // the long form that adds the device id and the TLS flag.
                    val playerparam: PlayerParam
                    if (!device.getAbility()
                            .contains("PBSV1") && !device.getAbility()
                            .contains("PBSV2")
                    ) {
                        deviceRecordData?.setPrivate(false)
                        if (isP2p) {
                            deviceRecordData?.setStreamType("P2P")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                device.getDevLoginName(),
                                device.getDevLoginPassword(),
                                streamType,
                                decryptKey,
                                offsetTime,
                            )
                        } else {
                            deviceRecordData?.setStreamType("MTS")
                            playerparam =
                                PlayerParam(true, rtspAddress, streamType, decryptKey, offsetTime)
                        }
                        playerparam.setContext(playDevProxy.mContext)
                        // mtsEnabled is set before the play call, so any error event from this
                        // start is judged by isRecoverableError against the right stream kind.
                        playDevProxy.mtsEnabled = isP2p
                        // This task starts with playAsync, while PlaybackByTimeTask calls play.
                        // The player parameters are passed as JSON from toJsonString.
                        window.playAsync(playerparam.toJsonString())
                    } else {
                        deviceRecordData?.setPrivate(true)
                        if (isP2p) {
                            deviceRecordData?.setStreamType("P2P")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                device.getDevLoginName(),
                                device.getDevLoginPassword(),
                                streamType,
                                decryptKey,
                                offsetTime,
                                deviceID,
                                "",
                                0,
                                "",
                                device.isTlsEnable(),
                            )
                        } else {
                            deviceRecordData?.setStreamType("MTS")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                device.getDevLoginName(),
                                device.getDevLoginPassword(),
                                streamType,
                                decryptKey,
                                offsetTime,
                                deviceID,
                                "",
                                0,
                                "",
                                device.isTlsEnable(),
                            )
                        }
                        playerparam.setContext(playDevProxy.mContext)
                        playDevProxy.mtsEnabled = isP2p
                        window.playAsync(playerparam.toJsonString())
                    }
                } else {
                    playDevProxy.onPlayFail(
                        mErrorCode,
                        99
                    )
                }
            }
        }

        init {
            this.playDevProxy = playDevProxy
            this.deviceRecordData = deviceRecordData
            this.token = token
            this.deviceID = deviceID
            this.decryptKey = decryptKey
            this.channelId = channelId
            this.fileId = fileId
            this.offsetTime = offsetTime
            this.isOpt = isOpt
            this.forceMts = forceMts
            this.playToken = playToken
            this.device = device

            this.startTime = startTime
            this.endTime = endTime
        }

    }


    // Starts playback of a time range. It formats the range, resolves stream type and address,
    // then calls play on the window. It is the only path for isEasy4ipDevice devices, which get a
    // dedicated P2P lookup and no path-address fallback.
    private class PlaybackByTimeTask(
        playDevProxy: PlayDevProxy,
        deviceRecordData: DeviceRecordData?,
        window: PlayWindow,
        token: String,
        deviceID: String,
        decryptKey: String,
        channelID: Int,
        startTime: Long,
        endTime: Long,
        definitionMode: Int,
        isOpt: Boolean,
        forceMts: Boolean,
        playToken: String?,
        device: Device
    ) : RunnableRest() {
        private val playDevProxy: PlayDevProxy
        private val deviceRecordData: DeviceRecordData?
        private val token: String
        private val deviceID: String
        private var decryptKey: String
        private val channelID: Int
        private val startTime: Long
        private val endTime: Long
        private val definitionMode: Int
        private val isOpt: Boolean
        private val forceMts: Boolean
        private val playToken: String?
        private var device: Device
        private val weak: WeakReference<PlayWindow> =
            WeakReference(window)

        /**
         * Same override order as the file version, but it requests by time. It stores the
         * formatted start and end strings and definitionMode as the stream id, replacing the
         * epoch-millisecond values the routing task may have set.
         */
        private fun initStreamInfo(sstart: String, end: String) {
            Logger.d(TAG, "PlayBackByTime initStreamInfo")
            if (device.getStreamInfo() != null) {
                device.getStreamInfo().requestType = "playbackByTime"
                device.getStreamInfo().startTime = sstart
                device.getStreamInfo().endTime = end
                device.getStreamInfo().streamId = "" + definitionMode
                device.getStreamInfo().channelId =
                    "" + channelID
                if (device.getAbility().contains("HSEncrypt")) {
                    device.getStreamInfo().encrypt = "1"
                    device.setEncrypt(true)
                } else {
                    device.setEncrypt(false)
                }
                //格式设置处理
                if (device.getAbility().contains("PBSV1")) {
                    device.getStreamInfo().type = "PBSV1"
                    device.getStreamInfo().encrypt = "2"
                } else if (device.getAbility().contains("PBSV2")) {
                    device.getStreamInfo().type = "PBSV1"
                    device.getStreamInfo().encrypt = "2"
                }
                if (device.getAbility().contains("TCM")) {
                    //注意TCM 流加密模式不修改 与是否加密 是否新流格式 无关
                    device.getStreamInfo().encrypt = "3"
                }
            }
        }

        override fun run(idInExecutors: Long) {
            // Formats in the default time zone. The same strings are used for the record id, the
            // stream info and the request paths.
            val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US)
            val start = sdf.format(Date(startTime))
            val end = sdf.format(Date(endTime))
            val window = weak.get()
            if (window != null) {
                //0、统计数据
                deviceRecordData?.setRecordType("time")
                // The record id is the two formatted times joined by "-", matching the time part
                // of the request paths built below.
                deviceRecordData?.setRecordId("$start-$end")
                Logger.d(TAG, "PlayBackByTime device:$device")
                if (device != null) {
                    if (device.getStreamInfo() != null) {
                        initStreamInfo(start, end)
                    }
                } else {
                    if (playToken != null && playToken.length > 0
                        && RunnableRest.checkPlayTokenKey()
                    ) {
                        val Key: String? = LCOpenSDK_Strore.getInstance().getKey()
                        if (Key != null && Key.length > 0) device =
                            LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(
                                playToken,
                                deviceID,
                                Key
                            )
                    }
                    if (device != null) {
                        initStreamInfo(start, end)
                    } else {
                        // With isOpt true the status request carries "/playback/" plus the channel
                        // and the formatted range; otherwise it carries an empty path.
                        device = getDeviceStatus(
                            token,
                            deviceID,
                            if (isOpt) "/playback/$channelID/$start-$end" else ""
                        )
                        if (RunnableRest.getBreakPoint(idInExecutors)) return
                        if (mErrorCode != "0") {
                            Logger.e(TAG, "PlayBackByTimeRunnable get DeviceInfo failed")
                            deviceRecordData?.setEndTime(System.currentTimeMillis().toString())
                            deviceRecordData?.setCode(mErrorCode)
                            val endTime = (deviceRecordData?.getEndTime() ?: "0").toLong()
                            val beginTime = (deviceRecordData?.getBeginTime() ?: "0").toLong()
                            deviceRecordData?.setConsume((endTime - beginTime).toString())
                            RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                            playDevProxy.onPlayFail(
                                mErrorCode,
                                99
                            )
                            return
                        }
                        // A Device from getDeviceStatus gets only the stream id here. The channel
                        // and times are not written into its stream info.
                        if (device.getStreamInfo() != null) {
                            device.getStreamInfo()
                                .streamId = "" + definitionMode
                        }
                    }
                }
                // Same derivation as the file task: 0 by default, 1 for encrypted or
                // isEasy4ipDevice devices, 3 whenever TCM is listed.
                deviceRecordData?.setEncryptMode("0")
                var streamType = 0
                if (device.isEncrypt() || device.isEasy4ipDevice()) {
                    deviceRecordData?.setEncryptMode("1")
                    streamType = 1
                }
                if (device.getAbility()
                        .contains("TCM")
                ) {
                    deviceRecordData?.setEncryptMode("3")
                    streamType = 3
                }
                //判断设备加密是否为TCM模式
                playDevProxy.tcmMode = streamType == 3

                // TLS comes from the saved parameters and is false once they have been cleared.
                device.setTlsEnable(playDevProxy.devicePlayParameter?.isTlsEnable == true)

                //4、获取P2P地址
                Logger.d(TAG, "PlayBackByTime forceMts:$forceMts")
                var rtspAddress: String? = null
                var isP2P = true
                // When forceMts is false, non-isEasy4ipDevice devices ask for a by-time P2P
                // address with the encrypt flag, definitionMode, the formatted range and forMat (1
                // for PBSV1 or PBSV2, else 0). isEasy4ipDevice devices use
                // getEasy4ipP2pPlayAddress instead.
                if (!forceMts) {
                    if (!device.isEasy4ipDevice()) {
                        var forMat = 0
                        if (device.getAbility().contains("PBSV1")) {
                            forMat = 1
                        } else if (device.getAbility().contains("PBSV2")) {
                            forMat = 1
                        }
                        rtspAddress = getP2PPlayAddress(
                            token,
                            deviceID,
                            channelID,
                            device.isEncrypt(),
                            false,
                            definitionMode,
                            start,
                            end,
                            forMat,
                            device
                        )
                    } else {
                        val easy4IPP2pPlayAddress: String? = getEasy4ipP2pPlayAddress(
                            token,
                            deviceID,
                            channelID,
                            start,
                            end,
                            device
                        )
                        rtspAddress = easy4IPP2pPlayAddress
                        if (easy4IPP2pPlayAddress != null) {
                            // stopped is set only when this lookup returns an address; the shown
                            // code never resets it.
                            playDevProxy.stopped = true
                        }
                    }
                }
                // Checked after the P2P lookup, so a stop queued meanwhile ends the task before it
                // plays.
                if (RunnableRest.getBreakPoint(idInExecutors)) return
                Logger.d(
                    TAG,
                    "PlayBackByTime rtspAddress00000:$rtspAddress   ,platForm" + device.getPlatForm()
                )
                // The fallback runs only for devices where isEasy4ipDevice is false. An
                // isEasy4ipDevice device with no P2P address, for example on a forceMts retry,
                // skips to the final branch and fails with mErrorCode.
                if (rtspAddress == null && !device.isEasy4ipDevice()) {
                    //直接通过设备信息获取的地址
                    if (null != device.getStreamInfo()) {
                        deviceRecordData?.setOptimize(true)
                        rtspAddress = getRtspUrl(
                            device,
                            token,
                            deviceID,
                            playDevProxy.createServerParam(device.getStreamInfo().streamAddr),
                            "first",
                            -1
                        )
                    } else {
                        //非优化流
                        deviceRecordData?.setOptimize(false)
                        playDevProxy.devicePlayParameter = null
                        // Same suffix order as the file path. Example: channel 3 on an encrypted
                        // device listing PBSV1 gives "/playback/3/" plus the range plus
                        // "/encrypt/PBSV1".
                        var key =
                            "/playback/" + channelID + "/" + start + "-" + end
                        if (device.isEncrypt()) {
                            key += "/encrypt"
                        }
                        if (device.getAbility().contains("PBSV1")) {
                            key += "/PBSV1"
                        } else if (device.getAbility().contains("PBSV2")) {
                            key += "/PBSV1"
                        }
                        if (device.getAbility().contains("TCM")) {
                            key += "/TCM"
                        }
                        // 带produceId的新流地址接口
                        rtspAddress = getPlayAddress(
                            device,
                            key,
                            token,
                            deviceID,
                            false,
                            "first",
                            -1,
                            device.getProductId()
                        )
                    }
                    if (RunnableRest.getBreakPoint(idInExecutors)) return
                    // Same failure rule as the file task: "-999" replaces an empty address when
                    // mErrorCode is "0". The statistics are saved as MTS.
                    if (mErrorCode != "0" || TextUtils.isEmpty(
                            rtspAddress
                        )
                    ) {
                        Logger.e(
                            TAG,
                            "PlayBackByTimeRunnable get play address failed"
                        )
                        deviceRecordData?.setEndTime(
                            System.currentTimeMillis().toString()
                        )
                        deviceRecordData?.setCode(mErrorCode)
                        val endTime = (deviceRecordData?.getEndTime() ?: "0").toLong()
                        val beginTime = (deviceRecordData?.getBeginTime() ?: "0").toLong()
                        deviceRecordData?.setConsume((endTime - beginTime).toString())
                        deviceRecordData?.setPrivate(
                            device.getAbility().contains("PBSV1")
                                    || device.getAbility().contains(
                                "PBSV2"
                            )
                        )
                        deviceRecordData?.setStreamType("MTS")
                        RunnableRest.ReportDataList.getInstance().saveData(deviceRecordData)
                        playDevProxy.onPlayFail(
                            if (TextUtils.isEmpty(rtspAddress) && mErrorCode == "0") "-999" else mErrorCode,
                            99
                        )
                        return
                    }
                    // isP2P becomes false only after a fallback address was found. A P2P address,
                    // including the isEasy4ipDevice one, keeps it true.
                    isP2P = false
                }
                Logger.d(
                    TAG,
                    "PlayBackByTime rtspAddress11111:$rtspAddress   ,platForm" + device.getPlatForm()
                )
                // The key handling matches the file task. Platform 2 uses Encrypter on the
                // lowercase MD5. Platforms 3 and 4 use the MD5 when getEncryptMode is 1, and the
                // device id otherwise.
                if (rtspAddress != null) {
                    if (device.getPlatForm() == 2) {
                        try {
                            val mKey = MD5Utils.getMD5(decryptKey)
                                .lowercase(Locale.getDefault())
                            val encryptKey = ByteArray(1024)
                            val decryptKeyLen = intArrayOf(1024)
                            val encrypter = Encrypter()
                            encrypter.initEncrypter(0)
                            val computeOK: Boolean = encrypter.computeSecretKey(
                                mKey,
                                encryptKey,
                                decryptKeyLen
                            )
                            // On a failed compute the Encrypter is destroyed and playback ends
                            // with "-999" before the key changes.
                            if (!computeOK) {
                                Logger.e("key", "computeSecretKey failed")
                                encrypter.destroyEncrypter()
                                playDevProxy.onPlayFail("-999", 99)
                                return
                            }
                            encrypter.destroyEncrypter()
                            val realKey = ByteArray(decryptKeyLen[0])
                            System.arraycopy(encryptKey, 0, realKey, 0, decryptKeyLen[0])
                            decryptKey = String(realKey)
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        }
                    } else if (device.getPlatForm() == 3 || device.getPlatForm() == 4) {
                        if (device.getEncryptMode() == 1) {
                            try {
                                decryptKey = MD5Utils.getMD5(decryptKey)
                                    .lowercase(Locale.getDefault())
                            } catch (e: NoSuchAlgorithmException) {
                                e.printStackTrace()
                            }
                        } else decryptKey = deviceID
                    }
                    // The offset is always 0.0 here. For the private MTS case this task passes
                    // null login name and password, where the file task passes the device's
                    // values.
                    val playerparam: PlayerParam
                    if (!device.getAbility()
                            .contains("PBSV1") && !device.getAbility()
                            .contains("PBSV2")
                    ) {
                        deviceRecordData?.setPrivate(false)
                        if (isP2P) {
                            deviceRecordData?.setStreamType("P2P")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                device.getDevLoginName(),
                                device.getDevLoginPassword(),
                                streamType,
                                decryptKey,
                                0.0,
                            )
                        } else {
                            deviceRecordData?.setStreamType("MTS")
                            playerparam = PlayerParam(true, rtspAddress, streamType, decryptKey, 0.0)
                        }
                        // mtsEnabled is set before the play call so that isPlaying and the retry
                        // rule see this start's stream kind.
                        playDevProxy.mtsEnabled = isP2P
                        playerparam.setContext(playDevProxy.mContext)
                        Logger.d(
                            TAG,
                            "isP2p:" + isP2P
                        )
                        // play is called on the queue's worker thread rather than playAsync, so
                        // this task runs until the window returns.
                        window.play(playerparam.toJsonString())
                    } else {
                        deviceRecordData?.setPrivate(true)
                        if (isP2P) {
                            deviceRecordData?.setStreamType("P2P")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                device.getDevLoginName(),
                                device.getDevLoginPassword(),
                                streamType,
                                decryptKey,
                                0.0,
                                deviceID,
                                "",
                                0,
                                "",
                                device.isTlsEnable(),
                            )
                        } else {
                            deviceRecordData?.setStreamType("MTS")
                            playerparam = PlayerParam(
                                true,
                                rtspAddress,
                                null,
                                null,
                                streamType,
                                decryptKey,
                                0.0,
                                deviceID,
                                "",
                                0,
                                "",
                                device.isTlsEnable(),
                            )
                        }

                        playDevProxy.mtsEnabled = isP2P
                        playerparam.setContext(playDevProxy.mContext)
                        Logger.d(
                            TAG,
                            "isP2p:" + isP2P
                        )
                        window.play(playerparam.toJsonString())
                    }
                } else {
                    // Reached when an isEasy4ipDevice device has no P2P address. The listener gets
                    // mErrorCode with type 99, and no statistics are saved on this path.
                    playDevProxy.onPlayFail(
                        mErrorCode,
                        99
                    )
                }
            }
        }

        init {
            this.playDevProxy = playDevProxy
            this.deviceRecordData = deviceRecordData
            this.token = token
            this.deviceID = deviceID
            this.decryptKey = decryptKey
            this.channelID = channelID
            this.startTime = startTime
            this.endTime = endTime
            this.definitionMode = definitionMode
            this.isOpt = isOpt
            this.forceMts = forceMts
            this.playToken = playToken
            this.device = device
        }
    }

    companion object {
        /**
         * Log tag used by the nested tasks' Logger calls.
         */
        private const val TAG = "PlayDevProxy"
    }
}
