/*
 * Wraps a native P2P stream buffer for one camera source and exposes it through the stream-session
 * interface. The constructor creates a TCPBufferProxy, opens a buffer from the given session
 * handle, sets the native log level from CLLog, and registers a listener with the shared
 * CLMessageManager. The listener stores a start-playing time from matching camera messages, and
 * getCameraTime returns it. Audio-buffer and SD-card timeline calls pass the stored handle and
 * peer id to the proxy, while most other operations return fixed values. uninit removes the
 * listener and releases the native handle, on the session buffer's queue when one has been set.
 */
package com.v3.clsdk.session;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.StreamSessionBuffer;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.CameraMessageInfo;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;

import java.util.Map;

public class P2PSession implements CLStreamSession {

    private static final String TAG = "P2PSession";

    /**
     * Set to null by innerUninit; isValid and the audio methods check it, so those calls do
     * nothing once the session is torn down.
     */
    private TCPBufferProxy mTcpBufferProxy;

    /**
     * The handle returned by AM_P2P_Buffer_Init becomes this session's handle, and a zero result
     * leaves isValid false. The listener registered here stays with the message manager singleton
     * until uninit runs.
     */
    public P2PSession(long sessionHandle, String srcId, String remotePeerId) {
        this.srcId = srcId;
        this.remotePeerId = remotePeerId;
        mTcpBufferProxy = new TCPBufferProxy();
        this.p2pBufferHandle = mTcpBufferProxy.AM_P2P_Buffer_Init(sessionHandle, 0);
        // Reduces CLLog's level to the two values the native layer gets here, for example 3
        // becomes 1 and 0 or any negative level becomes 0; setLogLevel uses the same mapping.
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(CLLog.getLogLevel() > 0 ? 1 : 0);
        final CLMessageManager messageManager = CLMessageManager.getInstance();
        messageManager.addMessageListener(cameraMessageListener);
        CLLog.d(TAG, "add cameraMessageListener");
    }

    /**
     * When this is left null, uninit runs the teardown directly on the calling thread instead of
     * posting it.
     */
    public void setSessionBuffer(StreamSessionBuffer sessionBuffer) { this.sessionBuffer = sessionBuffer; }


    @Override
    public long getCameraTime(){ return p2pStartPlayingTime; }

    /**
     * Only onCameraMessage acts; the online and offline callbacks are empty.
     */
    private OnCameraMessageListener cameraMessageListener = new OnCameraMessageListener() {
        @Override
        public void onCameraOnline(String srcId, String cameraPeerId, Object loginInfo) {
        }

        @Override
        public void onCameraOffline(String srcId, String identifier, Object tag) {
        }

        @Override
        public void onCameraMessage(MessageType cameraMessageType, Object message, Map<String, String> contexts) {
            if (cameraMessageType == MessageType.CameraMessage && CameraMessageInfo.class.isInstance(message)) {
                final CameraMessageInfo cameraMsg = (CameraMessageInfo) message;
                // The ids are compared ignoring case, so "CAM01" matches "cam01". Messages for
                // other sources are logged and dropped.
                if (!getSrcId().equalsIgnoreCase(cameraMsg.getSrcId())) {
                    CLLog.d(TAG, String.format("SrcId:%s, doesn't match %s)", getSrcId(), cameraMsg.getSrcId()));
                    return;
                }

                // Message type 1819 carries the camera's p2p start playing time
                if (cameraMsg.getType() == 1819) {
                    try {
                        // The value goes through String.valueOf and then parseLong, so an Integer
                        // 1700 becomes the string "1700" and then 1700L.
                        p2pStartPlayingTime = Long.parseLong(String.valueOf(cameraMsg.getValue()));
                        CLLog.d(TAG, String.format("Receive camera p2p start time: [%s]", cameraMsg.getValue()));
                    } catch (NumberFormatException e) {
                        CLLog.d(TAG, String.format("Can not parse p2p start time: msg=[%s]", e.getMessage()));
                    }
                }
            }
        }
    };

    private long p2pBufferHandle;
    private String srcId;
    private String remotePeerId;
    /**
     * -1 means no start time has been received yet.
     */
    private long p2pStartPlayingTime = -1;
    private StreamSessionBuffer sessionBuffer = null;

    @Override
    public String getSrcId() {
        return srcId;
    }

