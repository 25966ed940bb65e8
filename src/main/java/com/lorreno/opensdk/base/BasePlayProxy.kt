/*
 * Base for per-window play proxies that drive one PlayWindow, held only through a weak reference,
 * so each operation first fetches the window and falls back to false, 0 or nothing once it has
 * been collected. Construction attaches a PlayWindowTouchHandler to the window, and
 * setOnTouchListener later hands the gesture listener to that handler. Snapshot, record and audio
 * calls forward to the window and turn a result of 0 into true. Zoom and pan keep the offset
 * within the zoomed frame, and createServerParam turns a stream address string into a ServerParam.
 */
package com.lorreno.opensdk.base

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.open.common.log.Logger
import com.lorreno.common.play.PlayWindow
import com.open.opensdk.api.client.ProxyServerParameter as ServerParam
import com.lorreno.opensdk.base.gesture.PlayWindowTouchHandler
import com.lorreno.opensdk.data.Call
import com.lorreno.opensdk.data.InterfaceStatisticsData
import com.lorreno.opensdk.media.RunnableRest
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * 播放代理基类：管理播放窗口的截图、录像、音频及缩放平移手势
 */
abstract class BasePlayProxy<T : IPlayListener>(playWindow: PlayWindow, winID: Int) :
    PlayControl {
    internal var playListener: T? = null

    //使用主线程Looper的Handler
    @JvmField
    protected var handler: Handler = Handler(Looper.getMainLooper());

    //保存PlayWindow示例
    @JvmField
    protected var weakPlayWindow: WeakReference<PlayWindow>

    @JvmField
    protected var winID: Int

    //任务上下文标识
    @JvmField
    protected var mContext: String? = null

    //接口播放状态[playing,stopped]
    @JvmField
    internal var playState: String = "STOPPED"

    //平移手势上一次的时间与坐标
    private var mCurrentTime: Long = 0
    private var preX: Float = 0f
    private var preY: Float = 0f

    /**
     * A millisecond timestamp string, so two calls within the same millisecond return the same
     * value.
     */
    protected fun generateContext(): String {
        return System.currentTimeMillis().toString()
    }

    /**
     * 若未覆盖，则使用LCOpenSDK_TouchListener，否则使用系统提供的onTouchListener
     */
    override fun setOnCustomTouchListener(listener: View.OnTouchListener) {
        // A View keeps one touch listener, so this replaces the PlayWindowTouchHandler attached in
        // init.
        weakPlayWindow.get()?.run {
            setOnTouchListener(listener);
        }
    }

    override fun setOnTouchListener(listener: LCOpenSDK_TouchListener) {
        // Only swaps the listener inside the handler; the handler stays attached to the window.
        customGestureDetector.listener = listener;
    }

    /**
     * Must stay above init: initializers run in declaration order, so otherwise the handler would
     * not yet be set when init attaches it.
     */
    private val customGestureDetector = PlayWindowTouchHandler(winID, this)

    init {
        this.weakPlayWindow = WeakReference(playWindow);
        this.winID = winID;
        playWindow.setOnTouchListener(customGestureDetector);
    }

    /**
     * Splits the address on ':' and picks a case by part count; an empty string gives null.
     */
    protected fun createServerParam(streamAddrs: String): ServerParam? {
        if (TextUtils.isEmpty(streamAddrs)) {
            return null;
        }

        val hosts = streamAddrs.split(":").toTypedArray();
        val serverParam = ServerParam();
        when (hosts.size) {
            1 -> {
                with(serverParam) {
                    setHost(hosts[0]);
                    setPort(80);
                    setProtocol("http");
                }
                Logger.d(TAG, "createServerParam length == 1, parameter: $serverParam")
            }
            2 -> {
                if (hosts[0].startsWith("http")) {
                    //http://[ip]
                    if (hosts[1].startsWith("//")) {
                        hosts[1] = hosts[1].substring(2)
                    }

                    serverParam.setHost(hosts[1]);
                    serverParam.setProtocol(hosts[0]);
                    if (hosts[0].equals("http", ignoreCase = true)) {
                        serverParam.setPort(80);
                    } else if (hosts[0].equals("https", ignoreCase = true)) {
                        serverParam.setPort(443);
                    } else {
                        Logger.e(TAG, "invalid proto type");
                        return null;
                    }
                } else {
                    //[ip]:[port]
                    serverParam.setHost(hosts[0]);
                    serverParam.setPort(hosts[1].toInt());
                    serverParam.setProtocol(
                        if (streamAddrs.endsWith("443")) "https" else "http");
                }
                Logger.d(TAG, "createServerParam length == 2, parameter: $serverParam")
            }

            3 -> {
                //https://[host]:[port]
                if (hosts[1].startsWith("//")) {
                    hosts[1] = hosts[1].substring(2)
                }
                serverParam.setHost(hosts[1]);
                serverParam.setPort(hosts[2].toInt());
                serverParam.setProtocol(hosts[0]);
                Logger.d(TAG, "createServerParam length == 3, parameter: $serverParam")
            }

            else -> {
                // Four or more parts, such as an IPv6 address, land here.
                Logger.e(TAG, "the format of streamAddrs returned by pass-server is invalid");
                return null;
            }

        }


        return serverParam;
    }

    abstract fun setPlayListener(playListener: T);

    companion object {
        private const val TAG = "BasePlayProxy";
    }

    override fun snapShot(filePath: String): Boolean {
        // Counted before the window check, so the call is recorded even when the window is gone.
        InterfaceStatisticsData.getInstance().setCalls(Call("snapShot"));
        weakPlayWindow.get()?.run {
            // This return leaves snapShot itself, so the false below runs only when the window was
            // collected.
            return snapPic(filePath) == 0;
        }
        return false;
    }

    override fun startRecord(filePath: String, recordType: Int, spaceRemain: Long): Boolean {
        InterfaceStatisticsData.getInstance().setCalls(Call("startRecord"));
        weakPlayWindow.get()?.run {
            return startRecord(filePath, recordType, spaceRemain) == 0
        }
        Logger.e(TAG, "wrong playState-----------------")
        return false;

    }

    /**
     * Unlike snapShot and startRecord, this call is not counted in InterfaceStatisticsData.
     */
    override fun stopRecord():Boolean {
        weakPlayWindow.get()?.run {
            return stopRecord() == 0
        }
        Logger.e(TAG, "PlayWindow is Recycled--------------")
        return false;
    }

    override fun playAudio(): Boolean {
        weakPlayWindow.get()?.run {
            return playAudio() == 0
        }
        Logger.e(TAG, "PlayWindow is Recycled-----------------")
        return false;
    }

    override fun stopAudio(): Boolean {
        weakPlayWindow.get()?.run {
            return stopAudio() == 0
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")
        return false;
    }

    override fun stopAudioEx() {
        weakPlayWindow.get()?.run {
            // Stops audio through a queued StopAudioTask instead of directly; the task key joins
            // the window handle with "PlayWindow".
            val stopAudio = StopAudioTask(this);
            RunnableRest.addTask(stopAudio, this.handle.toString() + "PlayWindow", 1, 0);
            return;
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")
    }

    override fun doScale(scale: Float) {
        weakPlayWindow.get()?.run {
            // The product is the zoom after this step; at or below 1, e.g. 1.5 × 0.6 = 0.9, the
            // window is reset to identity instead.
            if (this.scale * scale <= 1) {
                setIdentity();
            } else {
                onEZooming(scale);
                onTranslateEnd();
            }
            return;
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")

    }

    override fun getScale(): Float {
        weakPlayWindow.get()?.run {
            return scale;
        }
        // 0 is returned when the window was collected.
        return 0f;
    }


    override fun doTranslateEnd(): Boolean {
        weakPlayWindow.get()?.run {
            return onTranslateEnd();
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")
        return false;
    }

    override fun doTranslateBegin(): Boolean {
        weakPlayWindow.get()?.run {
            return onTranslateBegin();
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")
        return false;
    }

    override fun doTranslate(dx: Float, dy: Float) {
        weakPlayWindow.get()?.run {

            val now = System.currentTimeMillis()
            // A sample more than 300 ms after the previous sample only stores the anchor and moves
            // nothing. mCurrentTime is set on every sample, so only a pause re-anchors.
            if (now > mCurrentTime + 300) {
                mCurrentTime = now
                preX = dx
                preY = dy
                return
            }

            // A pixel delta becomes a fraction of the surface, with a full width moving 2 units; y
            // is negated so the offset grows opposite to screen y.
            var xDistance = (dx - preX) * 2 / surfaceWidth
            var yDistance = (dy - preY) * -2 / surfaceHeight
            val unitSize: Float = scale

            val oldX = translateX
            val oldY = translateY

            val totalX = oldX + xDistance
            val totalY = oldY + yDistance

            // Keeps the offset within ±(scale − 1): at scale 2 with oldX 0.8 and xDistance 0.5 the
            // total 1.3 exceeds 1, so xDistance becomes 1 − 0.8 = 0.2; at scale 1 no pan is
            // possible.
            if (abs(totalX) > unitSize - 1) {
                if (totalX > 0) {
                    xDistance = unitSize - 1 - oldX
                } else {
                    xDistance = -unitSize + 1 - oldX
                }
            }

            if (abs(totalY) > unitSize - 1) {
                if (totalY > 0) {
                    yDistance = unitSize - 1 - oldY
                } else {
                    yDistance = -unitSize + 1 - oldY
                }
            }

            onTranslating(xDistance, yDistance)
            // Stored after moving, so the next sample measures from this one.
            mCurrentTime = now
            preX = dx
            preY = dy

            return;
        }
        Logger.e(TAG, "PlayWindow is Recycled----------------")
    }
}
