/*
 * Runs live playback for one play window. playRtspReal records the request and queues
 * PlayRealRunnableEx, which resolves the device, picks a P2P or MTS address, derives the decrypt
 * key and passes a JSON player parameter to the window. Player events reach update as an Observer
 * and are forwarded to the LCOpenSDK_PlayRealListener. Player results go through onPlayerResult,
 * which may queue a P2P retry, RePlayLorrenoRunnable or RePlayEasy4ipRunnable before it reports
 * failure. The queued tasks read and write the proxy's mRealParameter, realPlayData, mContext,
 * p2pTag and hasGetP2PPortSuccess, and every task is keyed by the window handle plus "PlayWindow".
 */
package com.lorreno.opensdk.media.realtime

import android.os.Looper
import android.text.TextUtils

import com.open.common.crypt.Encrypter
import com.open.common.log.Logger
import com.lorreno.common.login.LoginManager
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent
import com.lorreno.opensdk.base.event.EventCode
import com.lorreno.opensdk.base.event.IvsInfoEvent
import com.lorreno.opensdk.base.event.PlayerResultEvent
import com.lorreno.opensdk.base.event.ProgressStatusEvent
import com.lorreno.opensdk.base.event.ReceiveDataEvent
import com.lorreno.opensdk.base.event.RecordStopEvent
import com.lorreno.opensdk.base.event.ResolutionChangedEvent
import com.lorreno.opensdk.base.event.StreamCallbackEvent
import com.lorreno.opensdk.base.event.StreamLogInfoEvent
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.RealPlayData
import com.lorreno.opensdk.media.Device
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal
import com.lorreno.opensdk.media.LCOpenSDK_Strore
import com.lorreno.opensdk.media.LoginListener
import com.lorreno.opensdk.media.ModifyPTZControllerInfo
import com.lorreno.opensdk.media.PTZControllerInfo
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener
import com.lorreno.opensdk.runnable.PlayWindowStopAsyncTask
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util
import com.open.opensdk.utils.MD5Utils

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.Observable
import java.util.Observer

import kotlin.text.Charsets

/**
 * Every listener callback carries the winID given here. The window is reached through
 * weakPlayWindow, and each method that finds it cleared does nothing.
 */