    @Override
    public long getHandle() {
        return p2pBufferHandle;
    }

    @Override
    public String getFullPeerId() {
        return remotePeerId;
    }

    @Override
    public boolean isViaNewP2P() {
        // This session reports itself as the old P2P channel, and innerUninit logs its channel as
        // "OldP2P".
        return false;
    }

    @Override
    public boolean isViaOldP2P() {
        return true;
    }

    @Override
    public boolean isValid() {
        // Both parts become false or zero after innerUninit, so a session that has been torn down
        // is invalid.
        return (mTcpBufferProxy != null && p2pBufferHandle != 0);
    }

    @Override
    public void updateRelayIPAndPort(String relayIP, int relayPort) {
        // Only logs. The relay address is not stored or used by this session type.
        CLLog.d(TAG, String.format("updateRelayIPAndPort of P2PSession %s, should be a mistake call", getSrcId()));
    }

    @Override
    public void updateApModeParam(String ip, int port, String ssid, String token,String connectPeer) {
        CLLog.d(TAG, String.format("updateApModeParam of P2PSession %s, should be a mistake call", getSrcId()));
    }

    @Override
    public void startLiveStream(int buffSize, long tcpSessionHandle, String cameraId, String remotePeerId) {
    }

    @Override
    public void startLiveStream(int buffSize, long tcpSessionHandle, String cameraId, String remotePeerId, int streamType) {
    }

    @Override
    public void stopLiveStream() {
    }

    @Override
    public void uninit(){
        // With a session buffer the teardown is queued, so uninit returns before the native buffer
        // has been released.
        if ( this.sessionBuffer != null)
            this.sessionBuffer.post(new Runnable() {
                @Override
                public void run() {
                    innerUninit();
                }
            });
        else {
            CLLog.d(TAG, "Uninit streamBuffer is null");
            innerUninit();
        }
    }

    /**
     * The listener is removed before the validity check, even when init failed. The handle is set
     * to 0 and the proxy to null, so a second call skips the native uninit and returns -1.
     * Otherwise it returns the native result.
     */
    private int innerUninit() {
        final CLMessageManager messageManager = CLMessageManager.getInstance();
        messageManager.removeMessageListener(cameraMessageListener);
        CLLog.d(TAG, String.format("Uninit start srcId=[%s], channel=[%s], handle=[%s], session=[%s]",
                srcId, "OldP2P", p2pBufferHandle, this));
        int ret = -1;
        if (isValid()) {
            // The handle is copied and the field is set to zero before the native call, so other
            // methods see the session as invalid while the release is in progress.
            final long oldP2PBufferHandle = p2pBufferHandle;
            this.p2pBufferHandle = 0;
            ret = mTcpBufferProxy.AM_P2P_Buffer_Uninit(oldP2PBufferHandle);
            mTcpBufferProxy = null;
        }
        CLLog.d(TAG, String.format("Uninit end, ret=[%s], srcId=[%s], channel=[%s],  session=[%s]",
                ret, srcId, "OldP2P", this));
        return ret;
    }

    @Override
    public void addAudioBuf(long audioStatusBuffer) {
        // Only the proxy is checked. The remote peer id is passed with the handle so the native
        // buffer can tie the audio buffer to that peer.
        if (mTcpBufferProxy != null) {
            mTcpBufferProxy.AM_P2P_Buffer_Add_AudioBuffer(p2pBufferHandle, audioStatusBuffer, getFullPeerId());
        }
    }

    @Override
    public void removeAudioBuf() {
        if (mTcpBufferProxy != null) {
            mTcpBufferProxy.AM_P2P_Buffer_Remove_AudioBuffer(p2pBufferHandle);
        }
    }

    @Override
    public String getServerHost() {
        return null;
    }

    @Override
    public int getServerPort() {
        return 0;
    }

    @Override
    public int getSDCardInfo(SDCardInfo.SDCardUsage sdCardUsage, String deviceId) {
        // This overload returns -1, while the (srcId, usage) overload below returns 0 without any
        // native call.
        return -1;
    }

    @Override
    public int setSDCardRecordMode(String srcId, int recordMode) {
        return 0;
    }

    @Override
    public int setSDCardRecordDuration(String srcId, int recordDuration) {
        return 0;
    }

    @Override
    public int setPirSensitivity(String srcId, int pirSensitivity) {
        return 0;
    }

