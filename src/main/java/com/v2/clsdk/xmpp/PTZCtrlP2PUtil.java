/*
 * Sends one PTZ control request over a short-lived peer session. It opens a session to srcId,
 * wraps the request's JSON in a PTZCtrlMessage with code 53760, sends it with a timeout argument
 * of 30000, and destroys the session in the finally block.
 */
package com.v2.clsdk.xmpp;

import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.p2p.PeerMessage;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.session.CLSessionRouter;
import com.v3.clsdk.session.LogonSessionProxy;

import java.io.UnsupportedEncodingException;

@Deprecated
public class PTZCtrlP2PUtil {

    private static final String TAG = "PTZCtrlP2PTask";

    public static boolean sendPTZViaP2PSession(String srcId, IXmppRequest message) {
        CLLog.i(TAG, "sendPTZViaP2PSession start, srcId=" + srcId);
        long session = LogonSessionProxy.getInstance().createSession(srcId);
        CLLog.i(TAG, "sendPTZViaP2PSession session = " + session);
        boolean isSendPTZSuccess = false;
        PeerMessage.PTZCtrlMessage ptzCtrlMessage
                = new PeerMessage.PTZCtrlMessage(53760, message.toJsonString());
        try {
            byte[] bytes = ptzCtrlMessage.getBytes();
            // A session value of 0 skips the send and leaves the result false; the finally block
            // still calls destroySession.
            if (session != 0) {
                isSendPTZSuccess = CLSessionRouter.getInstance().getLogonSession().sendData(session, bytes, 30000, false);
                CLLog.i(TAG, "sendPTZViaP2PSession ret: " + isSendPTZSuccess);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            LogonSessionProxy.getInstance().destroySession(session);
        }
        return isSendPTZSuccess;
    }
}
