/*
 * Receives callbacks from the P2P wrapper library and routes them into the SDK's message layer.
 * Each incoming session is handed to a ProcessRemoteConnectTask on its own thread, and text
 * messages go to MessageProcessor. Presence events become online or offline notifications through
 * CLMessageManager, split between LAN cameras and cloud resources that are either the user's own
 * or shared by friends. Local event 1 reaches listeners as a P2P error, while several hooks only
 * log or do nothing.
 */
package com.v2.clsdk.p2p;

import android.text.TextUtils;

import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.arcsoft.p2p.TransSessionEvent;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.xmpp.MessageProcessor;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.LogonSessionProxy;

import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class P2PCallback implements P2PWrapperCallback {
    private static final String TAG = "P2PCALLBACK";

    @Override
    public void CBHandleConnectionEvent(P2PWrapper p2pWrapper, String peerId, int event) {
    }

    @Override
    public void CBHandleRemoteConnect(P2PWrapper p2pWrapper, long session) {
        try {
            String fullPeerId = p2pWrapper.GetPeerId(session);
            // The task takes the last 18 characters of the peer ID as the camera ID. Shorter IDs
            // are logged and dropped, because the substring call there would throw on them.
            if (fullPeerId != null && fullPeerId.length() >= 18) {
                CLLog.d(TAG, "ProcessRemoteConnectTask: fullPeerId=" + fullPeerId);
                // Each read from the session can block for up to 30 s, so the work runs on its own
                // thread instead of the callback's.
                new ProcessRemoteConnectTask(fullPeerId, session).start();
            } else {
                CLLog.d(TAG, "CBHandleRemoteConnect: fullPeerId=" + fullPeerId);
            }
        } catch (Exception e) {
            CLLog.info(TAG, e, "CBHandleRemoteConnect occur unexpected error");
        }
    }

    @Override
    public TransSessionEvent CBHandleFileEvent(P2PWrapper p2pWrapper, long session,
                                               String filePath, long fileSize, int blockSize, String peerId,
                                               boolean sessionTypeFlag) {
        return null;
    }

    @Override
    public void CBHandleRemoteData(P2PWrapper p2pWrapper, long session, int size) {
        CLLog.d(TAG, String.format("CBHandleRemoteData: %s, %s", session, size));

    }

    @Override
    public void CBHandleMessageEvent(P2PWrapper p2pWrapper, String peerId, String msg,
                                     boolean retCodeFlag, int retCode) {
        CLLog.d(TAG, String.format("CBHandleMessageEvent: %s, %s", peerId, msg));
        // Null or empty messages are dropped. The third argument names the source for
        // MessageProcessor.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        MessageProcessor.processCommonMessage(msg, peerId, "CBHandleMessageEvent");
    }

    @Override
    public void CBHandleLocalEvent(P2PWrapper p2pWrapper, int localEvent, long session) {
        CLLog.d(TAG, String.format("CBHandleLocalEvent: code is %s", localEvent));
        // Only local event 1 is forwarded, as a P2PError message carrying the code; every other
        // code is just logged.
        if (localEvent == 1) {
            processP2pError(localEvent);
        }
    }

    @Override
    public void CBHandleUserEvent(P2PWrapper p2pWrapper, String peerId, int nEvent) {
        CLLog.d(TAG, String.format("CBHandleUserEvent, full=[%s], status=[%s]", peerId, nEvent));
        // IDs with the CAMLS_ prefix are LAN presence. Other IDs must pass the session's
        // full-resource-ID check, and any that fail are ignored.
        if (peerId.startsWith("CAMLS_")) {
            CLLog.d(TAG, String.format("CBHandleUserEventFirstPart, full=[%s], status=[%s]", peerId, nEvent));
            CBHandleUserEventFirstPart(p2pWrapper, peerId, nEvent);
        } else if (LogonSessionProxy.getInstance().isValidFullResourceId(peerId)) {
            CLLog.d(TAG, String.format("CBHandleUserEventSecondPart, full=[%s], status=[%s]", peerId, nEvent));
            CBHandleUserEventSecondPart(p2pWrapper, peerId, nEvent);
        }
    }

    private void CBHandleUserEventFirstPart(P2PWrapper p2pWrapper, String peerId, int nEvent) {
        List<String> localCameraList = CLMessageManager.getInstance().getInLanCameraList();
        List<OnCameraMessageListener> listener = CLMessageManager.getInstance().getMessageListener();

        // 0x11 marks the LAN camera online and 0x10 marks it offline; other event codes trigger no
        // notification.
        if (nEvent == 0x11) {
            CLMessageManager.getInstance().
                    notifyLanCameraOnlineStatus(peerId, true, localCameraList, listener);
        } else if (nEvent == 0x10) {
            CLMessageManager.getInstance().
                    notifyLanCameraOnlineStatus(peerId, false, localCameraList, listener);
        }
    }

    private void CBHandleUserEventSecondPart(P2PWrapper p2pWrapper, String peerId, int nEvent) {
        boolean isFriend = LogonSessionProxy.getInstance().isFriendFullResouceId(peerId);
        String cameraId = LogonSessionProxy.getInstance().parseResourceId(peerId);

        List<OnCameraMessageListener> listener;
        ConcurrentMap<String, String> onlineCameraMap;
        // Friend-shared cameras are tracked in a separate online map and notified through the
        // friend listener list rather than the user's own.
        if (isFriend) {
            onlineCameraMap = CLMessageManager.getInstance().getFriendOnlineCameraMap();
            listener = CLMessageManager.getInstance().getFriendMessageListeners();
        } else {
            onlineCameraMap = CLMessageManager.getInstance().getOnlineCameraMap();
            listener = CLMessageManager.getInstance().getMessageListener();
        }
        CLLog.d(TAG, String.format("CBHandleUserEventSecondPart, isFriendEvent=[%b], resourceId=[%s], status=[%s]", isFriend, cameraId, nEvent));

        // Event 1 means online; any other value is passed on as offline.
        CLMessageManager.getInstance().notifyCameraOnlineStatus(cameraId, peerId, null,
                (nEvent == 1), onlineCameraMap, listener);
    }

    @Override
    public void CBHandleFriendEvent(P2PWrapper p2pWrapper, String full, int event, String data) {

    }

    @Override
    public void CBHandleMUCEvent(P2PWrapper p2pWrapper, String roomId, String peerId, String data, int mucEvent) {

    }

    private void processP2pError(int code) {
        CLLog.d(TAG, "processP2pError code: " + code);
        CLMessageManager.getInstance().
                notifyCameraMessage(OnCameraMessageListener.MessageType.P2PError,
                        code, null);
    }
}
