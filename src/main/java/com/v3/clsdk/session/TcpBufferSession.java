/*
 * Wraps one native TCP buffer handle as both a stream session and a command session for a device.
 * The constructor turns a TcpBufferParam into a TCPBufferConfig, creates the handle and turns on
 * its callbacks; most later calls forward to TCPBufferProxy with that handle and do nothing once
 * it is cleared. The static initTcpbuffer and uninitTcpbuffer set up and tear down the library as
 * a whole. Start, stop and uninit are posted to the StreamSessionBuffer when one is set, and run
 * on the caller's thread otherwise. Device commands build requests through XmppManager and send
 * them with SendCmdMessageTask, which calls back into sendMessage. Many interface methods just
 * return fixed values.
 */
package com.v3.clsdk.session;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.APModeParam;
import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferConfig;
import com.arcsoft.fullrelayjni.TCPBufferInit;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.GlobalConfig;
import com.v2.clsdk.common.utils.CLXSoLoader;
import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.SendCmdMessageTask;
import com.v3.clsdk.StreamSessionBuffer;
import com.v3.clsdk.XmppManager;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.CLXDeviceWifiInfo;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.GetCameraWiFiListResult;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.model.PtzPositionInfo;
import com.v3.clsdk.model.TcpBufferParam;
import com.v3.clsdk.model.XmppPtzResponse;
import com.v3.clsdk.model.XmppSettingsRequest;
import com.v3.clsdk.model.XmppSettingsResponse;
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.protocol.IXmppRequest;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TcpBufferSession implements CLStreamSession, CLCmdSession {

    private final static String TAG = "TcpBufferSession";

    /**
     * Per-session proxy used for every handle-based call. innerUninit sets it to null, and from
     * then on isValid is false.
     */
    private TCPBufferProxy mTcpBufferProxy;
    /**
     * Native handle returned by AM_Tcp_Buffer_Create. Zero means the session has no live handle.
     */
    private long mTCPBufferHandle;
    private String srcId;
    /**
     * When set, start, stop and uninit are queued on it with post, so they run one after another
     * in the order they were requested.
     */
    private StreamSessionBuffer streamBuffer = null;
    /**
     * Kept from the init param. A non-empty value sets the AP mode bit in getSessionFeature.
     */
    private String iv2;
    /**
     * Channel mode ordinal recorded by startLiveStream. The initial -1 matches no mode, so
     * getSessionFeature sets no transport bit before a stream is started.
     */
    private int channel = -1;

    private String relayHost;
    private int relayPort;
    private String channelName;

    /**
     * innerUninit takes the write lock while it clears and destroys the handle. getThumbnail and
     * sendMessage take the read lock, so a destroy cannot run during their native call.
     */
    private final ReentrantReadWriteLock mHandleLock = new ReentrantReadWriteLock();

    /**
     * Fixed key passed as the config's last argument when the init param has no key3.
     */
    private final static String desKey = "0P7T7MvWg92N1U8J6MqE9Z0V454H277X3U8E9G8MoT0F5W2N5I1J6V8Q3188220G";

    static {
        // Runs once, when the class is initialised, and loads the native libraries in the listed
        // order. The version log runs only if every load returns normally. A thrown Exception is
        // only logged.
        try {
            // 库加载
            CLXSoLoader.loadLibrary("mv3_platform");
            CLXSoLoader.loadLibrary("mv3_common");

            CLXSoLoader.loadLibrary("crypto.so");
            CLXSoLoader.loadLibrary("c++_shared");
            CLXSoLoader.loadLibrary("protobuf");
            CLXSoLoader.loadLibrary("ssl.so");
            CLXSoLoader.loadLibrary("audiobuffer");
            CLXSoLoader.loadLibrary("tcpbuffer");
            CLLog.d(TAG, "TCPBUFFER version: " + TCPBufferProxy.AM_Tcp_Buffer_Get_Version());
        } catch (Exception e) {
            CLLog.info(TAG, e, "load libs for tcpbuffer error");
        }
    }

    /**
     * Library-wide setup. When GlobalConfig.ALLOW_FULLRELAY is true, the STUN and TURN hosts are
     * sent as empty strings, but their ports are still set. Any positive CLLog level maps to
     * native level 1, and any other level to 0. The callback is registered before Init, and Init's
     * return code is only logged.
     */
    public static void initTcpbuffer(String stunServer, int stunServerPort, String turnServer, int turnServerPort, TCPBufferCallback tcpCallBack) {
        TCPBufferInit tcpBufferInit = new TCPBufferInit();
        tcpBufferInit.setStunServer(GlobalConfig.ALLOW_FULLRELAY ? "" : stunServer);
        tcpBufferInit.setStunServerPort(stunServerPort);
        tcpBufferInit.setTurnServer(GlobalConfig.ALLOW_FULLRELAY ? "" : turnServer);
        tcpBufferInit.setTurnServerPort(turnServerPort);
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(CLLog.getLogLevel() > 0 ? 1:0);
        TCPBufferProxy.SetTCPBufferCB(tcpCallBack);
        CLLog.d(TAG, "initTcpbuffer start");
        int ret = TCPBufferProxy.AM_Tcp_Buffer_Init(tcpBufferInit);
        CLLog.d(TAG, "initTcpbuffer end, ret=" + ret);
    }

    /**
     * Library-wide teardown. The return code is only logged, not returned.
     */
    public static void uninitTcpbuffer() {
        int ret = TCPBufferProxy.AM_Tcp_Buffer_Uninit();
        CLLog.d(TAG, "uninitTcpbuffer ret=" + ret);
    }

    /**
     * Builds the native config from initParam and creates the handle. Nothing connects to the
     * device until a stream is started or a message is sent.
     */
    public TcpBufferSession(TcpBufferParam initParam, boolean isDownloadSession) {

        srcId = initParam.srcId;
        int shareMode = initParam.getShareMode();
        String androidSrcId = initParam.androidSrcId;
        // Download sessions get a distinct client id, so "abc" becomes "abc_Download". Live
        // sessions use androidSrcId unchanged.
        String android_src_id_download = androidSrcId + (isDownloadSession ? "_Download" : "");

        relayHost = initParam.relayHost;
        relayPort = initParam.relayPort;
        // The same channel name goes into the config and the uninit logs.
        channelName = TcpBufferParam.getStreamChannel(initParam.isMulti, initParam.cameraModel);

        TCPBufferConfig config;

        // Without key3, the host is relayHost followed by lookupServer, the key is desKey, and the
        // client info comes from account and password. With key3, the host is relayHost alone,
        // key3 is the key, and all four client info fields are the derived id.
        if(TextUtils.isEmpty(initParam.key3)) {
            config = new TCPBufferConfig(
                    shareMode,
                    true,
                    initParam.relayHost + initParam.lookupServer,
                    channelName,
                    initParam.relayPort,
                    true,
                    desKey);
            config.setClientInfo(initParam.account, initParam.password, android_src_id_download, android_src_id_download);
        } else {
            config = new TCPBufferConfig(
                    shareMode,
                    true,
                    initParam.relayHost,
                    channelName,
                    initParam.relayPort,
                    true,
                    initParam.key3);
            config.setClientInfo(android_src_id_download, android_src_id_download, android_src_id_download, android_src_id_download);
        }

        config.setPrivateIdConf(srcId, initParam.unifiedId, initParam.token);
        config.setPurchaseInfo(initParam.iniFilePath, initParam.certFilePath);
        config.setProductInfo(initParam.productKey);
        config.setShareid(initParam.shareId);

        config.setFlowinfo(initParam.flowInfo);
        // A channelNo of 0 or more turns on multichannel with that number. A negative channelNo is
        // sent as -1, and the multichannel flag is not set.
        if (initParam.channelNo >= 0) {
            config.setMultichannel(true);
            config.setChannelno(initParam.channelNo);
        } else {
            config.setChannelno(-1);
        }

        iv2 = initParam.iv2;
        // AP mode parameters go to the config only when iv2 is non-empty, and getSessionFeature
        // uses the same check.
        if (!TextUtils.isEmpty(initParam.iv2)) {
            config.setAPModeParam(initParam.key2, initParam.iv2);
        }

        mTcpBufferProxy = new TCPBufferProxy();
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(CLLog.getLogLevel() > 0 ? 1:0);
        // If creation returns 0, isValid stays false and every handle call in this class is
        // skipped.
        mTCPBufferHandle = mTcpBufferProxy.AM_Tcp_Buffer_Create(
                config,
                initParam.getFlags());
        CLLog.d(TAG, "init tcpbuffer "+srcId+" handle = " + mTCPBufferHandle);

        // Acts only when the new handle is valid.
        setStreamCallbackEnabled(true);
    }

    @Override
    public void setSessionBuffer(StreamSessionBuffer sessionBuffer) {
        streamBuffer = sessionBuffer;
    }

    @Override
    public void uninit() {
        // Posting places the teardown behind any start or stop that is already queued. Without a
        // buffer it runs on the caller's thread right away.
        if (streamBuffer != null) {
            streamBuffer.post(new Runnable() {
                @Override
                public void run() {
                    innerUninit();
                }
            });
        } else {
            CLLog.d(TAG, "Uninit streamBuffer is null");
            innerUninit();
        }
    }

    /**
     * Stops playback first, while the handle is still valid. It then takes the write lock, copies
     * the handle and zeroes the field before it turns off callbacks and destroys the handle.
     * Returns the Destroy result, or -1 when there was no handle or no proxy.
     */
    private int innerUninit() {
        int ret = -1;
        innerStopStream();
        CLLog.d(TAG, String.format("Uninit start srcId=[%s], channel=[%s], handle=[%s], session:[%s]", srcId, channelName,mTCPBufferHandle, this));
        if (mTCPBufferHandle != 0) {
            mHandleLock.writeLock().lock();
            try {
                long handle = mTCPBufferHandle;
                mTCPBufferHandle = 0;
                if (mTcpBufferProxy != null) {
                    mTcpBufferProxy.AM_Tcp_Buffer_Set_Callback(handle, false);
                    ret = mTcpBufferProxy.AM_Tcp_Buffer_Destroy(handle);
                }
                mTcpBufferProxy = null;
            } finally {
                mHandleLock.writeLock().unlock();
            }
        }
        CLLog.d(TAG, String.format("Uninit end  ret=[%s], srcId=[%s], channel=[%s], session=[%s]",ret, srcId, channelName, this));
        return ret;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    @Override
    public long getHandle() {
        return mTCPBufferHandle;
    }

    @Override
    public boolean isValid() {
        return mTcpBufferProxy != null && mTCPBufferHandle != 0;
    }

    /**
     * Builds a bit mask from the stored channel and iv2. Any of the three P2P modes sets 4, relay
     * sets 1, and AP mode adds 8. Relay with iv2 gives 1|8 = 9, and P2P direct without iv2 gives
     * 4.
     */
    @Override
    public int getSessionFeature() {
        int feature = 0;
        if (channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal() ||
                channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_DIRECT.ordinal() ||
                    channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_RETURN.ordinal()) {
            // new P2P
            feature |= 4;
        } else if (channel == SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal()) {
            // relay
            feature |= 1;
        }
        if (!TextUtils.isEmpty(iv2)) {
            // AP mode
            feature |= 8;
        }
        return feature;
    }

    /**
     * True for the same three channel modes that set bit 4 in getSessionFeature.
     */
    @Override
    public boolean isViaNewP2P() {
        return channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal() ||
                channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_DIRECT.ordinal() ||
                    channel == SessionDef.EuChannelMode.CHANNELMODE_P2P_RETURN.ordinal();
    }

    @Override
    public boolean isViaOldP2P() {
        return false;
    }

    @Override
    public void setNetworkStatus(boolean bAvailiable) {

    }

    /**
     * Does nothing when the session is invalid. The same native call with false is made in
     * innerUninit before Destroy.
     */
    @Override
    public void setStreamCallbackEnabled(boolean enable) {
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Set_Callback(mTCPBufferHandle, enable);
    }

    /**
     * Only the native side is updated. relayHost and relayPort keep their constructor values, so
     * getServerHost and getServerPort still return those.
     */
    @Override
    public void updateRelayIPAndPort(String relayIP, int relayPort) {
        if (isValid()) {
            mTcpBufferProxy.AM_Tcp_Buffer_Update_Relay_Address(mTCPBufferHandle, relayIP, relayPort);
        }
        CLLog.d(TAG, String.format("updateRelayIPAndPort srcId:[%s], streamSession:[%s], handle=[%s], tcpBufferProxy [%s]",getSrcId(),this, mTCPBufferHandle, mTcpBufferProxy));
    }

    /**
     * Copies the arguments into an APModeParam for the native call. ret stays -1 when the session
     * is invalid and is only logged.
     */
    @Override
    public void updateApModeParam(String serverName, int port, String iv, String key, String deskey) {
        int ret = -1;
        if (isValid()) {
            APModeParam amsParam = new APModeParam();
            amsParam.servername = serverName;
            amsParam.port = port;
            amsParam.iv = iv;
            amsParam.key = key;
            amsParam.deskey = deskey;
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Update_APMode_Param(mTCPBufferHandle, amsParam);
        }
        CLLog.d(TAG, String.format("updateApModeParam ret=[%s],srcId=[%s], streamSession=[%s], handle=[%s], tcpBufferProxy [%s]",ret, getSrcId(),this, mTCPBufferHandle, mTcpBufferProxy));
    }

    /**
     * Returns -1 when the session is invalid, and the native camera time otherwise.
     */
    @Override
    public long getCameraTime() {
        if (!isValid())
            return -1;
        return mTcpBufferProxy.AM_Tcp_Buffer_Get_IPCameTime(mTCPBufferHandle);
    }

    @Override
    public int getServerPort() {
        return relayPort;
    }

    @Override
    public String getServerHost() {
        return relayHost;
    }

    /**
     * The channel is stored at once on the caller's thread, before the posted start runs.
     * getSessionFeature and a later stop therefore see it right away.
     */
    @Override
    public void startLiveStream(final int channel, final long start, final String reqId, final String extra) {
        this.channel = channel;
        if (streamBuffer != null) {
            streamBuffer.post(new Runnable() {
                @Override
                public void run() {
                    innerStartStream(start, reqId, extra);
                }
            });
        } else {
            CLLog.d(TAG, "startLiveStream streamBuffer is null");
            innerStartStream(start, reqId, extra);
        }
    }

    /**
     * Same flow as the four-argument overload, but it ends in the native speed variant, which also
     * takes downLoadSpeed.
     */
    @Override
    public void startLiveStream(final int channel, final long start, final String reqId, final String extra, final int downLoadSpeed) {
        this.channel = channel;
        if (streamBuffer != null) {
            streamBuffer.post(new Runnable() {
                @Override
                public void run() {
                    innerStartStream(start, reqId, extra, downLoadSpeed);
                }
            });
        } else {
            CLLog.d(TAG, "startLiveStream streamBuffer is null");
            innerStartStream(start, reqId, extra, downLoadSpeed);
        }
    }

    /**
     * Runs on the buffer's thread or on the caller's thread. It reads the channel field stored by
     * startLiveStream, not a parameter.
     */
    private void innerStartStream(long start, String reqId, String extra, int downLoadSpeed) {
        CLLog.d(TAG, String.format("startLiveStream start [%s] channel [%d], start=[%s], handle=[%s],pbParam=[%s],streamSession:[%s],downLoadSpeed=[%d]", getSrcId(), channel, start, mTCPBufferHandle, extra,this, downLoadSpeed));
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Start_Playback_Speed(mTCPBufferHandle, true, start, channel, reqId, extra, downLoadSpeed);
        CLLog.d(TAG, String.format("startLiveStream end [%s] channel [%d],handle=[%s], streamSession:[%s]", getSrcId(), channel, mTCPBufferHandle,this));
    }

    /**
     * The true flag asks the native side to start playback from start, using the stored channel.
     */
    private void innerStartStream(long start, String reqId, String extra) {
        CLLog.d(TAG, String.format("startLiveStream start [%s] channel [%d], start=[%s], handle=[%s],pbParam=[%s],streamSession:[%s]", getSrcId(), channel, start, mTCPBufferHandle, extra,this));
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Start_Playback(mTCPBufferHandle, true, start, channel, reqId, extra);
        CLLog.d(TAG, String.format("startLiveStream end [%s] channel [%d],handle=[%s], streamSession:[%s]", getSrcId(), channel, mTCPBufferHandle,this));
    }

    @Override
    public void stopLiveStream() {
        if (streamBuffer != null) {
            streamBuffer.post(new Runnable() {
                @Override
                public void run() {
                    innerStopStream();
                }
            });
        } else {
            CLLog.d(TAG, "stopLiveStream streamBuffer is null");
            innerStopStream();
        }
    }

    /**
     * Stopping reuses the start call with false, start 0 and null reqId and extra, on the last
     * stored channel. innerUninit also calls this first.
     */
    private void innerStopStream() {
        CLLog.d(TAG, String.format("stopLiveStream start.[%s], streamSession:[%s], handle=[%s], tcpBufferProxy [%s]", getSrcId(), this, mTCPBufferHandle, mTcpBufferProxy));
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Start_Playback(mTCPBufferHandle, false, 0, channel,null, null);
        CLLog.d(TAG, String.format("stopLiveStream end.[%s], streamSession:[%s],channel [%d]", getSrcId(), this, channel));
    }

    /**
     * Holds the read lock so innerUninit cannot destroy the handle during the native call. Returns
     * an empty array, not null, when the session is invalid.
     */
    @Override
    public byte[] getThumbnail(int width, int height, String param) {
        mHandleLock.readLock().lock();
        try {
            if (!isValid())
                return new byte[0];
            CLLog.d(TAG, "getThumbnail tcpbuffer "+getSrcId()+" handle = " + mTCPBufferHandle);
            return mTcpBufferProxy.AM_Tcp_Buffer_Get_Thumbnail(mTCPBufferHandle, width, height, null, param);
        } finally {
            mHandleLock.readLock().unlock();
        }
    }

    /**
     * Skipped for a null array or an invalid session.
     */
    @Override
    public void releaseThumbnail(byte[] thumbnail) {
        if (isValid() && thumbnail != null)
            mTcpBufferProxy.AM_Tcp_Buffer_Relase_Thumbnail(mTCPBufferHandle, thumbnail);
    }

    /**
     * Passes the audio buffer value to the native handle. Skipped when the session is invalid.
     */
    @Override
    public void addAudioBuf(long audioBuf) {
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Add_Audiobuffer(mTCPBufferHandle, audioBuf);
    }

    @Override
    public void removeAudioBuf() {
        if (isValid())
            mTcpBufferProxy.AM_Tcp_Buffer_Remove_Audiobuffer(mTCPBufferHandle);
    }


    /**
     * The second and third native arguments are fixed at null and false. Returns -1 when the
     * session is invalid, and the native code otherwise.
     */
    @Override
    public int getSDCardTimelineEventList(TimelineDef.InTimeLineParam in, TimelineDef.OutTimeLineParam out, String param) {
        int ret = -1;
        if (isValid())
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Get_Timeline_Event_List(mTCPBufferHandle, null, false, in, out, param);
        CLLog.d(TAG, String.format("getSDCardTimelineEventList tcpbuffer=[%s],handle=[%s],ret=[%s]",getSrcId(), mTCPBufferHandle, ret));
        return ret;
    }
    /**
     * Same pattern as the event list query, but it fills the section list into out.
     */
    @Override
    public int getSDCardTimeLineSectionList(final TimelineDef.InTimeLineParam in, final TimelineDef.OutTimeLineParam out, final String param) {
        int ret = -1;
        if (isValid())
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Get_Timeline_Section_List(mTCPBufferHandle, null, false, in, out, param);
        CLLog.d(TAG, String.format("getSDCardTimeLineSectionList tcpbuffer=[%s],handle=[%s],ret=[%s]",getSrcId(), mTCPBufferHandle, ret));
        return ret;
    }

    /**
     * Native query that fills usage. It differs from the deviceId overload further down, which
     * asks the device by message and parses JSON.
     */
    @Override
    public int getSDCardInfo(SDCardInfo.SDCardUsage usage, String param) {
        int ret = -1;
        if (isValid()) {
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Query_SDCardInfo(mTCPBufferHandle, usage, null, param);
        }
        CLLog.d(TAG, String.format("getSDCardInfo tcpbuffer=[%s],handle=[%s],ret=[%s]",getSrcId(), mTCPBufferHandle, ret));
        return ret;
    }

    /**
     * Stub that always returns 0 without contacting the device.
     */
    @Override
    public int switchLed(String srcId, int isOn) {
        return 0;
    }

    @Override
    public void startFaceRegister(int faceId) {
        CLLog.e(TAG, "not support");
    }

    @Override
    public boolean sendData(long handle, byte[] data, int len, boolean needAck) {
        return false;
    }

    @Override
    public int sendData(byte[] data) {
        return 0;
    }

    /**
     * Unpacks the request into the flat overload. The timeout is cast to int, needResponse becomes
     * isCustom, getSession becomes reqType, and getChannelType becomes channel.
     */
    @Override
    public int sendMessage(CLXMsgParam msgParam, IXmppRequest request) {
        return this.sendMessage(msgParam.getDeviceId(), request.toJsonString(), (int) request.getTimeout(),
                request.needResponse(), request.getSession(), request.getReqId(), request.getChannelType());
    }

    /**
     * Sends the JSON through the native relay message call under the read lock. The arguments
     * after reqType are fixed at -1, false, 0 and an empty string. Returns -1 and logs when the
     * session is invalid.
     */
    public int sendMessage(String sourceId, String xmppdata, int timeout, boolean isCustom, int reqType, String reqId, int channel) {
        int ret = -1;
        mHandleLock.readLock().lock();
        try {
        if (isValid()) {
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Send_Xmpprelaymsg(mTCPBufferHandle,
                    sourceId,
                    xmppdata,
                    true,
                    timeout,
                    isCustom,
                    reqType,
                    -1,
                    false,
                    0,
                    "",
                    reqId,
                    channel);
        } else {
            CLLog.d(TAG, "TcpBufferSession is not initialized");
        }
        } finally {
            mHandleLock.readLock().unlock();
        }
        return ret;
    }

    /**
     * Static library version, so it does not depend on this session's handle.
     */
    @Override
    public String getSDKVersion() {
        return TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
    }

    /**
     * Any positive level sets native level 1, and any other level sets 0.
     */
    @Override
    public void setLogLevel(int logLevel) {
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(logLevel > 0 ? 1:0);
    }

    /**
     * Sends a format command for the param's channel and returns the response code cast to int.
     */
    @Override
    public int formatSDCard(String deviceId) {
        CLXMsgParam clxMsgParam = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(clxMsgParam, XmppManager.formatSDCard(clxMsgParam.getDeviceId(), clxMsgParam.getChannelNo())).getResponse();
    }

    /**
     * Returns {pan, tilt} only when the response code is 0, the response is an XmppPtzResponse,
     * and it has PTZ info. In every other case it returns null.
     */
    @Override
    public int[] getPtzPosition(String deviceId) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse response = this.sendCmdMessage(p, XmppManager.getPtzPosition(p.getDeviceId(), p.getChannelNo()));
        if (response.getResponse() == 0 && response instanceof XmppPtzResponse) {
            XmppPtzResponse ptzResponse = (XmppPtzResponse)response;
            return ptzResponse != null && ptzResponse.getPtzInfo() != null ? new int[]{ptzResponse.getPtzInfo().getPan(), ptzResponse.getPtzInfo().getTilt()} : null;
        } else {
            return null;
        }
    }

    /**
     * Sends the PTZ type, pan value and tilt array for the param's channel, and returns the
     * response code.
     */
    @Override
    public int setPtzPosition(String deviceId, CLXPTZType clxptzType, int panValue, int[] setTilt) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse ptzResp = this.sendCmdMessage(p, XmppManager.setPtzPosition(p.getDeviceId(), clxptzType, panValue, setTilt, p.getChannelNo()));
        return (int)ptzResp.getResponse();
    }

    /**
     * Returns -1 when no response comes back, and the response code otherwise.
     */
    @Override
    public int setDevicePTZAutoCruise(String deviceId, boolean enable) {
        int ret = -1;
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse response = this.sendCmdMessage(p, XmppManager.getDevicePTZAutoCruise(enable, p.getChannelNo()));
        if (response != null) {
            ret = (int)response.getResponse();
        }
        return ret;
    }

    /**
     * Same as the cruise toggle, but it sends the position list.
     */
    @Override
    public int setDevicePTZAutoCruisePos(String deviceId, List<PtzPositionInfo> info) {
        int ret = -1;
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse response = this.sendCmdMessage(p, XmppManager.getDevicePTZAutoCruisePos(info, p.getChannelNo()));
        if (response != null) {
            ret = (int)response.getResponse();
        }
        return ret;
    }

    /**
     * Returns the settings message text only for a non-null XmppSettingsResponse whose code is not
     * 0x8FFFFFFE. Otherwise it returns null.
     */
    @Override
    public String getDeviceLiveCount(String deviceId) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse response = this.sendCmdMessage(p, XmppManager.getDeviceLiveCount(p.getChannelNo()));
        if (response != null && response.getResponse() != 0x8FFFFFFE && response instanceof XmppSettingsResponse) {
            XmppSettingsResponse settingsResponse = (XmppSettingsResponse)response;
            CLLog.d(TAG, "getDeviceLiveCount response is " + settingsResponse.getMessage());
            return settingsResponse.getMessage();
        }
        return null;
    }

    /**
     * Unlike the PTZ calls, this request is built without the param's channel number. The same
     * holds for the setters that follow.
     */
    @Override
    public int setImageRotate(String deviceId, int mode) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p,
                XmppManager.setImageRotate(mode)).getResponse();
    }

    /**
     * Returns the device response code cast to int.
     */
    @Override
    public int setSDCardRecordDuration(String deviceId, int time) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p,XmppManager.setSDCardRecordDuration(time)).getResponse();
    }

    @Override
    public int setSDCardRecordMode(String deviceId, int status) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p,XmppManager.setSDCardRecordMode(status)).getResponse();
    }

    /**
     * Sends pir_level as given and returns the response code.
     */
    @Override
    public int setPirSensitivity(String deviceId, int pir_level) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p, XmppManager.setPirSensitivity(pir_level)).getResponse();
    }

    @Override
    public int setPirStatus(String deviceId, int enable) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p, XmppManager.setPirStatus(enable)).getResponse();
    }

    @Override
    public int setMotionSensitivity(String deviceId, int motion) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p, XmppManager.setMotionSensitivity(motion)).getResponse();
    }

    /**
     * Stub that returns null. The stubs after it also return fixed values without any native or
     * message call.
     */
    @Override
    public String getDoorbellPowerStatus(String deviceId) {
        return null;
    }

    @Override
    public int setAntiflickerFrequency(String deviceId, int frequency) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        return (int)this.sendCmdMessage(p, XmppManager.setAntiflickerFrequency(frequency)).getResponse();
    }

    @Override
    public int setDeviceAcoustoOptic(String deviceId, int opean) {
        return 0;
    }

    @Override
    public int setDeviceAlarm(String deviceId, int alarm) {
        return 0;
    }

    @Override
    public void setDeviceCall(String deviceId, boolean enable) {

    }

    @Override
    public int gbPTZCtrl(String gbId, int command, int param, String deviceSourceId) {
        return 0;
    }

    @Override
    public int gbMediaCtrl(String gbId, double time, String deviceSourceId) {
        return 0;
    }

    @Override
    public int gbSendStartPlay(String deviceId, String peerGbId) {
        return 0;
    }

    @Override
    public String getFullPeerId() {
        return null;
    }

    @Override
    public GetCameraWiFiListResult getCameraWiFiList(String deviceId) {
        return null;
    }

    /**
     * Expects the message to be a JSON array whose first element has "total" and "remain" as
     * numeric strings. For [{"total":"1024","remain":"512"}], totalsize becomes 1024, freesize
     * becomes 512, and the method returns 0.
     */
    @Override
    public int getSDCardInfo(String deviceId, final SDCardInfo.SDCardUsage usage) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        IXmppResponse response = this.sendCmdMessage(p, XmppManager.getSDCardInfo());
        if (response != null && response instanceof XmppSettingsResponse) {
            XmppSettingsResponse settingsResponse = (XmppSettingsResponse)response;
            String sdCardInfo = settingsResponse.getMessage();
            try {
                JSONObject msg = (JSONObject) new JSONArray(sdCardInfo).get(0);
                // optString returns an empty string for a missing key, and Long.valueOf then
                // throws NumberFormatException. If only "remain" is bad, totalsize has already
                // been written.
                usage.totalsize = Long.valueOf(msg.optString("total"));
                usage.freesize = Long.valueOf(msg.optString("remain"));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
                // A JSON or number parse failure returns -1, the same as a missing or non-settings response.
                // 0 means usage was filled.
                return -1;
            }
            return 0;
        }
        return -1;
    }

    @Override
    public long get4GSIMFlowBytesCurMonth(String deviceId) {
        return 0;
    }

    @Override
    public String getWifiStrength(String deviceId) {
        return null;
    }

    @Override
    public long get4GSignalStrength(String deviceId) {
        return 0;
    }

    @Override
    public int setDeviceSnapshot(String deviceId, String fileId, int quality, int size, boolean download) {
        return 0;
    }

    /**
     * Connection lifecycle calls are no-ops here, and isConnected always reports false.
     */
    @Override
    public void reconnect() {

    }

    @Override
    public void connect(String srcId, String iniFilePath, String certFilePath, String desKey, String ipcInfo, String relayServer) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public int setCameraWiFiInfo(String deviceId, final CLXDeviceWifiInfo info) {
        return 0;
    }

    @Override
    public IXmppResponse captureDeviceLog(String deviceId, int captureType) {
        return null;
    }

    @Override
    public int bindGateway(String gId, String cameraId) {
        return 0;
    }

    @Override
    public int wakeupDevice(String deviceSourceId, int methodType) {
        return 0;
    }

    /**
     * Builds a settings request for the param's channel with a 30-second timeout (30 * 1000 ms),
     * then sends it through the shared command path.
     */
    @Override
    public IXmppResponse sendMessageTo(String deviceId, int dirction, int key, Object value) {
        CLXMsgParam p = new CLXMsgParam(deviceId);
        XmppSettingsRequest request = new XmppSettingsRequest(dirction, key, value, p.getChannelNo());
        request.setTimeout(30 * 1000);
        return this.sendCmdMessage(p, request);
    }

    @Override
    public IXmppResponse setDeviceSelfDef(String deviceId, Object value) {
        return null;
    }

    @Override
    public int startCameraUpdate(String deviceId, String url, int size, String version, String md5, final int channelNo) {
        return 0;
    }

    /**
     * Every device command goes through here. The task is given the param, the value 3, this
     * session and a sender lambda. The lambda ignores the deviceId it receives and sends with the
     * captured msgParam, which ends in the native relay message call. Returns whatever start
     * produces.
     */
    IXmppResponse sendCmdMessage(CLXMsgParam msgParam, IXmppRequest request) {
        return (new SendCmdMessageTask(msgParam, 3, this, (deviceId, req) -> {
            return this.sendMessage(msgParam, req);
        }, request)).start();
    }

    /**
     * Asks the native side to prepare a P2P channel to sourceId ahead of streaming. When the
     * session is invalid it only logs.
     */
    @Override
    public void preSetupP2PChannel(String sourceId) {
        if (isValid()) {
            CLLog.d(TAG, String.format("HolePunch start newP2P,srcId=[%s],handle=[%s]", getSrcId(),mTCPBufferHandle));
            mTcpBufferProxy.AM_Tcp_Buffer_Pre_Setup_P2P_Channel(mTCPBufferHandle, sourceId);
        } else {
            CLLog.d(TAG, "TcpBufferSession is invalid");
        }
    }

    /**
     * Stops a running SD card query on the native side. Returns -1 when the session is invalid,
     * and the native code otherwise.
     */
    @Override
    public int stopSDCardSectionQuery() {
        int ret = -1;
        if (isValid()) {
            ret = mTcpBufferProxy.AM_Tcp_Buffer_Stop_SDCard_Query(mTCPBufferHandle);
        }
        CLLog.d(TAG, String.format("stopSDCardSectionQuery tcpbuffer=[%s],handle=[%s],ret=[%s]",getSrcId(), mTCPBufferHandle, ret));
        return ret;
    }

}
