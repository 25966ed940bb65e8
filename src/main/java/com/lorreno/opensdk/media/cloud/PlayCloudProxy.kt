/*
 * Drives cloud-record playback for one play window. Each public call updates playState and call
 * statistics, then queues a task with RunnableRest.addTask under the key built from the window
 * handle, so play, stop, seek, resume and pause for one window share that key. Playback start runs
 * in PlayCloudRunnableEx: it resolves device info from the play token or a device-status request,
 * fetches the cloud address, picks an encryption mode and hands a JSON PlayerParam to the window.
 * Player events reach update and are dispatched by type to the LCOpenSDK_PlayBackListener. A
 * CloudRecordData report opens in playCloud and is saved on a reported play-begin event or on a
 * failure inside the runnable.
 */
package com.lorreno.opensdk.media.cloud

import android.os.Looper
import android.text.TextUtils
import com.open.common.log.Logger
import com.lorreno.common.play.PlayWindow
import com.lorreno.common.play.PlayerParam
import com.lorreno.opensdk.base.BasePlayProxy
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
import com.lorreno.opensdk.data.CloudRecordData
import com.lorreno.opensdk.data.InternetUtil
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.media.Device
import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord
import com.lorreno.opensdk.media.LCOpenSDK_Strore
import com.lorreno.opensdk.media.RunnableRest
import com.lorreno.opensdk.media.cloud.listener.IPlayCloudProxy
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener
import com.lorreno.opensdk.runnable.PlayWindowStopAsyncTask
import com.lorreno.opensdk.utils.LCOpenSDK_DeviceInfo_Util
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer

/**
 * 云播放逻辑层
 */
