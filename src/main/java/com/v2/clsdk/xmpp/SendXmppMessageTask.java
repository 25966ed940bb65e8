/*
 * Sends one request to a camera over a channel chosen from the camera's state, then waits for the
 * matching reply. start() resolves srcId, registers the shared listener, and sends through one of:
 * old P2P, the camera's own send, websocket, logon, or both websocket and logon for a newly
 * created camera. It then blocks on the request object's monitor until handleCameraMessage stores
 * a matching response and calls notifyAll, or until the request timeout passes. The response field
 * is shared between the calling thread and the listener thread. A PTZ request also reports an
 * event carrying the status code and end time.
 */
package com.v2.clsdk.xmpp;

import android.text.TextUtils;

import com.v2.clsdk.CLXDeviceSession;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.model.CLGPPTZMessage;
import com.v2.clsdk.model.CameraInfo;
import com.v2.clsdk.utils.CameraFeatureUtils;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.DownloadProgressInfo;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.model.XmppResponse;
import com.v3.clsdk.model.XmppUpdateResponse;
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.CLSessionRouter;

import java.util.Map;

@Deprecated
public class SendXmppMessageTask {
    private static final String TAG = "SENDXMPPMESSAGETASK";
    private CameraInfo mCameraInfo;
    private IXmppRequest request;
    /**
     * Written by the listener thread under the request lock and read by start() after the wait; it
     * stays null until a reply arrives or start() fills in a fallback.
     */
    private IXmppResponse response;
    /**
     * Optional; when null, the command sessions get a parameter built from srcId alone.
     */
    private CLXMsgParam msgParam;

    public SendXmppMessageTask(CameraInfo cameraInfo, IXmppRequest request) {
        this.mCameraInfo = cameraInfo;
        this.request = request;
    }

    public SendXmppMessageTask(CameraInfo cameraInfo, CLXMsgParam msgParam, IXmppRequest request) {
        this.mCameraInfo = cameraInfo;
        this.msgParam = msgParam;
        this.request = request;
    }

    /**
     * Relay source id when non-empty, otherwise the camera's source id. It is set in start()
     * before the listener is registered, because download-progress matching compares against it.
     */
    private String srcId;

