/*
 * Handles one inbound P2P session on a background thread. It reads a 4-byte command code, reads
 * whatever payload that code needs, and reports the result to CLMessageManager as a CameraMessage
 * tagged with the sender's camera ID. Command 53761 instead carries a length-prefixed text message
 * that goes to MessageProcessor. Each read waits up to 30 seconds. A missing or short command
 * header, or any exception, ends the task without a notification.
 */
package com.v2.clsdk.p2p;

import com.arcsoft.p2p.P2PWrapper;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.UtilException;
import com.v2.clsdk.utils.ByteUtils;
import com.v2.clsdk.xmpp.MessageProcessor;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.model.CameraMessageInfo;
import com.v3.clsdk.p2p.ConfigMessage;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.LogonSessionProxy;

class ProcessRemoteConnectTask {

    private String fullPeerId;
    private long session;
    /**
     * Last 18 characters of the full peer ID; P2PCallback only creates the task for IDs at least
     * that long.
     */
    private String srcId;
    private int command;
    /**
     * Decoded payload sent with the CameraMessage. It stays null for commands without a payload or
     * when the payload read fails.
     */
    private Object value;

    private static final String TAG = "ProcessRemoteConnectTask";
    public ProcessRemoteConnectTask(String peerId, long session) {
        this.fullPeerId = peerId;
        this.srcId = peerId.substring(peerId.length() - 18);
        this.session = session;
    }

    /**
     * Each task runs on a fresh thread, and one instance serves one session.
     */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dojob();
            }
        }, "ProcessRemoteConnectThread").start();
    }

    private void dojob() {

        CLLog.d(TAG, String.format("doInBackground, srcId=[%s]", srcId));
        P2PWrapper p2pWrapper = LogonSessionProxy.getInstance().getP2pWrapper();
        try {
            byte[] readBuffer = p2pWrapper.RecvData(session, 4, 30000);

            if (readBuffer == null) {
                CLLog.w(TAG, "can not recv data");
                return;
            } else if (readBuffer.length < 4) {
                CLLog.w(TAG, "received invalid length data: " + readBuffer.length);
                return;
            } else {
                command = (int) ByteUtils.fourBytesToLong(readBuffer);
                // 1813 carries a 4-byte stub status and 1819 an 8-byte camera timestamp. If either
                // payload read fails, the message is still sent with a null value.
                if (command == 1813) {
                    CLLog.d(TAG, "push stub status command");
                    byte readStubStatusBuffer[] = new byte[4];
                    int readStatusLen = 4;
                    boolean recvStatusRet = p2pWrapper.RecvDataWithBuf(session, readStubStatusBuffer,
                            readStatusLen, 30000);
                    if (recvStatusRet) {
                        ConfigMessage.PushStubStatus stubStatus = new ConfigMessage.PushStubStatus();
                        stubStatus.parse(readStubStatusBuffer);
                        value = stubStatus.getStatus();
                        CLLog.d(TAG, "Stub status: " + value);
                    }
                } else if (command == 1819) {
                    CLLog.d(TAG, "push camera time command");

                    byte readCameraTimeBuffer[] = new byte[8];
                    int timeout = 30000;
                    int readCameraTimeLen = 8;
                    boolean recvTimeRet = p2pWrapper.RecvDataWithBuf(session, readCameraTimeBuffer,
                            readCameraTimeLen, timeout);
                    if (recvTimeRet) {
                        ConfigMessage.PushCameraTime cameraTime = new ConfigMessage.PushCameraTime();
                        cameraTime.parse(readCameraTimeBuffer);
                        value = cameraTime.getTimestamp();
                        CLLog.d(TAG, "camera time: " + value);
                    }
                } else if (command == 2021) {
                    CLLog.d(TAG, "camera update status command");
                } else if (command == 53761) {
                    CLLog.d(TAG, "receive camera liveCtrl P2P command");
                    processPTZP2PLiveCtrl(p2pWrapper, session);
                    // Returns here so this command, handled by MessageProcessor, does not also
                    // produce a CameraMessage.
                    return;
                } else {
                    CLLog.w(TAG, "unknown command: " + command);
                }
            }
        } catch (Exception e) {
            // Any exception, including UtilException from the live-control path, ends the task
            // without notifying listeners.
            CLLog.info(TAG, e, "process remove connect error");
            return;
        }

        CLMessageManager.getInstance().
                notifyCameraMessage(OnCameraMessageListener.MessageType.CameraMessage,
                        new CameraMessageInfo(srcId, command, value), null);
    }

    /**
     * Reads a 4-byte length, then exactly that many bytes of text, which go to MessageProcessor
     * with the full peer ID. A size of zero or less skips the second read.
     */
    private void processPTZP2PLiveCtrl(P2PWrapper p2pWrapper, long session) throws UtilException {
        int imageSize = (int) ByteUtils.fourBytesToLong(p2pWrapper.RecvData(session, 4, 30000));
        if (imageSize > 0) {
            CLLog.d(TAG, String.format("receive msg size OK, srcId=%s, imageSize=%s", srcId, imageSize));

            byte[] imageBuffer = new byte[imageSize];
            boolean recvImageRet = p2pWrapper.RecvDataWithBuf(session, imageBuffer, imageSize, 30000);
            if (recvImageRet) {
                String msg = ByteUtils.byteArrayToString(imageBuffer, 0, imageSize);
                CLLog.d(TAG, "receive msg:" + msg);
                MessageProcessor.processCommonMessage(msg, fullPeerId, "ProcessRemoteConnectTask");
            } else {
                CLLog.d(TAG, "receive msg data failed");
            }

        } else {
            CLLog.d(TAG, "receive msg failed, srcId=" + srcId);
        }
    }

}