class PlayCloudProxy(playWindow: PlayWindow, winID: Int)
    : BasePlayProxy<LCOpenSDK_PlayBackListener>(playWindow, winID),
        IPlayCloudProxy, Observer {

    companion object {
        private const val TAG = "PlayCloudProxy"
    }

    /**
     * Statistics record for the current playCloud call. Its begin time is set when the call is
     * made; end time, code and consume are filled on success or failure and then saved to
     * ReportDataList.
     */
    private var cloudRecordData: CloudRecordData? = null

    //用于跨线程
    private var cloudPlayParameter: CloudPlayParameter? = null

    /**
     * Set by PlayCloudRunnableEx to true only when the chosen encryption mode is 3.
     */
    private var isTCM: Boolean = false
    /**
     * Set by resume and seek and cleared by playCloud. While either flag is true, a play-begin
     * event does not write a success report, so the report measures only the initial start.
     */
    private var isResume: Boolean = false
    private var isSeek: Boolean = false

    /**
     * Observer callback from the player side. On the main looper the event is dispatched at once;
     * on any other thread it is posted to handler and dispatched later.
     */
    override fun update(o: Observable, arg: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchMainThread(arg)
        } else {
            handler.post { switchMainThread(arg) }
        }
    }

    /**
     * Matches the event against a chain of types; the first match calls the listener and returns.
     * Events of any other type, and all events while no listener is set, are dropped.
     */
    private fun switchMainThread(arg:Any?){
        if (playListener == null) {
            return
        }
        if (arg is PlayerResultEvent) {
            val context: String = (arg as PlayerResultEvent).context
            val code = (arg as PlayerResultEvent).code
            onPlayerResult(context, code, (arg as PlayerResultEvent).resultSource)
            return
        }
        if (arg is ResolutionChangedEvent) {
            playListener!!.onResolutionChanged(winID, arg.width, arg.height)
            return
        }
        // An EventCode is treated as play-begin: the success report is written first, then the
        // state becomes PLAYING before the listener hears of it.
        if (arg is EventCode) {
            onPlayerResultSuccessForReport()
            playState = "PLAYING"
            playListener!!.onPlayBegin(winID, arg.value)
            return
        }
        if (arg is RecordStopEvent) {
            playListener!!.onRecordStop(winID, arg.context, arg.code)
            return
        }
        if (arg is ReceiveDataEvent) {
            playListener!!.onReceiveData(winID, arg.context, arg.length)
            return
        }
        if (arg is StreamCallbackEvent) {
            playListener!!.onStreamCallback(winID, arg.context, arg.buffer, arg.length)
            return
        }
        if (arg is ProgressStatusEvent) {
            playListener!!.onProgressStatus(winID, arg.requestId, arg.status)
            return
        }
        if (arg is StreamLogInfoEvent) {
            playListener!!.onStreamLogInfo(winID, arg.message, arg.context)
            return
        }
        if (arg is ConnectInfoConfigEvent) {
            playListener!!.onConnectInfoConfig(winID, arg.context, arg.requestId, arg.ip, arg.port, arg.connectType)
            return
        }
        if (arg is EventTag) {
            playListener!!.onPlayFinished(winID, arg.value)
            return
        }
        if (arg is EventRecord) {
            playListener!!.onPlayTime(winID, arg.name, arg.timestamp)
            return
        }
    }

    /**
     * Completes the open report with the current time. Example: beginTime "1000" and endTime
     * "1450" give consume "450".
     */
    private fun onPlayerResultSuccessForReport() {
        Logger.d("logitem", "========>onPlayerResultSuccessForReport")
        if (cloudRecordData != null) {
            // After a seek or resume, the begin event comes from that operation and not from the
            // initial start, so nothing is reported.
            if (isSeek || isResume) {
                return
            }
            cloudRecordData!!.endTime = System.currentTimeMillis().toString()
            cloudRecordData!!.code = "Success"
            cloudRecordData!!.consume = (cloudRecordData!!.endTime.toLong() - cloudRecordData!!.beginTime.toLong()).toString()
            RunnableRest.ReportDataList.getInstance().saveData(cloudRecordData)
            isSeek = false
            isResume = false
        }
    }

    /**
     * Only two cases reach onPlayFail: source 99, which the runnable itself uses for its failures,
     * and source 1 with one of the listed codes. Any other source or code is ignored here.
     */
    private fun onPlayerResult(context: String, code: String, resultSource: Int) {
        if (resultSource == 99) {
            onPlayFail(code, resultSource)
            return
        }
        if (resultSource == 1 && ("0" == code || "4" == code || "7" == code || "11" == code || "13" == code || "15" == code || "14" == code)) {
            onPlayFail(code, resultSource)
            return
        }
    }

    /**
     * The state is set before the callback, so a listener that reads playState already sees
     * STOPPED. The callback runs directly on the main looper or is posted to handler otherwise.
     */
    override fun onPlayFail(code: String, type: Int) {
        this.playState = "STOPPED"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayFail(winID, code, type)
        } else {
            handler.post {
                playListener?.onPlayFail(winID, code, type)
            }
        }
    }

    override fun onPlayLoading() {
        this.playState = "LOADING"
        if (Looper.myLooper() == Looper.getMainLooper()) {
            playListener?.onPlayLoading(winID)
        } else {
            handler.post {
                playListener?.onPlayLoading(winID)
            }
        }
    }

    /**
     * Does nothing if the window has been collected. A new context is generated before the stop
     * task is queued, and the render view is hidden only when the last frame is not kept.
     */
    override fun stopCloud(isKeepLastFrame: Boolean) {
        weakPlayWindow.get()?.let {
            playState = "STOPPED"
            mContext = generateContext()
            RunnableRest.addTask(PlayWindowStopAsyncTask(it, isKeepLastFrame), "${it.handle}PlayWindow", 2, 0)
            if (!isKeepLastFrame) it.hidePlayRander()
        }
    }

    /**
     * The statistics name depends on isAsync ("pause" or "pauseAsync"). The actual pause runs
     * later in PauseTask on the window's queue key.
     */
    override fun pause(isAsync: Boolean) {
        weakPlayWindow.get()?.let {
            playState = "PAUSE"
            InterfaceStatisticsData.getInstance().setCalls(Call(if (!isAsync) "pause" else "pauseAsync"))
            RunnableRest.addTask(PauseTask(isAsync, it), "${it.handle}PlayWindow", 5, 0)
        }
    }

    /**
     * Unlike the other controls, the speed is applied on the calling thread instead of being
     * queued.
     */
    override fun setPlaySpeed(playSpeed: Int) {
        weakPlayWindow.get()?.let {
            InterfaceStatisticsData.getInstance().setCalls(Call("setPlaySpeed"))
            it.setPlaySpeed(playSpeed)
        }
    }

    /**
     * Setting isResume means the play-begin event that follows the resume does not produce another
     * success report.
     */
    override fun resume(isAsync: Boolean) {
        weakPlayWindow.get()?.let {
            isResume = true
            InterfaceStatisticsData.getInstance().setCalls(Call(if (!isAsync) "resume" else "resumeAsync"))
            RunnableRest.addTask(ResumeTask(isAsync, it), "${it.handle}PlayWindow", 4, 0)
        }
    }

    /**
     * The same call name is recorded whether isAsync is true or false. isSeek suppresses the
     * success report for the begin event that follows.
     */
    override fun seek(seekSeconds: Long, isAsync: Boolean) {
        weakPlayWindow.get()?.let {
            InterfaceStatisticsData.getInstance().setCalls(Call("seekAsync"))
            isSeek = true
            RunnableRest.addTask(SeekTask(isAsync, it, seekSeconds), "${it.handle}PlayWindow", 3, 0)
        }
    }

    /**
     * Nothing happens if the window has been collected. Otherwise the call captures parameters,
     * opens a new context and report, resets the seek and resume flags, and queues
     * PlayCloudRunnableEx.
     */
    override fun playCloud(paramCloudRecord: LCOpenSDK_ParamCloudRecord, interfaceName: String) {
        weakPlayWindow.get()?.let {
            InterfaceStatisticsData.getInstance().setCalls(Call(interfaceName))
            // The runnable reads only productId from this object.
            this.cloudPlayParameter = CloudPlayParameter().setToken(paramCloudRecord.accessToken)
                    .setDeviceID(paramCloudRecord.deviceID).setChannelID(paramCloudRecord.channelId)
                    .setDecryptKey(paramCloudRecord.psk).setRecordRegionId(paramCloudRecord.recordRegionId)
                    .setRecordType(paramCloudRecord.recordType).setStartTime(paramCloudRecord.offsetTime)
                    .setTimeout(paramCloudRecord.timeout).setProductId(paramCloudRecord.productId)
                    .setReplay(false).setPlayToken(paramCloudRecord.playToken)
            mContext = generateContext()
            //放到父线程中进行显示
            it.showPlayRander()
            // The report starts with the call time, so consume also includes the time spent
            // waiting in the queue and on network lookups.
            val recordData = CloudRecordData()
            recordData.beginTime = System.currentTimeMillis().toString()
            recordData.did = paramCloudRecord.deviceID
            recordData.cid = paramCloudRecord.channelId.toString()
            recordData.recordId = paramCloudRecord.recordRegionId

            val data = InternetUtil.getInstance()
            recordData.clientNetworkType = data.networkType
            recordData.mobileVersion = data.mobileVersion
            cloudRecordData = recordData
            // Clearing both flags here means the first play-begin event of this session is
            // reported as a success.
            isSeek = false
            isResume = false

            RunnableRest.addTask(PlayCloudRunnableEx(this, it, paramCloudRecord.accessToken, paramCloudRecord.deviceID, paramCloudRecord.channelId, paramCloudRecord.psk, paramCloudRecord.recordRegionId, paramCloudRecord.recordType, paramCloudRecord.offsetTime, paramCloudRecord.timeout, paramCloudRecord.playToken), "${it.handle}PlayWindow", 1, 0)
        }
    }

    /**
     * 确保PlayListener 始终是 LCOpenSDK_PlayBackListener
     */
    override fun setPlayListener(playListener: LCOpenSDK_PlayBackListener) {
        this.playListener = playListener
    }

    /**
     * Holds the proxy strongly but the window only weakly. If the window is collected before the
     * task runs, the whole run is skipped, including the loading callback.
     */
    private class PlayCloudRunnableEx @JvmOverloads internal constructor(private val cloudProxy: PlayCloudProxy, playWindow: PlayWindow, val token: String, val deviceID: String, val channelID: Int, var decryptKey: String, val recordRegionId: String, val recordType: Int, var startTime: Int, val timeout: Int, var playToken: String?) : RunnableRest() {
        private val weak: WeakReference<PlayWindow> = WeakReference<PlayWindow>(playWindow)

        override fun run(thisTime: Long) {
            weak.get()?.let {
                // Loading is signalled before any network work, so the listener sees LOADING even
                // if the lookups below fail.
                cloudProxy.onPlayLoading()

                var deviceInfo: Device? = null

                // The play-token route is used only when the token is non-empty, checkPlayTokenKey
                // passes and a non-empty key is stored. Otherwise deviceInfo stays null and the
                // status request below is made.
                if (playToken != null && playToken!!.isNotEmpty() && checkPlayTokenKey()) {
                    val key = LCOpenSDK_Strore.getInstance().getKey()
                    if (null != key && key!!.length > 0) {
                        deviceInfo = LCOpenSDK_DeviceInfo_Util.PlayTokenToObject(playToken, deviceID, key)
                    }
                }

                if (deviceInfo != null) {
                    Logger.d(TAG, "PlayCloud routing new optimize...")
                    // Encryption is derived from the ability string. Example: an ability
                    // containing "HSEncrypt" sets encrypt to true.
                    deviceInfo.setEncrypt(deviceInfo.ability.contains("HSEncrypt"))
                } else {
                    // When the token route yields no device, the device status is fetched with the
                    // access token. If getBreakPoint reports true for this run's time, the run
                    // ends without a callback.
                    deviceInfo = getDeviceStatus(token, deviceID, "")
                    if (getBreakPoint(thisTime)) {
                        return
                    }
                    // Any mErrorCode other than "0" counts as failure. The report is closed with
                    // that code, and the failure is raised with source 99 so onPlayerResult
                    // forwards it.
                    if ("0" != mErrorCode) { //获取Device失败
                        Logger.e(TAG, "PlayCloudRunnableEx get DeviceInfo failed")
                        //此处代码冗余
                        val recordData = cloudProxy.cloudRecordData
                        recordData?.endTime = System.currentTimeMillis().toString()
                        recordData?.code = mErrorCode
                        recordData?.consume = ((recordData?.endTime?:"0").toLong() - (recordData?.beginTime?:"0").toLong()).toString()
                        RunnableRest.ReportDataList.getInstance().saveData(cloudProxy.cloudRecordData)

                        cloudProxy.onPlayFail(mErrorCode, 99)
                        return
                    }
                }

                // The product id from the play parameters replaces the one on the device info, and
                // the address lookup below uses it.
                deviceInfo!!.productId = cloudProxy.cloudPlayParameter?.productId

                val cloudPlayAddress = getCloudPlayAddress(token, deviceID, channelID, recordRegionId, recordType, deviceInfo.productId)
                if (getBreakPoint(thisTime)) {
                    return
                }
                //真正调用的是一个子线程
                if ("0" != mErrorCode || TextUtils.isEmpty(cloudPlayAddress)) {
                    Logger.e(TAG, "PlayCloudRunnableEx get cloud play address failed")
                    //此处代码冗余
                    val recordData = cloudProxy.cloudRecordData
                    recordData?.endTime = System.currentTimeMillis().toString()
                    recordData?.code = mErrorCode
                    recordData?.consume = ((recordData?.endTime?:"0").toLong() - (recordData?.beginTime?:"0").toLong()).toString()
                    RunnableRest.ReportDataList.getInstance().saveData(cloudProxy.cloudRecordData)
                    // An empty address with a success code is reported as "-999". Example:
                    // mErrorCode "0" and an empty address give "-999", while mErrorCode "5" gives
                    // "5".
                    cloudProxy.onPlayFail(if (TextUtils.isEmpty(cloudPlayAddress) && "0" == mErrorCode) "-999" else mErrorCode, 99)
                    return
                }
                if (cloudPlayAddress == null) {
                    Logger.e(TAG, " cloudPlayAddress is null...")
                    cloudProxy.onPlayFail(mErrorCode, 99)
                    return
                }

                var slicePrefix: String = ""
                // An https address selects the encrypted record domain; any other scheme selects
                // the plain domain.
                slicePrefix = if (cloudPlayAddress.startsWith("https")) {
                    getCloudRecordEncryptDomain(token)
                } else {
                    getCloudRecordDomain(token)
                }

                slicePrefix += "/openapi/generateDavUrlByPath?deviceId=$deviceID&channelId=$channelID&token=$token&productId=${deviceInfo.productId}"
                // the access token is left out of the log
                Logger.e(TAG, " slicePrefix :: " + slicePrefix.substringBefore("&token="))

                // 0: no encryption, 1: device encryption, 3: TCM encryption
                var encryptMode: Int = 0
                if (deviceInfo.isEncrypt || deviceInfo.isEasy4ipDevice) {
                    val recordData = cloudProxy.cloudRecordData
                    recordData?.encryptMode = 1.toString()
                    encryptMode = 1
                }
                // This check runs after the mode-1 check, so a device that is both encrypted and
                // reports TCM ends with mode 3 in both encryptMode and the report.
                if (deviceInfo.ability.contains("TCM")) {
                    val recordData = cloudProxy.cloudRecordData
                    recordData?.encryptMode = 3.toString()
                    encryptMode = 3
                }
                cloudProxy.isTCM = (encryptMode == 3)

                // Arguments are positional and must match the PlayerParam constructor order. The
                // context ties this play to the proxy's current mContext.
                val playerParam: PlayerParam = PlayerParam(cloudPlayAddress, slicePrefix, decryptKey, encryptMode, startTime, timeout, 0, deviceInfo.devLoginName, deviceInfo.devLoginPassword, deviceID)
                playerParam.context = cloudProxy.mContext
                // keys and passwords in the params are left out of the log
                Logger.d(TAG, "PlayCloudRunnableEx params: encryptMode=$encryptMode, startTime=$startTime, timeout=$timeout")

                // The player receives the parameters as a JSON string; the success or failure of
                // the start comes back later as events through update.
                it.play(playerParam.toJsonString())

            }
        }
    }
}