    /**
     * Returns the camera's reply, a built response on send failure or timeout, or a fixed error
     * response when the camera or request is null. The calling thread blocks for up to
     * request.getTimeout() milliseconds.
     */
    public IXmppResponse start() {
        IXmppResponse result;

        if (null != mCameraInfo && null != request) {
            //如果下设备端的srcId 为空，则使用Mac地址
            srcId = !TextUtils.isEmpty(mCameraInfo.getRelaySrcId()) ? mCameraInfo.getRelaySrcId() : mCameraInfo.getSrcId();

            //获取控制云台权限开关状态
            final boolean isPtzRequest = CameraFeatureUtils.isPtzRequest(request.getSubrequest());
            final boolean isApMode = mCameraInfo.isApMode();
            // True for subrequests routed through the stream session; together with the PTZ and
            // AP-mode flags it decides whether the stream-session branch is taken.
            final boolean isLiveCount = CameraFeatureUtils.viaStreamSession(request.getSubrequest());

            final boolean supportLiveCtrl = mCameraInfo.isSupportLiveCtrl();
            CLStreamSession streamSession = new CLXDeviceSession(mCameraInfo).getStreamSession(false, false, false);
            CLLog.d(TAG, String.format("Send xmpp message task start: srcId=[%s],isRelayOnline=[%s],isP2POnline=[%s],supportWebsocket:[%s],isPTZ:[%s],isAp:[%s]," +
                            "supportLiveCtrl:[%s],isLiveCount:[%s],streamSession:[%s]", srcId,
                    mCameraInfo.isRelayOnline(),
                    CLMessageManager.getInstance().isCameraOnline(srcId),
                    mCameraInfo.isSupportWebsocket(),
                    isPtzRequest,
                    isApMode,
                    supportLiveCtrl,
                    isLiveCount,
                    streamSession));

            //生成设备fullId
            String fullPeerId = CLMessageManager.getInstance().getFullPeerId(srcId);

            //获取发送的消息内容
            String msg = request.toJsonString();

            //注册监听器
            CLMessageManager.getInstance().addMessageListener(listener);

            CLLog.d(TAG, String.format("Camera is created just now: [%s], createTime=[%s], srcId=[%s], msg=[%s]",
                    mCameraInfo.isCreatedJustNow(), mCameraInfo.getCreateTime(), srcId, msg));

            // The event is filled with srcId and the status code below, but it is only submitted
            // for PTZ requests.
            CLGPPTZMessage eventMsg = (CLGPPTZMessage) CLGPManager.getInstance().newEventMsg("70025");
            int statusCode;
            // used when no message param was given to the constructor
            CLXMsgParam defaultParam = new CLXMsgParam(srcId);
            // The stream-session path needs a session plus one of these: a PTZ request on a camera
            // with live control, AP mode, or a stream-routed subrequest. For example, a PTZ
            // request on a camera without live control falls through to the later branches.
            if (null != streamSession && ((isPtzRequest && supportLiveCtrl) || isApMode || isLiveCount)) {
                if (streamSession.isViaOldP2P()) {
                    // The old P2P send returns a boolean, mapped to 0 or -1 so every branch
                    // follows the same rule that 0 means sent.
                    statusCode = PTZCtrlP2PUtil.sendPTZViaP2PSession(srcId, request) ? 0 : -1;
                    CLLog.d(TAG, String.format("Send xmpp message via oldP2P result = [%s], srcId=[%s]", statusCode, srcId));
                } else {
                    //使用新p2p或relay方式
                    statusCode = mCameraInfo.sendMessage(request);
                    if (streamSession.isViaNewP2P()) {
                        CLLog.d(TAG, String.format("Send xmpp message via newP2P result = [%s], srcId=[%s]", statusCode, srcId));
                    } else {
                        CLLog.d(TAG, String.format("Send xmpp message via relay result = [%s], srcId=[%s]", statusCode, srcId));
                    }
                }
            } else if (mCameraInfo.isCreatedJustNow()) {
                //如果是刚开始创建，使用websocket和logon通道发送
                CLCmdSession cmdSession = CLSessionRouter.getInstance().getWebsocketSession();
                // A newly created camera is tried on websocket first and then also on logon.
                statusCode = cmdSession.sendMessage(null != this.msgParam ? this.msgParam : defaultParam, request);
                CLLog.d(TAG, String.format("Send xmpp message via WebSocket result = [%s], srcId=[%s], camera is created just now", statusCode, srcId));

                cmdSession = CLSessionRouter.getInstance().getLogonSession();
                int logonStatusCode = cmdSession.sendMessage(null != this.msgParam ? this.msgParam : defaultParam, request);
                // The websocket result is kept when it is 0, otherwise the logon result is used.
                // For example, websocket -1 with logon 0 gives 0, so the send counts as done if
                // either channel accepted it.
                if (statusCode != 0) {
                    statusCode = logonStatusCode;
                }
                CLLog.d(TAG, String.format("Send xmpp message via Logon result = [%s], fullPeerId=[%s], camera is created just now", logonStatusCode, fullPeerId));
            } else if (mCameraInfo.isSupportWebsocket()) {
                CLCmdSession cmdSession = CLSessionRouter.getInstance().getWebsocketSession();
                statusCode = cmdSession.sendMessage(null != this.msgParam ? this.msgParam : defaultParam, request);
                CLLog.d(TAG, String.format("Send xmpp message via Websocket, result = [%s], supportWebsocket:[%s], srcId=[%s]", statusCode, mCameraInfo.isSupportWebsocket(), srcId));
            } else {
                CLCmdSession cmdSession = CLSessionRouter.getInstance().getLogonSession();
                statusCode = cmdSession.sendMessage(null != this.msgParam ? this.msgParam : defaultParam, request);
                CLLog.d(TAG, String.format("Send xmpp message via Logon, result = [%s], supportWebsocket:[%s], srcId=[%s]", statusCode, mCameraInfo.isSupportWebsocket(), srcId));
            }

            eventMsg.setMac(srcId);
            eventMsg.setStatusCode(statusCode);

            // Only a successful send waits for a reply; a non-zero status becomes the response
            // code straight away.
            if (statusCode == 0) {
                long timeout = request.getTimeout();
                if (timeout > 0) {
                    try {
                        // The check and the wait hold the same lock the listener takes. A reply
                        // stored between sending and this point skips the wait, and a reply stored
                        // later wakes it through notifyAll.
                        synchronized (request) {
                            if (null == response) {
                                CLLog.d(TAG, String.format("start to wait timeout=[%s]", timeout));
                                request.wait(timeout);
                            } else {
                                CLLog.d(TAG, "skip waiting, because response is not null");
                            }
                        }
                    } catch (Exception e) {
                        CLLog.info(TAG, e, "IXmppResponse start() error");
                    } finally {
                        if (null == response) {
                            // No reply arrived before the timeout, or the wait threw; a fixed
                            // error code is returned along with the sent message.
                            response = new XmppResponse(-1879048194, msg);
                        }
                        eventMsg.setEndTime(System.currentTimeMillis());
                    }
                } else {
                    // A zero or negative timeout means no reply is awaited, so success is reported
                    // right after sending.
                    response = new XmppResponse(0, msg);
                    eventMsg.setEndTime(System.currentTimeMillis());
                }
            } else {
                response = new XmppResponse(statusCode, msg);
                eventMsg.setEndTime(System.currentTimeMillis());
            }
            // Unregistered here so the shared listener stops receiving messages once this task is
            // finished.
            CLMessageManager.getInstance().removeMessageListener(listener);
            result = response;
            if (isPtzRequest) {
                CLGPManager.getInstance().onEvent("70025", eventMsg, "");
            }
            // Every branch above has assigned response by this point, so these reads have a value.
            int responseValue = response.getResponse();
            int requestValue = response.getResponseRequest();
            int subValue = response.getResponseSubrequest();
            CLLog.d(TAG, String.format("Send xmpp message task end, result: response=[%s], request=[%s], subrequest=[%s]", responseValue, requestValue, subValue));
        } else {
            // Nothing is sent and no listener is registered in this case.
            result = new XmppResponse(4097, "CameraInfo or request is null");
        }
        return result;
    }

