/*
 * Turns incoming JSON message text from cameras and the server into typed notifications on the
 * CLMessageManager singleton. processCommonMessage is the main entry point. It first forwards the
 * raw text unchanged. It then parses the text and tests a fixed sequence of action strings,
 * numeric eventType codes and the server and msgCategory fields, and hands the object to the first
 * handler that matches; that handler reads its fields and calls a notify method.
 * processTCPBufferCommon unwraps a message relayed inside a TCP payload and feeds it to the same
 * entry point, and unmatched camera-category messages go on to ProcessXmppMessageTask. Every
 * method is static and the class holds only constants.
 */
package com.v2.clsdk.xmpp;

import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.model.CameraNotificationInfo;
import com.v3.clsdk.model.MessageDoorbellActive;
import com.v3.clsdk.model.MessageOnline;
import com.v3.clsdk.model.XmppSettingsRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageProcessor {

    public static final String TAG = "MessageProcessor";

    /**
     * Values of the message's "action" field, compared case-insensitively in processCommonMessage;
     * each one selects a single handler there.
     */
    private static final String ACTION_ONLINE = "online";
    private static final String ACTION_OFFLINE = "offline";
    private static final String ACTION_DOORBELL_ACTIVE = "doorbell_active";
    private static final String ACTION_DOORBELL_WAKEUP = "app_wakeup";
    private static final String ACTION_DOORBELL_PIR = "doorbell_pir";
    private static final String ACTION_SLEEP_ON = "sleepOn";
    private static final String ACTION_SLEEP_OFF = "sleepOff";
    private static final String ACTION_ADD = "insert";
    private static final String ACTION_ADD_ERROR = "insert_error";
    private static final String ACTION_DELETE = "delete";
    private static final String ACTION_CHPWD = "changePassword";
    private static final String ACTION_DVR_EXPIRED = "expired";
    private static final String ACTION_DVR_UPGRADE = "upgrade";
    private static final String ACTION_REMOVE_ACCOUNT = "closeAccount";
    private static final String ACTION_UPNS = "upnsNoti";
    private static final String ACTION_RING_CALL = "ring";
    private static final String ACTION_ABNORNAL_LOGIN = "abnormalLogin";

    /**
     * Numeric "eventType" values that reach the same handlers as the matching action strings; 302
     * and 303 have no action-string equivalent and go to processTurnOnOffMessage instead.
     */
    private static final int ACTION_ONLINE_EVENT_TYPE = 200;
    private static final int ACTION_OFFLINE_EVENT_TYPE = 201;
    private static final int ACTION_ADD_EVENT_TYPE = 300;
    private static final int ACTION_DELETE_EVENT_TYPE = 301;
    private static final int ACTION_TURN_ON_EVENT_TYPE = 302;
    private static final int ACTION_TURN_OFF_EVENT_TYPE = 303;

    /**
     * A "messageType" value that isHemuSMBChangePassword treats as a password change even when
     * "action" is not changePassword.
     */
    private static final String MESSAGE_TYPE_SMB_CHANGE_PASSWORD = "smbChangePwd";

    /**
     * XMPP message server key
     */
    private static final String SERVER_IOT = "iot";

    /**
     * Read from a relayed message to find its source device, and also the lowercase key that
     * processCommonEventTypeMessage fills in from the camelCase "deviceId".
     */
    private static final String DEVICE_ID = "deviceid";

    /**
     * Outer TCP-payload key, used as the second source for the device id when the relayed
     * message's own id is empty or lacks the required prefix.
     */
    private static final String EVENT_FROM = "eventfrom";

    /**
     * Outer TCP-payload key whose string value, when non-empty, is a complete message that is run
     * through processCommonMessage.
     */
    private static final String RELAY_XMPP_MSG = "relayxmppmsg";

    private static final String GET_BATTERY_VALUE = "XXX";

    /**
     * Builds a MessageOnline from the payload and reports the camera as online. The device id is
     * passed twice, and the manager's own online-camera map and listener are handed back to it, so
     * both the status bookkeeping and the listener call happen inside notifyCameraOnlineStatus.
     * Missing fields arrive as empty strings or as port 0, because every read uses the opt
     * getters.
     */
    private static void processCameraOnline(JSONObject message, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        String ip = message.optString("ip");
        int port = message.optInt("port");
        String timestamp = message.optString("timestamp");
        String channelNo = message.optString("channelNo");
        CLLog.d(TAG, String.format("%s invoke callback for CameraOnline did: %s , channelNo: %s", fullPeerId, deviceId, channelNo));
        MessageOnline messageOnline = new MessageOnline(deviceId, ip, port, timestamp, channelNo);
        CLMessageManager.getInstance().notifyCameraOnlineStatus(deviceId, deviceId, messageOnline, true,
                CLMessageManager.getInstance().getOnlineCameraMap(), CLMessageManager.getInstance().getMessageListener());
    }

    /**
     * Reads the same fields as processCameraOnline and differs only in the false status flag, so a
     * change to the payload layout has to be made in both methods.
     */
    private static void processCameraOffline(JSONObject message, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        String ip = message.optString("ip");
        int port = message.optInt("port");
        String timestamp = message.optString("timestamp");
        String channelNo = message.optString("channelNo");
        CLLog.d(TAG, String.format("%s invoke callback for CameraOffline did: %s , channelNo: %s", fullPeerId, deviceId, channelNo));
        MessageOnline messageOnline = new MessageOnline(deviceId, ip, port, timestamp, channelNo);
        CLMessageManager.getInstance().notifyCameraOnlineStatus(deviceId, deviceId, messageOnline, false,
                CLMessageManager.getInstance().getOnlineCameraMap(), CLMessageManager.getInstance().getMessageListener());
    }

    /**
     * Shared by the five doorbell actions; only messageType tells them apart.
     * MessageDoorbellActive carries no channel numbers, so they travel in the attachValues map,
     * with empty strings for missing keys.
     */
    private static void processDoorbellMsg(JSONObject message, OnCameraMessageListener.MessageType messageType, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        String ip = message.optString("ip");
        int port = message.optInt("port");
        String timestamp = message.optString("timestamp");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo", message.optString("channelNo"));
        attachValues.put("msgChannelNo", message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for Doorbell %s did: %s", fullPeerId, messageType, deviceId));
        MessageDoorbellActive messageDoorbellActive = new MessageDoorbellActive(deviceId, ip, port, timestamp);
        CLMessageManager.getInstance().notifyCameraMessage(messageType, messageDoorbellActive, attachValues);
    }

    /**
     * Reports a newly added camera. The payload is just the device id string, and like most
     * handlers it sends channelNo and msgChannelNo as attachments.
     */
    private static void processActionAdd(JSONObject message, String fullPeerId) {
        String deviceId = message.optString("deviceid");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for insert did: %s", fullPeerId, deviceId));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.AddNewCamera, deviceId, attachValues);
    }

    /**
     * Passes the whole parsed JSONObject as the payload, so listeners read errorcode and any other
     * fields themselves; errorcode is read here only for the log line.
     */
    private static void processActionAddError(JSONObject message, String fullPeerId) {
        String errorCode = message.optString("errorcode");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for add new camera error: %s", fullPeerId, errorCode));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.AddNewCameraError, message, attachValues);
    }

    /**
     * Reports a deleted camera, with the device id string as the payload. For eventType 301
     * messages the id was copied into "deviceid" just before this call by
     * processCommonEventTypeMessage.
     */
    private static void processActionDelete(JSONObject message, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for delete deviceId: %s", fullPeerId, deviceId));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.DeleteCamera, deviceId, attachValues);
    }

    /**
     * Reached both for the changePassword action and for messages whose messageType is
     * smbChangePwd. The payload is the "username" field, which is empty when absent.
     */
    private static void processChPWD(JSONObject message, String fullPeerId) {

        CLLog.d(TAG, String.format("%s invoke callback for change password", fullPeerId));
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        String username = message.optString("username");
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.ChangePassword, username, attachValues);
    }

    private static void processDvrExpired(JSONObject message, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for dvr expired: %s", fullPeerId, deviceId));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.ServiceExpired, deviceId, attachValues);
    }

    /**
     * The serviceid field is only logged; listeners receive just the device id as the payload.
     */
    private static void processDvrUpgrade(JSONObject message, String fullPeerId) {

        String deviceId = message.optString("deviceid");
        String serviceId = message.optString("serviceid");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s invoke callback for dvr upgrade: did=%s, serviceId = %s", fullPeerId, deviceId, serviceId));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.ServiceUpgraded, deviceId, attachValues);
    }


    /**
     * The payload is the "unifiedId" field rather than a device id.
     */
    private static void processAccountRemove(JSONObject message, String fullPeerId) {
        String unifiedId = message.optString("unifiedId");
        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));
        CLLog.d(TAG, String.format("%s  invoke callback for account remove: %s", fullPeerId, unifiedId));
        CLMessageManager.getInstance().notifyCameraMessage(OnCameraMessageListener.MessageType.RemoveAccount,
                unifiedId, attachValues);
    }

    /**
     * Reads "DeviceID" with this exact capitalization, unlike the lowercase "deviceid" used
     * elsewhere. Because optString keys are case-sensitive, a message that carries only the
     * lowercase key gives an empty srcId. msgDateTime defaults to 0 when it is absent or not
     * numeric.
     */
    private static void processUPNS(JSONObject message, String fullPeerId) {
        final String context = message.optString("context");
        final String title = message.optString("title");
        final String deviceId = message.optString("DeviceID");
        long msgDateTime = message.optLong("msgDateTime");

        Map<String, String> attachValues = new HashMap<>();
        attachValues.put("channelNo",
                message.optString("channelNo"));
        attachValues.put("msgChannelNo",
                message.optString("msgChannelNo"));

        CLLog.d(TAG, String.format("%s received notification: srcId=[%s], title=[%s], message=[%s], time=[%s]",
                fullPeerId, deviceId, title, context, msgDateTime));

        CameraNotificationInfo msg = new CameraNotificationInfo(deviceId, title, context, msgDateTime);
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.CameraNotification, msg, attachValues);
    }

    /**
     * Used for ring, abnormalLogin and iot messages. The unparsed original text is the payload and
     * no attachments map is sent, so listeners parse the JSON themselves.
     */
    private static void processRawMessageEvent(OnCameraMessageListener.MessageType messageType,
                                               String msgText, String fullDeviceId) {
        CLLog.d(TAG, String.format("%s invoke callback for event type=[%s],msg=[%s]", fullDeviceId, messageType, msgText));
        CLMessageManager.getInstance().notifyCameraMessage(messageType, msgText, null);
    }

    /**
     * Delivers the untouched text with its source id through a separate notify method.
     * processCommonMessage calls this before parsing, so it happens even for text that is not
     * valid JSON.
     */
    private static void processOriginMessageString(String srcId, String msgText, String fullDeviceId) {
        CLLog.d(TAG, String.format("%s invoke callback for event msg=[%s]", fullDeviceId, msgText));
        CLMessageManager.getInstance().notifyCameraOriginMessage(srcId, msgText);
    }

    /**
     * A null message returns false. A missing "messageType" reads as an empty string, which never
     * matches. The username is read only for logging.
     */
    private static boolean isHemuSMBChangePassword(JSONObject message) {
        if (message == null) {
            return false;
        }
        String messageType = message.optString("messageType");
        String changedAccount = message.optString("username");
        CLLog.d(TAG, "changed user account is " + changedAccount);
        return MESSAGE_TYPE_SMB_CHANGE_PASSWORD.equalsIgnoreCase(messageType);
    }

    /**
     * Copies the camelCase fields of numeric-event messages into the keys the handlers read:
     * "deviceId" goes into "deviceid" and "startTime" into "timestamp". Any other eventType,
     * including -1 when the field is absent, leaves the object unchanged. optString returns an
     * empty string for a missing key and putOpt stores any non-null value, so a message that lacks
     * "deviceId" ends up with an empty "deviceid" even if it had one before.
     */
    private static void processCommonEventTypeMessage(int eventType, JSONObject message) throws JSONException {
        switch (eventType) {
            case 200: // same for Online
            case 201: { // same for Offline
                message.putOpt(DEVICE_ID, message.optString("deviceId"));
                message.putOpt("timestamp", message.optString("startTime"));
                break;
            }
            case 300: // same for ADD
            case 301: { // same for DELETE
                message.putOpt(DEVICE_ID, message.optString("deviceId"));
                message.putOpt("timestamp", message.optString("startTime"));
            }
        }
    }

    private static void processTurnOnOffMessage(int eventType, JSONObject message) throws JSONException {
        // eventType 302 gives the value 1 and 303 gives 0. The code 0x0718 and the "deviceId"
        // field fill in the rest of the XmppSettingsRequest, which listeners receive as a
        // CameraMessage with no attachments.
        XmppSettingsRequest msg = new XmppSettingsRequest(0x0718, (eventType == 302) ? 1 : 0, message.optString("deviceId"));
        CLMessageManager.getInstance().notifyCameraMessage(OnCameraMessageListener.MessageType.CameraMessage,
                msg, null);
    }

    /**
     * deviceId is the source id handed to the raw-message notification and to
     * ProcessXmppMessageTask; fullPeerId appears only in log lines. The checks run in a fixed
     * order and the first match returns, so an action string wins over eventType and server, and
     * inserting a new case above an existing one can change which handler a message reaches. Any
     * exception, including invalid JSON, is caught and logged after the raw text has already been
     * delivered.
     */
    public static void processCommonMessage(String message, String deviceId, String fullPeerId) {
        processOriginMessageString(deviceId, message, fullPeerId);
        try {
            JSONObject messageObject = new JSONObject(message);
            String action = messageObject.optString("action");
            String serverKey = messageObject.optString("server");
            // Set to -1 when the field is absent or not an integer; -1 matches none of the numeric
            // codes below, so such messages are routed only by "action", "server" or
            // "msgCategory".
            int eventType = messageObject.optInt("eventType", -1);
            // An "online" action without an eventType passes -1 to processCommonEventTypeMessage,
            // which then copies nothing, so such a message must already carry "deviceid" and
            // "timestamp".
            if (ACTION_ONLINE.equalsIgnoreCase(action) || eventType == ACTION_ONLINE_EVENT_TYPE) {
                processCommonEventTypeMessage(eventType, messageObject);
                processCameraOnline(messageObject, fullPeerId);
                return;
            }
            if (ACTION_OFFLINE.equalsIgnoreCase(action) || eventType == ACTION_OFFLINE_EVENT_TYPE) {
                processCommonEventTypeMessage(eventType, messageObject);
                processCameraOffline(messageObject, fullPeerId);
                return;
            }
            if (ACTION_DOORBELL_ACTIVE.equalsIgnoreCase(action)) {
                processDoorbellMsg(messageObject, OnCameraMessageListener.MessageType.DoorbellActive, fullPeerId);
                return;
            }

            if (ACTION_DOORBELL_PIR.equalsIgnoreCase(action)) {
                processDoorbellMsg(messageObject, OnCameraMessageListener.MessageType.DoorbellPIR, fullPeerId);
                return;
            }
            if (ACTION_DOORBELL_WAKEUP.equalsIgnoreCase(action)) {
                processDoorbellMsg(messageObject, OnCameraMessageListener.MessageType.DoorbellWakeup, fullPeerId);
                return;
            }
            if (ACTION_SLEEP_ON.equalsIgnoreCase(action)) {
                processDoorbellMsg(messageObject, OnCameraMessageListener.MessageType.DoorbellSleepOn, fullPeerId);
                return;
            }
            if (ACTION_SLEEP_OFF.equalsIgnoreCase(action)) {
                processDoorbellMsg(messageObject, OnCameraMessageListener.MessageType.DoorbellSleepOff, fullPeerId);
                return;
            }
            if (ACTION_ADD.equalsIgnoreCase(action) || eventType == ACTION_ADD_EVENT_TYPE) {
                processCommonEventTypeMessage(eventType, messageObject);
                processActionAdd(messageObject, fullPeerId);
                return;
            }
            if (ACTION_ADD_ERROR.equalsIgnoreCase(action)) {
                processActionAddError(messageObject, fullPeerId);
                return;
            }
            if (ACTION_DELETE.equalsIgnoreCase(action) || eventType == ACTION_DELETE_EVENT_TYPE) {
                processCommonEventTypeMessage(eventType, messageObject);
                processActionDelete(messageObject, fullPeerId);
                return;
            }
            // The second test catches password changes signalled through messageType rather than
            // through action.
            if (ACTION_CHPWD.equalsIgnoreCase(action) || isHemuSMBChangePassword(messageObject)) {
                processChPWD(messageObject, fullPeerId);
                return;
            }

            if (ACTION_DVR_EXPIRED.equalsIgnoreCase(action)) {
                processDvrExpired(messageObject, fullPeerId);
                return;
            }
            if (ACTION_DVR_UPGRADE.equalsIgnoreCase(action)) {
                processDvrUpgrade(messageObject, fullPeerId);
                return;
            }
            if (ACTION_REMOVE_ACCOUNT.equalsIgnoreCase(action)) {
                processAccountRemove(messageObject, fullPeerId);
                return;
            }
            if (ACTION_UPNS.equalsIgnoreCase(action)) {
                processUPNS(messageObject, fullPeerId);
                return;
            }

            if (ACTION_RING_CALL.equalsIgnoreCase(action)) {
                processRawMessageEvent(OnCameraMessageListener.MessageType.RingCall, message, fullPeerId);
                return;
            }
            if (ACTION_ABNORNAL_LOGIN.equalsIgnoreCase(action)) {
                processRawMessageEvent(OnCameraMessageListener.MessageType.AbnormalLogin, message, fullPeerId);
                return;
            }

            // Checked only after every action test, so a message that has both a known action and
            // server "iot" goes to the action's handler.
            if (SERVER_IOT.equalsIgnoreCase(serverKey)) {
                processRawMessageEvent(OnCameraMessageListener.MessageType.IotDeviceOperation, message, fullPeerId);
                return;
            }

            if ((eventType == ACTION_TURN_ON_EVENT_TYPE) || (eventType == ACTION_TURN_OFF_EVENT_TYPE)) {
                processTurnOnOffMessage(eventType, messageObject);
                return;
            }

            // Last fallback: only camera-category messages go on to ProcessXmppMessageTask. It
            // receives deviceId in its fullPeerId parameter and takes the last 18 characters of
            // that string as the source id. Everything else is logged as unsupported.
            String msgCategory = messageObject.optString("msgCategory");
            if ("camera".equalsIgnoreCase(msgCategory)) {
                ProcessXmppMessageTask processMessageTask = new ProcessXmppMessageTask(deviceId, message);
                // start() parses the message here on the calling thread and posts the listener
                // call to the main thread.
                processMessageTask.start();
            } else {
                CLLog.w(TAG, String.format("%s unsupported action: %s", fullPeerId, action));
            }
        } catch (Exception e) {
            CLLog.info(TAG, e, "processCommonMessage occur unexpected exception");
        }
    }


    /**
     * 尝试获取TCP message中的srcId，并处理其中转发的XMPP消息
     *
     * @return 是否包含转发的XMPP消息
     */
    public static boolean processTCPBufferCommon(String tcpBuffer, String fullPeerId) {
        // Returns true once a non-empty relayxmppmsg value is found and dispatched. It returns
        // false when the buffer has no such value or when either JSON parse throws.
        // processCommonMessage catches its own errors, so a failure inside dispatch still returns
        // true.
        try {
            JSONObject message = new JSONObject(tcpBuffer);

            String xmppMessage = message.optString(RELAY_XMPP_MSG);
            if (!TextUtils.isEmpty(xmppMessage)) {
                // The source id is looked up in three places, in order. First the relayed
                // message's "deviceid", then the outer "eventfrom"; each is accepted only when it
                // is non-empty and starts with the required prefix. Last comes the outer
                // "deviceid", which is taken as is, even if empty. For example, an inner id
                // without the prefix and an outer eventfrom with it yield the eventfrom value.
                String srcDeviceId = new JSONObject(xmppMessage).optString(DEVICE_ID);
                if (TextUtils.isEmpty(srcDeviceId) || !srcDeviceId.startsWith("xxxxS_")) {
                    srcDeviceId = message.optString(EVENT_FROM);
                    if (TextUtils.isEmpty(srcDeviceId) || !srcDeviceId.startsWith("xxxxS_")) {
                        srcDeviceId = message.optString(DEVICE_ID);
                    }
                }
                processCommonMessage(xmppMessage, srcDeviceId, fullPeerId);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 转发连接状态消息
     */
    public static void processConnectionMessage(String msgText, String fullDeviceId) {
        // Connection-state text skips JSON parsing and is sent as the raw payload, with no
        // attachments map.
        CLLog.d(TAG, String.format("%s invoke callback for connection state msg=[%s]", fullDeviceId, msgText));
        CLMessageManager.getInstance().notifyCameraMessage(
                OnCameraMessageListener.MessageType.ConnectionState, msgText, null);
    }
}