class PlayRealProxy(playWindow: PlayWindow, winID: Int) : BasePlayProxy<LCOpenSDK_PlayRealListener>(
    playWindow,
    winID
), IPlayRealProxy, Observer {

    /**
     * Holds the request parameters of the current play. RePlayLorrenoRunnable sets it to null
     * after one run, and so does the MTS path without streamInfo. While it is null, every retry
     * and replay check fails until the next playRtspReal.
     */
    private var mRealParameter: RealPlayParameter? = null
    /**
     * RePlayEasy4ipRunnable registers this device observer; onPlayFail and stopRtspReal remove it
     * and set the field to null.
     */
    private var loginObserver: LoginListener.ILoginObserver? = null
    private var isTCM = false
    /**
     * Created by playRtspReal; the runnables fill in the end time, code, consume, encrypt mode,
     * stream type and stream address.
     */
    private var realPlayData: RealPlayData? = null
    /**
     * Records the route the last PlayRealRunnableEx took, and is also true after the Easy4ip P2P
     * branch; a P2P retry happens only while it is true.
     */
    private var p2pTag = false
    override fun isP2P(): Boolean = p2pTag
    /**
     * Set when getEasy4ipP2PPlayAddress returns a handle and reset by RePlayEasy4ipRunnable, so
     * each Easy4ip replay needs a fresh P2P lookup first.
     */
    private var hasGetP2PPortSuccess = false
    /**
     * A method to implement the Observer interface.
     *
     * @param o This is the object that notified us.
     * @param arg Passed to us from the observable.
     */
    override fun update(o: Observable, arg: Any) {
        // Notifications may come from any thread. On the main looper they are handled at once;
        // from any other thread they are posted through handler, so the listener is not called
        // from the notifying thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchMainThread(arg)
        } else {
            handler.post(Runnable { switchMainThread(arg) })
        }
    }

    /**
     * Sends each known event type to its listener callback; nothing happens when no listener is
     * set, and other types are dropped. An EventCode marks the start of playback: the state
     * becomes PLAYING and the success statistics are saved before onPlayBegin.
     */
    private fun switchMainThread(data: Any?) {
        if (playListener != null) {
            if (data is PlayerResultEvent) {
                val event = data
                onPlayerResult(event.context, event.code, event.resultSource)
            } else if (data is ResolutionChangedEvent) {
                playListener!!.onResolutionChanged(winID, data.width, data.height)
            } else if (data is EventCode) {
                playState = "PLAYING"
                onPlayerResultSuccessForReport()
                playListener!!.onPlayBegin(winID, data.value)
            } else if (data is RecordStopEvent) {
                playListener!!.onRecordStop(winID, data.context, data.code)
            } else if (data is ReceiveDataEvent) {
                playListener!!.onReceiveData(winID, data.context, data.length)
            } else if (data is StreamCallbackEvent) {
                playListener!!.onStreamCallback(winID, data.context, data.buffer, data.length)
            } else if (data is IvsInfoEvent) {
                val ivsInfo = data.info
                try {
                    if (ivsInfo != null) {
                        if (ivsInfo.contains("PtzLimitStatus")) {
                            // The text inside the last square brackets holds the horizontal value,
                            // then the vertical one. For "PtzLimitStatus [1, -1]" this gives
                            // "1,-1" once spaces are removed, which splits into "1" and "-1", so
                            // onIVSInfo gets 2 and then 0. Values other than 1 or -1, or any count
                            // other than two, send nothing.
                            val states = ivsInfo.substring(
                                ivsInfo.lastIndexOf("[") + 1,
                                ivsInfo.lastIndexOf("]")
                            )
                            val strings: Array<String> =
                                states.replace(" ", "").split(",").toTypedArray()
                            if (strings.size == 2) {
                                val horizontal = strings[0]
                                val vertical = strings[1]
                                if (horizontal == "1" || horizontal == "-1") {
                                    if (horizontal == "1") {
                                        playListener!!.onIVSInfo(winID, 2)
                                    } else {
                                        playListener!!.onIVSInfo(winID, 3)
                                    }
                                }
                                if (vertical == "1" || vertical == "-1") {
                                    if (vertical == "1") {
                                        playListener!!.onIVSInfo(winID, 1)
                                    } else {
                                        playListener!!.onIVSInfo(winID, 0)
                                    }
                                }
                            }
                        }
                    }
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                } catch (ex: ArrayIndexOutOfBoundsException) {
                    ex.printStackTrace()
                }
            } else if (data is ProgressStatusEvent) {
                playListener!!.onProgressStatus(winID, data.requestId, data.status)
            } else if (data is StreamLogInfoEvent) {
                playListener!!.onStreamLogInfo(winID, data.message, data.context)
            } else if (data is ConnectInfoConfigEvent) {
                playListener!!.onConnectInfoConfig(winID, data.context, data.requestId, data.ip, data.port, data.connectType)
            }
        }
    }

    /**
     * Closes the record with the current milliseconds as end time and end minus begin as consume,
     * e.g. begin "1000" and end "1350" give "350".
     */
    private fun onPlayerResultSuccessForReport() {
        Logger.d(TAG, "========>onPlayerResultSuccessForReport")
        if (realPlayData != null) {
            realPlayData!!.endTime = System.currentTimeMillis().toString()
            realPlayData!!.code = "Success"
            val consume = realPlayData!!.endTime!!.toLong() - realPlayData!!.beginTime!!.toLong()
            realPlayData!!.consume = consume.toString()
            RunnableRest.ReportDataList.getInstance().saveData(realPlayData)
        }
    }

    /**
     * Called from update's main-thread path and also from PlayRealRunnableEx's Easy4ip branch on
     * its worker thread; results for a window that is gone are ignored.
     */
    private fun onPlayerResult(context: String, error: String, playType: Int) {
        Logger.d(TAG, "onPlayerResult code:$error  resultSource:$playType")
        val window = weakPlayWindow.get()
        if (window != null) {
            // Results are checked in this order: P2P retry, Lorreno replay, Easy4ip replay, then
            // plain failure by type. The P2P retry queues PlayRealRunnableEx again with
            // priorityP2P false, so the second attempt skips P2P and goes straight to MTS
            // addressing.
            if (isP2PMax(error, playType) && mRealParameter != null) {
                // The retry copies every stored parameter except priorityP2P. Example: p2pTag
                // true, playType 0, error "3" and platForm 3 match this branch before the Lorreno
                // check. If the retry then plays through MTS with streamInfo, p2pTag becomes
                // false, so a second "3" reaches isReplayWithLorreno.
                val token = mRealParameter!!.token
                val deviceID = mRealParameter!!.deviceID
                val psk = mRealParameter!!.decryptKey
                val channelId = mRealParameter!!.channelID
                val bateMode = mRealParameter!!.bateMode
                val isOpt = mRealParameter!!.isOpt
                val playToken = mRealParameter!!.playToken
                val openAudio: Boolean = mRealParameter!!.isOpenAudio
                val imageSize: Int = mRealParameter!!.imageSize
                val productId: String = mRealParameter!!.productId
                val tlsEnable: Boolean = mRealParameter!!.isTlsEnable
                RunnableRest.addTask(
                    PlayRealRunnableEx(
                        this, window,
                        token,
                        deviceID,
                        psk,
                        channelId,
                        bateMode,
                        isOpt,
                        false,
                        playToken,
                        openAudio,
                        imageSize,
                        productId,
                        tlsEnable
                    ),
                    window.handle.toString() + "PlayWindow", 1, 0
                )
            } else if (isReplayWithLorreno(error)) {
                // Stopping without keeping the last frame regenerates mContext and hides the
                // render view; the view is shown again before the replay is queued.
                stopRtspReal(false)
                window.showPlayRander()
                RunnableRest.addTask(
                    RePlayLorrenoRunnable(
                        this,
                        window
                    ), window.handle.toString() + "PlayWindow", 1, 0
                )
            } else if (isReplayWithEasy4ip(error)) {
                window.showPlayRander()
                RunnableRest.addTask(RePlayEasy4ipRunnable(this, window), window.handle.toString() + "PlayWindow", 1, 0)
            } else {
                // Otherwise only listed codes fail the play. For types 0 and 5, any other code is
                // ignored. Type 3 reports the login error number stored for the device, not the
                // given code. Type 99 reports any code, and other types report nothing.
                when (playType) {
                    0 -> if (error == "-1" || error == "99" || error == "0" || error == "1" || error == "3" || error == "7" || error == "12" || error == "101") {
                        onPlayFail(error, playType)
                    }
                    3 -> onPlayFail(
                        LoginManager.getInstance().getErrNo(mRealParameter?.deviceID ?: "").toString(),
                        playType
                    )
                    5 -> when (error) {
                        "-1", "400000", "401000", "403000", "404000", "408000", "500000", "503000", "503001", "503006", "503007", "504000", "1000000", "1000005" ->                     onPlayFail(error, playType)
                    }
                    99 -> onPlayFail(error, playType)
                }
            }
        }
    }

    /**
     * True only while p2pTag is set and the result is playType 0 with "3" or "99", or playType 5
     * with "401000" or "503007"; playType 5 with "3" gives false.
     */
    private fun isP2PMax(error: String, playType: Int): Boolean {
        return (isP2P()
                && (playType == 0 && (error == "3" || error == "99") || playType == 5 && (error == "401000" || error == "503007")))
    }

    /**
     * Lorreno replay applies to platForm 2, 3 or 4, and only for codes "3" or "99".
     */
    private fun isReplayWithLorreno(error: String?): Boolean {
        return mRealParameter != null && (mRealParameter!!.platForm == 2 ||
                    mRealParameter!!.platForm == 3 || mRealParameter!!.platForm == 4) && (error == "3" || error == "99")
    }

    /**
     * Example: platForm 1 with "0", as sent by the Easy4ip P2P branch, matches; platForm 1 with
     * "4" does not, and a null code does match.
     */
    private fun isReplayWithEasy4ip(errReturn: String?): Boolean {
        return mRealParameter != null && (mRealParameter!!.platForm == 0 || mRealParameter!!.platForm == 1) && errReturn != "4"
    }

    /**
     * Drops the observer registered by RePlayEasy4ipRunnable before reporting. The listener is
     * called directly on the main looper and is posted through handler otherwise.
     */
    override fun onPlayFail(code: String, type: Int) {
        if (loginObserver != null) {
            LoginListener.contextualize().performRemove(loginObserver)
            loginObserver = null
        }
        playState = "STOPPED"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (playListener != null) {
                playListener!!.onPlayFail(winID, code, type)
            }
        } else {
            handler.post(Runnable {
                if (playListener != null) {
                    playListener!!.onPlayFail(winID, code, type)
                }
            })
        }
    }

    /**
     * PlayRealRunnableEx calls this at the start of each attempt, retries included, so one
     * playRtspReal can produce more than one onPlayLoading.
     */
    override fun onPlayLoading() {
        playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (playListener != null) {
                playListener!!.onPlayLoading(winID)
            }
        } else {
            handler.post(Runnable {
                if (playListener != null) {
                    playListener!!.onPlayLoading(winID)
                }
            })
        }
    }

    /**
     * A fresh mContext means player parameters built afterwards carry the new context. The stop
     * runs as a queued PlayWindowStopAsyncTask under the same window key as the play tasks. The
     * render view is hidden at once unless the last frame is kept.
     */
    override fun stopRtspReal(isKeepLastFrame: Boolean) {
        val window = weakPlayWindow.get()
        if (window != null) {
            playState = "STOPPED"
            mContext = generateContext()
            if (loginObserver != null) {
                LoginListener.contextualize().performRemove(loginObserver)
                loginObserver = null
            }
            RunnableRest.addTask(PlayWindowStopAsyncTask(window, isKeepLastFrame), window.handle.toString() + "PlayWindow", 2, 0)
            if (!isKeepLastFrame) {
                window.hidePlayRander()
            }
        }
    }

    /**
     * Each call replaces mRealParameter and starts a new statistics record with the begin time.
     * PlayRealRunnableEx sets platForm later from the device. The first attempt is queued with
     * priorityP2P taken from RunnableRest.isSupportP2P.
     */
    override fun playRtspReal(paramReal: LCOpenSDK_ParamReal, interfaceName: String) {
        val window = weakPlayWindow.get()
        if (window != null) {
            InterfaceStatisticsData.getInstance().setCalls(Call(interfaceName))
            mRealParameter = RealPlayParameter()
                .setToken(paramReal.accessToken)
                .setDeviceID(paramReal.deviceID)
                .setDecryptKey(paramReal.psk)
                .setChannelID(paramReal.channelId)
                .setBateMode(paramReal.bateMode)
                .setIsOpt(paramReal.isOpt)
                .setPlayToken(paramReal.playToken)
                .setOpenAudio(paramReal.isOpenAudio)
                .setImageSize(paramReal.imageSize)
                .setProductId(paramReal.productId)
                .setTlsEnable(paramReal.isTlsEnable)
            mContext = generateContext()
            window.showPlayRander()
            val data = RealPlayData()
            data.setBeginTime(System.currentTimeMillis().toString())
            data.setCid(paramReal.channelId)
            data.setDid(paramReal.deviceID)
            data.setClientNetworkType(InternetUtil.getInstance().networkType)
            data.setMobileVersion(InternetUtil.getInstance().mobileVersion)
            realPlayData = data
            Logger.d(TAG, "playRtspReal ==== params:$mRealParameter")
            RunnableRest.addTask(
                PlayRealRunnableEx(
                    this, window,
                    paramReal.accessToken,
                    paramReal.deviceID,
                    paramReal.psk,
                    paramReal.channelId,
                    paramReal.bateMode,
                    paramReal.isOpt,
                    RunnableRest.isSupportP2P,
                    paramReal.playToken,
                    paramReal.isOpenAudio,
                    paramReal.imageSize,
                    paramReal.productId,
                    paramReal.isTlsEnable
                ),
                window.handle.toString() + "PlayWindow", 1, 0
            )
        }
    }

    override fun setPlayListener(playListener: LCOpenSDK_PlayRealListener) {
        this.playListener = playListener
    }

    /**
     * Runs as a queued task under the window key. It uses the stream address that an addressing
     * step stored in realPlayData; with no record yet, the address passed is null.
     */
    fun controlMovePTZ(ptzControllerInfo: PTZControllerInfo) {
        val window = weakPlayWindow.get()
        if (window != null) {
            RunnableRest.addTask(object :RunnableRest(){
                override fun run(thread: Long) {
                    ModifyPTZControllerInfo().actionPTZControl(realPlayData?.streamAddr, ptzControllerInfo)
                }

            }, window.handle.toString() + "PlayWindow", 1, 0)
        }
    }

    /**
     * Reads the proxy's mRealParameter when it runs rather than a copy, and reports every failure
     * with type 99.
     */
    private class RePlayLorrenoRunnable(
        private val realProxy: PlayRealProxy,
        window: PlayWindow
    ) : RunnableRest() {
        private val weak: WeakReference<PlayWindow?>

        init {
            weak = WeakReference(window)
        }

        override fun run(thread: Long) {
            val window = weak.get() ?: return
            if (realProxy.mRealParameter == null) {
                realProxy.onPlayFail(mErrorCode, 99)
                return
            }
            // Always fetches a fresh device status with an empty path, and returns without any
            // callback when getBreakPoint returns true.
            val device = getDeviceStatus(realProxy.mRealParameter!!.token, realProxy.mRealParameter!!.deviceID,"")
            if (getBreakPoint(thread)) {
                return
            }
            if (mErrorCode != "0") {
                realProxy.onPlayFail(mErrorCode, 99)
                return
            }
            // Example: channelID 1, bateMode 0, an encrypted device with RTSV2 and no TCM give
            // "/real/1/0/encrypt/RTSV1"; RTSV1 and RTSV2 both append "/RTSV1".
            var ability =
                "/real/" + realProxy.mRealParameter!!.channelID + "/" + realProxy.mRealParameter!!.bateMode
            if (device.isEncrypt) {
                ability += "/encrypt"
            }
            if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) {
                ability += "/RTSV1"
            }
            if (device.ability.contains("TCM")) {
                ability += "/TCM"
            }
            device.isTlsEnable = realProxy.mRealParameter != null && realProxy.mRealParameter!!.isTlsEnable
            val rtspAddress = getPlayAddress(
                device,
                ability,
                realProxy.mRealParameter!!.token,
                realProxy.mRealParameter!!.deviceID,false,"first",-1,device.productId
            )

            if (getBreakPoint(thread)) {
                return
            }

            if (rtspAddress != null) {
                var encryptMode = 1 // 1-普通码流 0-非加密码流 3-TCM加密方式码流
                // Starts at 1 and drops to 0 for an unencrypted device; TCM overrides either to 3,
                // so an unencrypted TCM device ends with 3.
                if (!device.isEncrypt) {
                    encryptMode = 0
                }
                if (device.getAbility().contains("TCM")) {
                    encryptMode = 3
                }
                // PBSV1, RTSV1, PBSV2 or RTSV2 select the long form, which adds the TLS flag. The
                // short form puts the device ID where PlayRealRunnableEx passes the decrypt key.
                val playerparam =
                    if (device.getAbility().contains("PBSV1") || device.getAbility()
                            .contains("RTSV1") || device.getAbility().contains("PBSV2")
                        || device.getAbility().contains("RTSV2")
                    ) {
                        PlayerParam(
                            false,
                            rtspAddress,
                            "",
                            "",
                            encryptMode,
                            realProxy.mRealParameter!!.deviceID,
                            0.0,
                            realProxy.mRealParameter!!.deviceID,
                            "",
                            0,
                            "",
                            realProxy.mRealParameter!!.isTlsEnable
                        )
                    } else {
                        PlayerParam(
                            false,
                            rtspAddress,
                            encryptMode,
                            realProxy.mRealParameter!!.deviceID,
                            0.0
                        )
                    }
                playerparam.setContext(realProxy.mContext)
                if (realProxy.realPlayData != null) {
                    // The address used for PTZ control is updated before play starts.
                    realProxy.realPlayData!!.streamAddr = device.streamInfo?.streamAddr
                }
                Logger.d(TAG, "RePlayLorrenoRunnable  " + playerparam.toJsonString())
                window.play(playerparam.toJsonString())
            } else {
                realProxy.onPlayFail(mErrorCode, 99)
            }
            // Parameters are cleared after one replay. A later "3" or "99" result then matches
            // neither isReplayWithLorreno nor isP2PMax, and falls through to the plain failure
            // handling.
            realProxy.mRealParameter = null
        }


    }

    /**
     * Second stage of the Easy4ip route. It needs mRealParameter and a successful P2P port lookup
     * from PlayRealRunnableEx, then opens a NetSDK handle and plays through it. Each failure is
     * reported with type 99.
     */
    private class RePlayEasy4ipRunnable(
        private val realProxy: PlayRealProxy,
        window: PlayWindow
    ) : RunnableRest() {
        private val weak: WeakReference<PlayWindow?>

        init {
            weak = WeakReference(window)
        }

        override fun run(thread: Long) {
            val window = weak.get() ?: return
            if (realProxy.mRealParameter == null) {
                Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[The videoParameter is null]")
                realProxy.onPlayFail("4", 99)
                return
            }
            if (!realProxy.hasGetP2PPortSuccess) {
                Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[Get p2p Port failed]")
                realProxy.onPlayFail("4", 99)
                return
            }
            // Only mErrorCode from this status call is used; the returned device is ignored.
            getDeviceStatus(realProxy.mRealParameter!!.token, realProxy.mRealParameter!!.deviceID,"")
            if (getBreakPoint(thread)) {
                return
            }
            if (mErrorCode != "0") {
                realProxy.onPlayFail(mErrorCode, 99)
                return
            }
            val netSDKHandleID = getNetsdk(
                realProxy.mRealParameter!!.token,
                realProxy.mRealParameter!!.deviceID,
                0
            )
            // Cleared once the handle lookup is done, whether or not a handle came back. A later
            // replay therefore fails with "4" until a new P2P lookup sets the flag again.
            realProxy.hasGetP2PPortSuccess = false
            if (netSDKHandleID != 0L) {
                val playerparam =
                    PlayerParam(
                        realProxy.mRealParameter!!.channelID,
                        realProxy.mRealParameter!!.bateMode,
                        netSDKHandleID
                    )
                playerparam.setContext(realProxy.mContext)
                if (window.play(playerparam.toJsonString()) != 0) {
                    Logger.e(TAG, "RePlayEasy4ipRunnable, real rePlay failed")
                    realProxy.onPlayFail("4", 99)
                    return
                }
                // After a successful play, a NetSDK disconnect for the device fails the play with
                // "4". The observer stays registered until onPlayFail or stopRtspReal removes it.
                realProxy.loginObserver = object : LoginListener.ILoginObserver {
                    override fun onLoginResult(type: Int, deviceSn: String, code: Int) {}
                    override fun onNetSDKDisconnect(deviceSn: String) {
                        realProxy.onPlayFail("4", 99)
                    }
                }
                LoginListener.contextualize().performAdd(
                    realProxy.loginObserver,
                    realProxy.mRealParameter!!.deviceID
                )
            } else {
                realProxy.onPlayFail("3", 99)
            }
        }
    }

    /**
     * The main play attempt. playRtspReal queues it with priorityP2P from
     * RunnableRest.isSupportP2P, and the P2P retry queues it with false. decryptKey is a var
     * because the key derivation for each platform replaces it before the player parameter is
     * built.
     */
    private class PlayRealRunnableEx(  private val realProxy: PlayRealProxy,window: PlayWindow,val token: String,
                                       val deviceID: String,
                                       var decryptKey: String,
                                       val channelID: Int,
                                       val bateMode: Int,
                                       val isOpt: Boolean,
                                       val priorityP2P: Boolean,
                                       val playToken: String?,
                                       val isOpenAudio: Boolean,
                                       private val imageSize: Int,
                                       private var productId: String,
                                       val tlsEnable: Boolean) : RunnableRest() {
        private val weak: WeakReference<PlayWindow?>

        init {
            weak = WeakReference(window)
        }

        override fun run(thread: Long) {
            Logger.i(TAG, "==== optimaze getStream begain time : priorityP2P:$priorityP2P")
            val playWindow = weak.get() ?: return
            realProxy.onPlayLoading()
            var device: Device? = null
            // A non-empty playToken lets the device be decoded with the stored key, skipping
            // getDeviceStatus. The request path below is used instead if checkPlayTokenKey fails,
            // the key is empty or decoding gives null.
            if (playToken != null && playToken.isNotEmpty()) {
                Logger.d(TAG, "PlayTokenToObject playToken is not null")
                if (checkPlayTokenKey()) {
                    val key: String? = LCOpenSDK_Strore.getInstance().key
                    if (key != null && key.isNotEmpty()) {
                        device = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceID, key)
                    }
                }
            }
            Logger.d(TAG, "PlayTokenToObject device:$device")
            var realPath: String
            var encryptMode = 0
            if (device != null) {
                Logger.d(TAG, "playReal routing new optimize...")
                // streamInfo.encrypt ends as "3" with TCM, else "2" with RTSV1 or RTSV2, else "1"
                // with HSEncrypt, and otherwise keeps its decoded value. isEncrypt follows
                // HSEncrypt only.
                device.streamInfo.channelId = "" + channelID
                device.streamInfo.requestType = "real"
                device.streamInfo.streamId = "" + bateMode
                if (device.ability.contains("HSEncrypt")) {
                    device.streamInfo.encrypt = "1"
                    device.isEncrypt = true
                } else {
                    device.isEncrypt = false
                }
                if (device.ability.contains("RTSV1")) {
                    device.streamInfo.encrypt = "2"
                    device.streamInfo.type = "RTSV1"
                } else if (device.ability.contains("RTSV2")) {
                    device.streamInfo.encrypt = "2"
                    device.streamInfo.type = "RTSV1"
                }
                if (device.ability.contains("TCM")) {
                    device.streamInfo.encrypt = "3"
                }
            } else {
                // With isOpt the status request asks for the stream path, e.g. "/real/2/1" for
                // channel 2 and bateMode 1; without it the path is empty.
                realPath =
                    if (isOpt) "/real/$channelID/$bateMode" else ""
                device = getDeviceStatus(token, deviceID, realPath)
                if (getBreakPoint(thread)) {
                    return
                }

                // The record is closed with the error code before onPlayFail. A missing time
                // counts as "0", so the consume value is still computed when no record exists.
                if (mErrorCode != "0") {
                    Logger.e(TAG, "playRtspReal get DeviceInfo failed ")
                    realProxy.realPlayData?.endTime = System.currentTimeMillis().toString()
                    realProxy.realPlayData?.code = mErrorCode
                    val consume =
                        (realProxy.realPlayData?.endTime?:"0").toLong() - (realProxy.realPlayData?.beginTime?:"0").toLong()
                    realProxy.realPlayData?.consume = consume.toString()
                    RunnableRest.ReportDataList.getInstance().saveData(realProxy.realPlayData)
                    realProxy.onPlayFail(mErrorCode, 99)
                    return
                }
            }
            Logger.d(TAG, "device.ability: ${device!!.ability}")
            device.productId = productId
            device.isTlsEnable = tlsEnable
            realProxy.realPlayData?.encryptMode = encryptMode

            // Example: an Easy4ip device gets 1 here, and listing TCM raises it to 3, which also
            // sets isTCM.
            if (device.isEncrypt || device.isEasy4ipDevice) {
                encryptMode = 1
                realProxy.realPlayData?.encryptMode = encryptMode
            } else {
                encryptMode = 0
            }
            if (device.ability.contains("TCM")) {
                encryptMode = 3
                realProxy.realPlayData?.encryptMode = encryptMode
            }
            realProxy.isTCM = encryptMode == 3
            // Example: a non-NVR device with TSVS and RTSV1 first gets "second". RTSV1 without
            // TSVO re-decides by TSV1 or TSV2, so it ends as "first"; with TSVO present it stays
            // "second".
            var inkType = "first"
            if (device.ability.contains("TSVS") && device.deviceCatalog != "NVR") {
                inkType = "second"
            }
            Logger.d(TAG, "444444inkType: $inkType  $priorityP2P")
            if (device.ability.contains("RTSV1") || device.ability.contains("RTSV2")) {
                if (!device.ability.contains("TSVO")) {
                    inkType = if (device.hasOneOfAbilitys("TSV1", "TSV2")) "second" else "first"
                }
            }
            // Stores the device platForm so that onPlayerResult can choose the Lorreno or Easy4ip
            // replay later.
            realProxy.mRealParameter?.setPlatForm(device.platForm)
            var rtspAddress: String? = null
            if (priorityP2P) {
                Logger.e(TAG, "PlayRealRunnableEx p2p start")
                // Easy4ip devices do not play here: the lookup only sets hasGetP2PPortSuccess,
                // then result "0" with type 99 goes to onPlayerResult. With platForm 0 or 1 that
                // queues RePlayEasy4ipRunnable; otherwise type 99 reports failure "0".
                if (device.isEasy4ipDevice) {
                    val netSdkHandleId =
                        getEasy4ipP2PPlayAddress(
                            token,
                            deviceID,
                            channelID,
                            bateMode,
                            device
                        )
                    if (netSdkHandleId != null) {
                        realProxy.hasGetP2PPortSuccess = true
                    }
                    realProxy.p2pTag = true
                    realProxy.onPlayerResult("", "0", 99)
                    return
                } else {
                    // The mode argument is 1 for RTSV1 or RTSV2 devices and 0 otherwise; a null
                    // address falls through to MTS below.
                    rtspAddress =
                        getP2PPlayAddress(
                            token,
                            deviceID,
                            channelID,
                            encryptMode,
                            bateMode,
                            if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) 1 else 0,
                            device,inkType,imageSize
                        )
                }
            }
            if (getBreakPoint(thread)) {
                return
            }
            // An Easy4ip device reached with priorityP2P false also sets useP2P and skips MTS.
            // rtspAddress then stays null, and the attempt ends in onPlayFail with mErrorCode.
            var useP2P = false
            if (rtspAddress != null || device.isEasy4ipDevice) {
                useP2P = true
            }
            Logger.d(TAG, "rtspAddress: $rtspAddress,isEasy4ipDevice:${device.isEasy4ipDevice}")
            if (!useP2P) { // p2p未成功，并且非Easy4ip设备，使用 MTS 通信
                // With streamInfo, the address comes from getRtspUrl using server parameters built
                // from its stream address. Without it, getPlayAddress is called with a path, and
                // mRealParameter is cleared, so no retry or replay follows this attempt.
                if (device.streamInfo != null) {
                    realProxy.realPlayData?.optimize = true
                    Logger.d(TAG, "streamInfo = " + device.streamInfo.toString())
                    Logger.d(
                        TAG, "getDeviceStatus, streamAddrs: " + device.streamInfo.streamAddr
                                + ", platform: " + device.platForm + ", channelId: " + device.streamInfo.channelId
                    )
                    rtspAddress = getRtspUrl(
                        device,
                        token,
                        deviceID,
                        realProxy.createServerParam(device.streamInfo.streamAddr),
                        inkType,imageSize
                    )
                } else {
                    realProxy.realPlayData?.optimize = false
                    realProxy.mRealParameter = null
                    // Example: channel 2, bateMode 1, an encrypted device with RTSV1 and TCM give
                    // "/real/2/1/encrypt/RTSV1/TCM/assistStream".
                    realPath =
                        "/real/$channelID/$bateMode"
                    if (device.isEncrypt) {
                        realPath += "/encrypt"
                    }
                    if (device.getAbility().contains("RTSV1") || device.getAbility()
                            .contains("RTSV2")
                    ) {
                        realPath += "/RTSV1"
                    }
                    if (device.ability.contains("TCM")) {
                        realPath += "/TCM"
                    }
                    rtspAddress = getPlayAddress(
                        device,
                        "$realPath/assistStream",
                        token,
                        deviceID,false,inkType,imageSize,device.productId
                    )
                }
                Logger.e(TAG, "PlayRealRunnableEx MTS end:$rtspAddress")
                if (getBreakPoint(thread)) {
                    return
                }

                // An empty address with mErrorCode "0" is reported as "-999", so this failure
                // never reaches the listener as "0". The record is marked MTS, and private when
                // RTSV1 or RTSV2 is listed.
                if (mErrorCode != "0" || TextUtils.isEmpty(rtspAddress)) {
                    Logger.e(TAG, "playRtspReal get play address failed")
                    realProxy.realPlayData?.endTime = System.currentTimeMillis().toString()
                    realProxy.realPlayData?.code = mErrorCode
                    val consume = (realProxy.realPlayData?.endTime?:"0").toLong() - (realProxy.realPlayData?.beginTime?:"0").toLong()
                    realProxy.realPlayData?.consume = consume.toString()
                    realProxy.realPlayData?.streamType = "MTS"
                    realProxy.realPlayData?.isPrivate = device.ability.contains("RTSV1") || device.ability.contains("RTSV2")
                    RunnableRest.ReportDataList.getInstance().saveData(realProxy.realPlayData)
                    realProxy.onPlayFail(if (TextUtils.isEmpty(rtspAddress) && mErrorCode == "0") "-999" else mErrorCode, 99)
                    return
                }
            }
            Logger.d(TAG, "rtspAddress: $rtspAddress,device.platForm:${device.platForm}")
            if (rtspAddress != null) {
                // Platform 2 passes the lowercase MD5 of the key through
                // Encrypter.computeSecretKey. Platforms 3 and 4 use the lowercase MD5 when
                // device.encryptMode is 1, and the device ID otherwise. Any other platform keeps
                // the key as given.
                if (device.platForm == 2) {
                    try {
                        val md5 = MD5Utils.getMD5(decryptKey)
                        val k = md5.lowercase(Locale.getDefault())
                        val encrypter = Encrypter()
                        encrypter.initEncrypter(0)
                        // len[0] is read back after the call as the number of bytes of out to
                        // keep, and those bytes are decoded as UTF-8 into the new key. A false
                        // result destroys the encrypter and fails the play with "-999".
                        val out = ByteArray(1024)
                        val len = intArrayOf(1024)
                        val result = encrypter.computeSecretKey(k, out, len)
                        if (!result) {
                            Logger.e(TAG, "computeSecretKey failed")
                            encrypter.destroyEncrypter()
                            realProxy.onPlayFail("-999", 99)
                            return
                        }
                        encrypter.destroyEncrypter()
                        val ret = ByteArray(len[0])
                        System.arraycopy(out, 0, ret, 0, ret.size)
                        decryptKey = String(ret, Charsets.UTF_8)
                    } catch (e: NoSuchAlgorithmException) {
                        e.printStackTrace()
                    }
                } else if (device.platForm == 3 || device.platForm == 4) {
                    if (device.encryptMode == 1) {
                        try {
                            val md5 = MD5Utils.getMD5(decryptKey)
                            decryptKey = md5.lowercase(Locale.getDefault())
                        } catch (e: NoSuchAlgorithmException) {
                            e.printStackTrace()
                        }
                    } else {
                        decryptKey = deviceID
                    }
                }

                // RTSV1 or RTSV2 devices get the long form with login name and password. inkType
                // "second" adds 1 and a "deviceID+channelID" tag, e.g. "ABC+3" for device ABC on
                // channel 3, while "first" passes 0 and an empty tag. Other devices carry login
                // details only on P2P.
                val playerparam =
                    if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2")) {
                        realProxy.realPlayData?.isPrivate = true
                        if (inkType == "second") {
                            if(useP2P){
                               realProxy.realPlayData?.streamType = "P2P"
                            }else{
                               realProxy.realPlayData?.streamType = "MTS"
                            }
                            PlayerParam(false, rtspAddress, device.devLoginName, device.devLoginPassword, encryptMode, decryptKey, 0.0, deviceID, "", 1, "$deviceID+$channelID",tlsEnable)
                        }else{
                            if(useP2P){
                                realProxy.realPlayData?.streamType = "P2P"
                            }else{
                                realProxy.realPlayData?.streamType = "MTS"
                            }
                            PlayerParam(false, rtspAddress, device.devLoginName, device.devLoginPassword, encryptMode, decryptKey, 0.0, deviceID, "", 0, "",tlsEnable)
                        }
                    } else {
                        realProxy.realPlayData?.isPrivate = false
                        if(useP2P){
                            realProxy.realPlayData?.streamType = "P2P"
                            PlayerParam(false, rtspAddress, device.devLoginName, device.devLoginPassword, encryptMode, decryptKey, 0.0)
                        }else{
                            realProxy.realPlayData?.streamType = "MTS"
                            PlayerParam(false, rtspAddress, encryptMode, decryptKey, 0.0)
                        }
                    }
                // Keeps the route actually used; isP2PMax reads it if this play later fails.
                realProxy.p2pTag = useP2P
                if (realProxy.realPlayData != null) {
                    realProxy.realPlayData!!.streamAddr = device.streamInfo?.streamAddr
                }
                playerparam.setContext(realProxy.mContext)
                // The player parameters carry the device password and decrypt key, so only the stream type is logged
                Logger.d(TAG, "streamType:" + realProxy.realPlayData?.streamType)
                // The play is started asynchronously, and audio is requested right after it when
                // isOpenAudio is set.
                playWindow.playAsync(playerparam.toJsonString())
                if (isOpenAudio) {
                    playWindow.playAudio()
                }
            } else {
                realProxy.onPlayFail(mErrorCode, 99)
            }
        }
    }

    companion object {
        private const val TAG = "PlayRealProxy"
    }
}