    @Override
    public int setMotionSensitivity(String srcId, int motionSensitivity) {
        return 0;
    }

    @Override
    public int formatSDCard(String srcId) {
        return 0;
    }

    public int setPtzPosition(String peerId, CLXPTZType clxptzType, int position, int[] motionParams) {
        return 0;
    }

    public int[] getPtzPosition(String peerId) {
        return new int[0];
    }

    @Override
    public int setPirStatus(String srcId, int status) {
        return 0;
    }



    public int stopSDCardSectionQuery() {
        return 0;
    }

    @Override
    public int getSDCardInfo(String srcId, SDCardInfo.SDCardUsage sdCardUsage) {
        return 0;
    }

    @Override
    public int getSDCardTimelineEventList(TimelineDef.InTimeLineParam inParam, TimelineDef.OutTimeLineParam outParam, String timeLineID) {
        // Returns -1 without calling the proxy when the session is invalid, and otherwise returns
        // the proxy's result for this handle and peer id.
        if (!isValid())
            return -1;
        return mTcpBufferProxy.AM_Tcp_Buffer_Get_Timeline_Event_List(p2pBufferHandle, this.getFullPeerId(),
                true, inParam, outParam, timeLineID);
    }

    @Override
    public int getSDCardTimeLineSectionList(TimelineDef.InTimeLineParam ptPTZParam, TimelineDef.OutTimeLineParam pstScheduleStatus, String context) {
        // Follows the same guard-then-forward pattern as the event-list query, using the
        // section-list native call.
        CLLog.d(TAG, "getTimeLineSectionList via p2p");
        if (!isValid())
            return -1;
        return mTcpBufferProxy.AM_Tcp_Buffer_Get_Timeline_Section_List(p2pBufferHandle, this.getFullPeerId(),
                true, ptPTZParam, pstScheduleStatus, context);
    }

    @Override
    public byte[] getThumbnail(int thumbnailWidth, int thumbnailHeight, String sdcardFileName) {
        return new byte[0];
    }

    @Override
    public void releaseThumbnail(byte[] jpgBuffer) {

    }

    @Override
    public int setImageRotate(String srcId, int imageRotate) {
        return 0;
    }

    @Override
    public int switchLed(String srcId, int iLedCtrl) {
        return 0;
    }

    @Override
    public int setAntiflickerFrequency(String srcId, int antiflickerFrequency) {
        return 0;
    }

    /**
     * This overload returns -1, while the CLXMsgParam overload returns 0. Neither one sends
     * anything.
     */
    public int sendMessage(String destId, String strXml, int uiTimeOut, boolean returnFlag, int waitCallback) {
        return -1;
    }

    @Override
    public void preSetupP2PChannel(String peerId) {
        CLLog.i(TAG, "preSetupP2PChannel via p2pSession, it may be a mistake call");
    }

    @Override
    public String getSDKVersion() {
        // A static proxy call, so the result does not depend on this session's handle or on
        // whether it is still valid.
        String version = TCPBufferProxy.AM_Tcp_Buffer_Get_Version();
        return version;
    }

    @Override
    public int sendMessage(CLXMsgParam clxMsgParam, IXmppRequest xmppRequest) {
        return 0;
    }

    @Override
    public IXmppResponse sendMessageTo(String s, int i, int i1, Object o) {
        return null;
    }

    @Override
    public void startFaceRegister(int step) {
        CLLog.i(TAG, String.format("start face register via p2p, step=[%s], it may be an api usage error", step));
    }

    @Override
    public void setLogLevel(int logLevel) {
        // The level is set through a static proxy call, so it is not tied to this session's
        // handle. For example, 2 becomes 1 and 0 stays 0.
        int tcpLogLevel = logLevel > 0 ? 1 : 0;
        TCPBufferProxy.AM_Tcp_Buffer_Set_Loglevel(tcpLogLevel);
    }

    @Override
    public void setStreamCallbackEnabled(boolean enable) {
    }

    @Override
    public int getSessionFeature() {
        // A fixed feature value that is the same for every P2PSession.
        return 2;
    }

    @Override
    public void connect(String host, String port, String user, String password, String enterprise,
                        String tag){

    }

    @Override
    public void disconnect() {

    }

    @Override
    public String getDeviceLiveCount(String deviceId) {
        return null;
    }
}
