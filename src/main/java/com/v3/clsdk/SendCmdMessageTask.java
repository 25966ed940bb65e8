/*
 * Sends one request to a device and blocks the calling thread until a matching reply arrives
 * through CLMessageManager or the request's timeout elapses. start registers an inner listener,
 * sends through ISendCmdCallback, then waits on the request object's monitor. handleCameraMessage
 * runs on the main thread, stores the reply and calls notifyAll on that monitor. The outcome is
 * logged as a "71000" event and the listener is removed before the response is returned. Calling
 * start on the main thread would hold the reply back until the wait times out.
 */
package com.v3.clsdk;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.ProtoLogManager;
import com.v2.clsdk.model.CLGPSessionCmdMessage;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.DownloadProgressInfo;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.model.XmppResponse;
import com.v3.clsdk.model.XmppSettingsResponse;
import com.v3.clsdk.model.XmppUpdateResponse;
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.TcpBufferSession;

import java.util.Map;

/**
 * SendCmdMessageTask class
 */

public class SendCmdMessageTask {
	
	private static final String TAG = "SendCmdMessageTask";
	private CLXMsgParam param;
	private ISendCmdCallback mCallback;
	/**
	 * Set under the request's monitor by handleCameraMessage; a non-null value before waiting
	 * means the reply has already arrived.
	 */
	private IXmppResponse response;
	private int sessionType;
	private IXmppRequest request;
	private CLStreamSession streamSession;
	private CLCmdSession cmdSession;
	final OnCameraMessageListener listener = new OnCameraMessageListener() { // manage xmpp device setting response

		@Override
		public void onCameraOnline(String srcId, String peerId, Object extraData) {

		}

		@Override
		public void onCameraOffline(String srcId, String peerId, Object extraData) {

		}

		@Override
		public void onCameraMessage(OnCameraMessageListener.MessageType messageType, Object object, Map<String, String> xParams) {
			handleCameraMessage(messageType, object);
		}
	};

	/**
	 * SendCmdMessageTask - construct function
	 */
	public SendCmdMessageTask(CLXMsgParam param, int sessionType, TcpBufferSession session, ISendCmdCallback cb, IXmppRequest request) {
		this.param = param;
		this.mCallback = cb;
		this.sessionType = sessionType;
		this.request = request;
		this.streamSession = session;
	}


	
	public IXmppResponse start() {
	
		// Returns 4097 without registering the listener or logging an event.
		if (TextUtils.isEmpty(param.getDeviceId()) || null == request) {
			return new XmppResponse(4097, "device id or request is null");
		}
		String req = request.toJsonString();
		CLGPSessionCmdMessage event = (CLGPSessionCmdMessage) CLGPManager.getInstance()
				.newEventMsg("71000");
		event.setClackTime(System.currentTimeMillis());
		// Registered before sending so that a reply arriving quickly is not missed.
		CLMessageManager.getInstance().addMessageListener(listener);
		// Stays -1 when there is no ISendCmdCallback, so the result becomes XmppResponse(-1, req).
		int sendresult = -1;
		// send xmppRequest command
		if (mCallback != null) {
			sendresult = mCallback.sendMsg(param.getDeviceId(), request);
		}
		if (sendresult == 0) {
			long timeout = request.getTimeout();
			if (timeout > 0) {
				// wait device response
				try {
					synchronized (request) {
						CLLog.d(TAG, String.format("start to wait timeout=[%s]", timeout));
						// Checked under the lock so that a reply stored between sending and this
						// point does not leave the thread waiting the full timeout.
						if (response == null) {
							request.wait(timeout);
						}
					}
				} catch (Exception e) {
					CLLog.info(TAG, e, "IXmppResponse start() error");
				} finally {
					// if response is null, it is timeout
					if (response == null) {
						// A timeout or an interrupt leaves response null and produces this fixed
						// error code with the request JSON.
						response = new XmppResponse(-1879048194, req);
					}
				}
			} else {
				// A non-positive timeout means no wait: success is reported as soon as the send
				// returned 0.
				response = new XmppResponse(0, req);
			}
		} else {
			response = new XmppResponse(sendresult, req);
		}

		// log
		if (response instanceof XmppSettingsResponse) {
			event.setRes(response.toString());
		} else {
			event.setRes(response.toString());
		}
		event.setCmd(request.getRequest());
		event.setSubcmd(request.getSubrequest());
		event.setEndTime(System.currentTimeMillis());
		event.setDid(param.getDeviceId());
		event.setStatusCode(response.getResponse());
		// Type is 4 for a stream session over new P2P and 3 for other stream sessions; without a
		// stream session it is 2 when sessionType is 2, otherwise 0.
		if (streamSession != null) {
			event.setType(streamSession.isViaNewP2P() ? 4 : 3);
		} else {
			if (sessionType == 2) {
				event.setType(2);
			} else {
				event.setType(0);
			}
		}
		CLGPManager.getInstance().onEvent("71000", event, ProtoLogManager.generateRequestId());

		// Removing the listener here stops later replies from replacing this task's response.
		CLMessageManager.getInstance().removeMessageListener(listener);

		CLLog.d(TAG, String.format("Send xmpp message task end, result: response=[%s], request=[%s], subrequest=[%s]",
				response.getResponse(), response.getResponseRequest(), response.getResponseSubrequest()));

		return response;

	}
	

	
	
	public interface ISendCmdCallback {
		public int sendMsg(String deviceId, IXmppRequest request);
	}

	/**
	 * handleCameraMessage
	 */
	private void handleCameraMessage(OnCameraMessageListener.MessageType messageType, Object object) {
		// Setting and UpdatingCamera replies must carry the same session and request code as the
		// request, compared with ==. A DownloadProgress event whose srcId equals the device id,
		// ignoring case, also ends the wait.
		if (messageType == OnCameraMessageListener.MessageType.Setting
				&& object != null && object instanceof IXmppResponse) {
			// MessageType_Setting
			IXmppResponse r = (IXmppResponse) object;
			if (request.getSession() == r.getSession() && request.getRequest() == r.getResponseRequest()) {
				// receive response
				synchronized (request) {
					response = r;
					request.notifyAll(); // notify to send this xmpp result
				}
			}
		} else if (messageType == OnCameraMessageListener.MessageType.UpdatingCamera && (XmppUpdateResponse.class.isInstance(object))) {
			// UpdatingCamera
			XmppUpdateResponse r = (XmppUpdateResponse) object;
			if (request.getSession() == r.getSession() && request.getRequest() == r.getResponseRequest()) {
				synchronized (request) {
					response = r;
					request.notifyAll(); // notify to send this xmpp result

				}
			}
		} else if (messageType == OnCameraMessageListener.MessageType.DownloadProgress && DownloadProgressInfo.class.isInstance(object)) {
			// download progress
			DownloadProgressInfo info = ((DownloadProgressInfo) object);
			if (param.getDeviceId().equalsIgnoreCase(info.getSrcId())) {
				synchronized (request) {
					// Any progress report for the device counts as success; its content is not
					// inspected.
					response = new XmppResponse(0, request.toJsonString());
					request.notifyAll(); // notify to send this xmpp result
				}
			}
		} 
	}
}