    /**
     * Only message callbacks matter to this task; online and offline notices are ignored.
     */
    final OnCameraMessageListener listener = new OnCameraMessageListener() {
        @Override
        public void onCameraMessage(MessageType type, Object msg, Map<String, String> exParam) {
            handleCameraMessage(type, msg);
        }

        @Override
        public void onCameraOnline(String srcId, String peerId, Object msg) {
        }

        @Override
        public void onCameraOffline(String srcId, String peerId, Object msg) {
        }
    };

    /**
     * Setting and updating replies match when they carry the same session and their response
     * request equals the request's request value. Download progress matches on srcId alone,
     * ignoring case, and yields a success response. Any match stores the response and wakes
     * start().
     */
    private void handleCameraMessage(OnCameraMessageListener.MessageType type, Object msg) {
        if (type == OnCameraMessageListener.MessageType.Setting && null != msg && msg instanceof IXmppResponse) {
            IXmppResponse xmppResponse = (IXmppResponse) msg;
            if (this.request.getSession() == xmppResponse.getSession() && this.request.getRequest() == xmppResponse.getResponseRequest()) {
                synchronized (request) {
                    response = xmppResponse;
                    request.notifyAll();
                }
            }
        } else if (type == OnCameraMessageListener.MessageType.UpdatingCamera) {
            if (XmppUpdateResponse.class.isInstance(msg)) {
                XmppUpdateResponse updateResponse = (XmppUpdateResponse) msg;
                if (this.request.getSession() == updateResponse.getSession() && this.request.getRequest() == updateResponse.getResponseRequest()) {
                    synchronized (request) {
                        response = updateResponse;
                        request.notifyAll();
                    }
                }
            }
        } else if (type == OnCameraMessageListener.MessageType.DownloadProgress) {
            if (DownloadProgressInfo.class.isInstance(msg)) {
                DownloadProgressInfo info = (DownloadProgressInfo) msg;
                if (srcId.equalsIgnoreCase(info.getSrcId())) {
                    synchronized (request) {
                        response = new XmppResponse(0, request.toJsonString());
                        request.notifyAll();
                    }
                }
            }
        }
    }

}
