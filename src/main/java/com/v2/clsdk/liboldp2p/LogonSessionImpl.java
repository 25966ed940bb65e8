/*
 * Runs one shared peer-to-peer login session for the app and routes device commands through it.
 * Native libraries load with the class, and init starts a background handler thread. On that
 * thread, connect queues a create step then a login step: create starts the native wrapper, and
 * login signs in by token or account, retrying until it succeeds or gets a reportable code. Device
 * commands build a request object, hand it to SendCmdMessageTask, and that task calls back into
 * sendMessage, which looks up the device's full peer id and sends through the wrapper. init must
 * come first, because postMsg drops every message while no handler exists.
 */
package com.v2.clsdk.liboldp2p;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.CLXSoLoader;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.SendCmdMessageTask;
import com.v3.clsdk.XmppManager;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.CLXDeviceWifiInfo;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.GetCameraWiFiListResult;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.model.LogonIPAndPort;
import com.v3.clsdk.model.LogonParam;
import com.v3.clsdk.model.LogonPrivsInfo;
import com.v3.clsdk.model.PtzPositionInfo;
import com.v3.clsdk.model.XmppPtzResponse;
import com.v3.clsdk.model.XmppResponse;
import com.v3.clsdk.model.XmppSettingsRequest;
import com.v3.clsdk.model.XmppSettingsResponse;
import com.v3.clsdk.model.XmppUpdateRequest;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.LogonSession;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * p2p 登录类
 * 
 */
public class LogonSessionImpl implements LogonSession {

    static {
        // These loads run once, when the class is first initialised, in this fixed sequence, so
        // the native libraries are in place before any wrapper call made by this class.
        CLXSoLoader.loadLibrary("stlport_shared");
        CLXSoLoader.loadLibrary("crypto.so");
        CLXSoLoader.loadLibrary("ssl.so");
        CLXSoLoader.loadLibrary("expat");
        CLXSoLoader.loadLibrary("p2p");
        CLXSoLoader.loadLibrary("P2PWrapper");
    }

    private Context context;
    private P2PWrapper wrapper;
    private LogonParam param;
    private String selfSrcId;
    /**
     * Set true only by the login handler when login returns 0 or -2. It is cleared by logoutP2p
     * and uninit, so it reflects the last login outcome rather than live link state.
     */
    private boolean isConnected = false;

    private P2PWrapperCallback mP2PWrapperCallback;
    private Handler logonHandler = null;
    private HandlerThread logonThread = null;

    /**
     * This default stays in use unless getXmppIpAndPort receives a positive port from the server
     * info provider.
     */
    private int logonPort = 5222;
    /**
     * Stays null until server info supplies a non-empty ip. Whatever value it holds is passed
     * as-is to StartP2P and SetXmppServerAddr.
     */
    private String logonIpAddress = null;

    private static String TAG = "LogonSessionImpl";
    /**
     * volatile so the double-checked locking in getInstance sees a fully built object. uninit
     * resets it so the next getInstance creates a fresh instance.
     */
    private static volatile LogonSession instance = null;

    private static final int MSG_CREATE = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_LOGOUT = 3;
    /**
     * Retries use their own code, although they take the same path as MSG_LOGIN, so that logout
     * can cancel only the pending delayed retries with removeMessages.
     */
    private static final int MSG_LOGIN_RETRY = 4;
    private static final int MSG_UPDATE_IP = 5;

    private LogonSessionImpl() {
        CLLog.d(TAG, "construct init<>");
    }

    public static LogonSession getInstance() {
        // The first check skips the lock once an instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (LogonSession.class) {
                if (instance == null) instance = new LogonSessionImpl();
            }
        }
        return instance;
    }

    @Override
    public void init(Context context, LogonParam param, P2PWrapperCallback mP2PWrapperCallback) {
        this.context = context;
        this.param = param;
        this.selfSrcId = param.androidSrcId;
        this.mP2PWrapperCallback = mP2PWrapperCallback;
        // One HandlerThread runs every create, login, logout and address update in sequence, so
        // these steps never overlap each other.
        logonThread = new HandlerThread("LogonSession");
        logonThread.start();
        logonHandler = new Handler(logonThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CREATE:
                        create();
                        break;
                    case MSG_LOGIN_RETRY:
                    case MSG_LOGIN:
                        // Codes -20, -1, -5, -8 and 61440 are reported as P2PLoginError and not
                        // retried. Here -20 is what the login helpers return when the native call
                        // throws, and -1 is what loginP2p returns when no wrapper was created. Any
                        // other nonzero code except -2 retries after 3000 ms, for example -3 gives
                        // a retry in 3 s, repeated until the code changes. Codes 0 and -2 mark the
                        // session connected.
                        int ret = loginP2p();
                        if(ret == -20
                                || ret == -1
                                || ret == -5
                                || ret == -8
                                || ret == 61440){
                            CLMessageManager.getInstance().notifyCameraMessage(OnCameraMessageListener.MessageType.P2PLoginError, ret, null);
                        }else if (ret != 0 && ret != -2) {
                            postMsgDelay(MSG_LOGIN_RETRY, 3000);
                        } else {
                            isConnected = true;
                        }
                        break;
                    case MSG_UPDATE_IP:
                        updateXmppIP();
                        break;
                    case MSG_LOGOUT:
                        // Pending retries are removed first; otherwise a delayed retry could log
                        // back in right after this logout.
                        removeMessages(MSG_LOGIN_RETRY);
                        logoutP2p();
                        break;
                }
            }
        };
    }

    private void create() {
        // Registers the listener so that a P2PError event with code 1 triggers an address refresh.
        // Each create call registers it again.
        CLMessageManager.getInstance().addMessageListener(messageListener);

        P2PWrapper mP2PWrapper = P2PWrapper.getInstance(mP2PWrapperCallback);
        mP2PWrapper.SetLogMode(false, false);
        // The server address is resolved before StartP2P so the native layer starts with the
        // current ip and port, not the defaults.
        getXmppIpAndPort();
        int result = mP2PWrapper.StartP2P(param.iniFilePath, param.certFilePath,
                param.productKey, context, 1, false, logonIpAddress, logonPort);
        // Product key info is applied right after StartP2P whatever its result, including when the
        // wrapper is then stopped.
        getPrivsInfo(mP2PWrapper);
        // The wrapper is stored only on success. On failure the field keeps its earlier value,
        // null on the first run, so loginP2p then returns -1 and the handler reports it as an
        // error.
        if (result == 0) {
            wrapper = mP2PWrapper;
            wrapper.HideOtherProductNode(true);
            CLLog.d(TAG, "LogOn version: " + getSDKVersion());
            CLLog.d(TAG, "Init P2P successfully");
        } else {
            mP2PWrapper.StopP2P();
            CLLog.d(TAG, String.format("Start p2p failed, ret=[%s]", result));
        }
    }

    private void getPrivsInfo(P2PWrapper mP2PWrapper) {
        // Does nothing when param has no server info provider or the provider returns no privilege
        // info. The SetProductKeyInfo result is only logged.
        LogonPrivsInfo privsInfo = param.iGetLogonServerInfo != null ? param.iGetLogonServerInfo
                .getLogonPrivsInfo() : null;
        if (privsInfo != null && mP2PWrapper != null) {
            boolean isTrue = mP2PWrapper.SetProductKeyInfo(privsInfo.getOemName(), privsInfo.getSoftwareId(),
                    privsInfo.isStatus(), privsInfo.getInterfaceLevel());
            CLLog.d(TAG, String.format("SetProductKeyInfo result = %s ", isTrue));
        }
    }

    private OnCameraMessageListener messageListener = new OnCameraMessageListener() {
        @Override
        public void onCameraOnline(String srcId, String fullPeerId, Object reserve) {

        }

        @Override
        public void onCameraOffline(String srcId, String fullPeerId, Object reserve) {

        }

        @Override
        public void onCameraMessage(OnCameraMessageListener.MessageType type,
                Object message,
                Map<String, String> reserve) {
            // Online and offline callbacks are empty; of all camera messages, only P2P errors are
            // handled.
            if(type != OnCameraMessageListener.MessageType.P2PError) {
                return;
            }
            try {
                // The payload is expected to be an Integer. Any other type, or null, throws, and
                // the catch below ignores the event.
                int errorCode = ((Integer) message).intValue();
                if (errorCode == 1) {
                    CLLog.d(TAG, "receive p2p error, start set xmppIp to p2p");
                    // Queued, not called directly, so the address update runs on the logon thread
                    // in order with any login.
                    postMsg(MSG_UPDATE_IP);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int loginP2p() {
        if (wrapper == null){
            CLLog.e(TAG, "wrapper is null");
            return -1;
        }
        // The address is re-read and pushed to the wrapper on every attempt, including retries, so
        // a changed server address takes effect on the next retry.
        getXmppIpAndPort();
        wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        wrapper.SetLogMode(false, false);

        //支持token与密码登陆
        if (!TextUtils.isEmpty(param.token)) {
            return loginViaToken(param.account, param.unifiedId, param.password, param.token);
        } else {
            return loginViaAccount(param.account, param.unifiedId, param.password, param.token);
        }
    }

    /**
     * 通过token来登陆
     */
    private int loginViaToken(String account, String unifiedId, String password, String token) {
        // Stays -20 if AccessToken throws. The handler treats -20 as a reportable error, not a
        // retry case.
        int result = -20;
        try {
            CLLog.d(TAG, String.format("access token start:self=[%s], unified=[%s], token is empty:[%s]",
                selfSrcId, unifiedId, TextUtils.isEmpty(token)));
            result = wrapper.AccessToken(2, unifiedId, token, selfSrcId);
            CLLog.d(TAG, "access token end");
        } catch (Exception e) {
            CLLog.info(TAG, e, "login via token occur unexpected error");
        } finally {
            CLLog.d(TAG, "login via token end, result: " + result);
        }

        return result;
    }

    private int loginViaAccount(String account, String unifiedId, String password, String token) {
        int result = -20;
        try {
            CLLog.d(TAG,
                String.format("login start: self=[%s], account=[%s], unified=[%s], password is empty:[%s]", selfSrcId,
                    account, unifiedId, TextUtils.isEmpty(password)));
            if(!TextUtils.isEmpty(unifiedId)) {
                result = wrapper.Login(2, unifiedId, password,
                        selfSrcId, selfSrcId, selfSrcId);
            } else if(account.contains("@")) {
                result = wrapper.Login(1, account, password,
                        selfSrcId, selfSrcId, selfSrcId);
            } else {
                result = wrapper.Login(0, account, password,
                        selfSrcId, selfSrcId, selfSrcId);
            }
            CLLog.d(TAG, "login end");
        } catch (Exception e) {
            CLLog.info(TAG, e, "login via accout occur unexpected error");
        } finally {
            CLLog.d(TAG, "login via account end, result: " + result);
        }

        return result;
    }

    /**
     * Public, so it runs on the caller's thread when called directly; MSG_LOGOUT runs it on the
     * logon thread.
     */
    public void logoutP2p() {
        if (wrapper == null) {
            CLLog.d(TAG, "logout wrapper is null");
            return;
        }
        CLLog.d(TAG, "logout processing");
        try {
            wrapper.Logout(false);
        } catch (Exception e) {
            CLLog.info(TAG, e, "LogoutTask unknown error");
            // 保证结束logout全流程
        }
        isConnected = false;
    }

    private void updateXmppIP() {
        // When no wrapper exists yet, only the ip and port fields are updated; the next StartP2P
        // or login then uses them.
        getXmppIpAndPort();
        if (wrapper != null) {
            wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        }
    }

    /**
     * get xmpp ip
     */
    private void getXmppIpAndPort() {
        LogonIPAndPort ipAndPort = param.iGetLogonServerInfo != null ? param.iGetLogonServerInfo
                .getLogonServerInfo() : null;
        if (ipAndPort != null && !TextUtils.isEmpty(ipAndPort.ip)) {
            try {
                // InetAddress.getByName turns a host name into a numeric address and may do a
                // blocking DNS lookup. The handler paths run this on the logon thread. If the
                // lookup fails, the raw string is kept.
                logonIpAddress = InetAddress.getByName(ipAndPort.ip).getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                logonIpAddress = ipAndPort.ip;
            }
        }
        // A missing provider, an empty ip or a port of 0 or less leaves the earlier values, so a
        // port of 0 keeps 5222.
        if (ipAndPort != null && ipAndPort.port > 0) {
            logonPort = ipAndPort.port;
        }
        CLLog.d(TAG, "Use XMPP ip :" + logonIpAddress + ", port:" + logonPort);
    }

    @Override
    public long getHandle() {
        // Returns 0 when StartP2P has not succeeded.
        if (wrapper != null) return wrapper.GetNativeP2PHandle();
        return 0;
    }

    @Override
    public boolean sendData(long session, byte[] data, int datalen, boolean islogin) {
        return wrapper.SendData(session, data, datalen, islogin);
    }

    @Override
    public void setNetworkStatus(boolean status) {
        if (wrapper != null) {
            CLLog.i(TAG, "P2pManager setNetworkStatus: " + status);
            wrapper.SetNetworkStatus(status);
        } else {
            CLLog.i(TAG, "P2pManager setNetworkStatus: wrapper is null");
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void reconnect() {
        // Both messages go on the same looper, so logout, including cancelling pending retries,
        // completes before the new login runs.
        postMsg(MSG_LOGOUT);
        postMsg(MSG_LOGIN);
    }

    @Override
    public int startCameraUpdate(String srcId, String fileName, int fileSize, String fileMD5, String filePath, int serverType) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        XmppUpdateRequest updateRequest = new XmppUpdateRequest(fileName, fileSize, fileMD5, filePath,
                msgParam.getChannelNo());
        // The serverType argument is used as the request timeout value.
        updateRequest.setTimeout(serverType);
        IXmppResponse updateResponse = sendCmdMessage(msgParam, updateRequest);
        return updateResponse.getResponse();
    }

    @Override
    public int setCameraWiFiInfo(String srcId, CLXDeviceWifiInfo infoModel) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.setCameraWiFiInfo(msgParam.getDeviceId(), infoModel,
                msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        return response.getResponse();
    }

    @Override
    public GetCameraWiFiListResult getCameraWiFiList(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.getCameraWiFiList(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        GetCameraWiFiListResult result = GetCameraWiFiListResult.parse(response);
        return result;
    }

    @Override
    public int[] getPtzPosition(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.getPtzPosition(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        // Only a response code of 0 is read as a PTZ response. The result is [pan, tilt]; any
        // other case returns null.
        if (response.getResponse() == 0) {
            XmppPtzResponse ptZpostionResponse = (XmppPtzResponse) response;
            if (ptZpostionResponse != null && ptZpostionResponse.getPtzInfo() != null) {
                return new int[] { ptZpostionResponse.getPtzInfo().getPan(),
                        ptZpostionResponse.getPtzInfo().getTilt() };
            }
        }
        return null;
    }

    @Override
    public int setPtzPosition(String srcId, CLXPTZType type, int patrolId, int[] positionInfo) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.setPtzPosition(msgParam.getDeviceId(), type, patrolId, positionInfo,
                msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        return response.getResponse();
    }

    @Override
    public int formatSDCard(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.formatSDCard(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        return response.getResponse();
    }

    @Override
    public int setDevicePTZAutoCruise(String srcId, boolean isAutoCruise) {
        return 0;
    }

    @Override
    public int setDevicePTZAutoCruisePos(String srcId, List<PtzPositionInfo> ptzList) {
        return 0;
    }

    @Override
    public int sendData(byte[] data) {
        return 0;
    }

    @Override
    public int setDeviceAlarm(String srcId, int enable) {
        return 0;
    }

    @Override
    public int setDeviceAcoustoOptic(String srcId, int onoff) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.setDeviceAcoustoOptic(onoff, msgParam.getChannelNo()));
        // Returns the response value narrowed to int. It returns -1 when there is no response,
        // when the code is nonzero, or when the params are missing.
        if (response != null && response.getResponse() == 0) {
            XmppResponse.MessageContent.ResponseParams params = ((XmppResponse) response).getResponseParams();
            return (int) (params == null ? -1 : params.getValue());
        }
        return -1;
    }

    @Override
    public int setDeviceSnapshot(String srcId, String url, int width, int height, boolean isEncoding) {
        return 0;
    }

    @Override
    public int bindGateway(String srcId, String gateWaySrcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest request = XmppManager.bindGateway(msgParam.getDeviceId(), gateWaySrcId, msgParam.getChannelNo());
        IXmppResponse response = sendCmdMessage(msgParam, request);
        return response.getResponse();
    }

    @Override
    public long get4GSIMFlowBytesCurMonth(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        long bytesCurMonth = -1;
        // This request is built from the raw srcId, not from the device id and channel as most
        // other commands are. The method returns -1 on no response, a nonzero code or missing
        // params.
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.get4GFlowBytesCurMonth(srcId));
        if (response != null && response.getResponse() == 0) {
            XmppResponse.MessageContent.ResponseParams params = ((XmppResponse) response).getResponseParams();
            if (params == null) return -1;
            bytesCurMonth = params.getValue();
        }
        return bytesCurMonth;
    }

    @Override
    public String getDeviceLiveCount(String srcId) {
        return null;
    }

    @Override
    public void setDeviceCall(String srcId, boolean isCall) {

    }

    @Override
    public int wakeupDevice(String srcId, int wakeup) {
        return 0;
    }

    @Override
    public long get4GSignalStrength(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        long signalStrength = -1;
        // Follows the same -1 rules as the flow query above.
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.get4GSignalStrength(srcId));
        if (response != null && response.getResponse() == 0) {
            XmppResponse.MessageContent.ResponseParams params = ((XmppResponse) response).getResponseParams();
            if (params == null) return -1;
            signalStrength = params.getValue();
        }
        return signalStrength;
    }

    @Override
    public String getWifiStrength(String srcId) {
        return null;
    }

    @Override
    public IXmppResponse captureDeviceLog(String srcId, int isReboot) {
        return null;
    }

    @Override
    public IXmppResponse setDeviceSelfDef(String srcId, Object childElement) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.setDeviceSelfDef(childElement, msgParam.getChannelNo()));
        return response;
    }

    @Override
    public IXmppResponse sendMessageTo(String srcId, int messageId, int messageParams, Object data) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        XmppSettingsRequest request = new XmppSettingsRequest(messageId, messageParams, data, msgParam.getChannelNo());
        // 扩展属性使用30秒超时
        request.setTimeout(30 * 1000);
        IXmppResponse response = sendCmdMessage(msgParam, request);
        return response;
    }

    @Override
    public int getSDCardInfo(String srcId, SDCardInfo.SDCardUsage sdCardUsage) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.getSDCardInfo());
        if (response != null) {
            if(response instanceof XmppSettingsResponse){
                String sdInfo = ((XmppSettingsResponse) response).getMessage();
                try {
                    // Takes the first element of the JSON array message and reads "total" and
                    // "remain" as numeric strings. For example, [{"total":"1000","remain":"400"}]
                    // gives totalsize 1000 and freesize 400. Both are parsed before either field
                    // is written, so a missing key (optString gives ""), a bad number or an empty
                    // array leaves sdCardUsage unchanged. The response code is still returned.
                    JSONArray array = new JSONArray(sdInfo);
                    JSONObject object0 = (JSONObject) array.get(0);
                    long totalsize = Long.valueOf(object0.optString("total"));
                    sdCardUsage.freesize = Long.valueOf(object0.optString("remain"));
                    sdCardUsage.totalsize = totalsize;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return response.getResponse();
        }
        return -1;
    }

    @Override
    public String getDoorbellPowerStatus(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppResponse response = sendCmdMessage(msgParam, XmppManager.getDoorbellPowerStatus(msgParam.getDeviceId(), msgParam.getChannelNo()));
        // Returns the raw message string only for a non-null settings response whose code is not
        // -1879048194; all other cases return null.
        if (response != null && response.getResponse() != -1879048194) {
            if (response instanceof XmppSettingsResponse) {
                try {
                    return ((XmppSettingsResponse) response).getMessage();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isValidFullResourceId(String fullPeerId) {
        // The peer id is the last 18 characters of the full id. It is valid if it is a camera id
        // by SessionDef or equals this device's own srcId, ignoring case. An id shorter than 18
        // characters is always invalid.
        if (!TextUtils.isEmpty(fullPeerId) && fullPeerId.length() >= 18) {
            String peerId = fullPeerId.substring(fullPeerId.length() - 18);
            if (SessionDef.isCameraSrcId(peerId)) {
                return true;
            } else if (peerId.equalsIgnoreCase(getSelfSrcId())) { return true; }
        }
        return false;
    }

    public String getSelfSrcId() {
        return selfSrcId;
    }

    /**
     * 非自己进程
     * 
     * @param fullPeerId
     */
    @Override
    public boolean isFriendFullResouceId(String fullPeerId) {
        if (isValidFullResourceId(fullPeerId)) {
            String unifiedId = param.unifiedId;
            if (TextUtils.isEmpty(unifiedId)) return false;
            // Replaces "@" with the literal text \40, the escaped form used in full peer ids. For
            // example, "u@x" becomes "u\40x". A valid id starting with that text, ignoring case,
            // belongs to this account, so the method returns false; other valid ids return true.
            String subStr = unifiedId.replaceAll("@", "\\\\40");
            if (!fullPeerId.toLowerCase().startsWith(subStr.toLowerCase())) { return true; }
        }
        return false;
    }

    @Override
    public int gbPTZCtrl(String srcId, int PTZCmd, int dwStop, String mediaServerId) {
        return 0;
    }

    @Override
    public int gbSendStartPlay(String srcId, String termId) {
        return 0;
    }

    @Override
    public int gbMediaCtrl(String srcId, double Speed, String streams) {
        return 0;
    }

    @Override
    public String parseResourceId(String fullPeerId) {
        if (isValidFullResourceId(fullPeerId)) {
            // Same 18-character tail that isValidFullResourceId checked.
            String peerId = fullPeerId.substring(fullPeerId.length() - 18);
            return peerId;
        }
        return null;
    }

    @Override
    public P2PWrapper getP2pWrapper() {
        return wrapper;
    }

    @Override
    public int getP2pConnectType(String fullPeerId) {
        if (wrapper != null) {
            // Returns -1 when no wrapper exists.
            return wrapper.GetP2pConnectType(fullPeerId);
        } else {
            return -1;
        }
    }

    /**
     * 创建P2P操作实例
     * 
     * @param srcId 资源ID
     * @return P2P操作ID
     */
    @Override
    public long createSession(String srcId) {
        // The full peer id comes from CLMessageManager's records. A return of 0 means no session
        // was created, which destroySession ignores.
        String peerId = CLMessageManager.getInstance().getFullPeerId(srcId);
        CLLog.d(TAG, "createSession fullPeerId: " + peerId);
        if (!TextUtils.isEmpty(peerId) && wrapper != null) { return wrapper.CreateAppObjByFullId(peerId, false); }
        return 0;
    }

    /**
     * 销毁P2P操作实例
     * 
     * @param session P2P操作ID
     */
    @Override
    public void destroySession(long session) {
        if (wrapper != null && session > 0) wrapper.DestroyAppObj(session);
    }

    @Override
    public void connect(String account, String password, String unifiedId, String token, String productKey, String city) {
        // Credentials are written to the shared param before the messages are queued, so the login
        // step on the logon thread reads these new values.
        param.account = account;
        param.password = password;
        param.unifiedId = unifiedId;
        param.token = token;
        param.productKey = productKey;
        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
        // Create then login, queued in order. Every connect runs create again, which calls
        // StartP2P again.
        postMsg(MSG_CREATE);

        postMsg(MSG_LOGIN);
    }

    @Override
    public void disconnect() {
        postMsg(MSG_LOGOUT);
    }

    private void postMsg(int what) {
        // Messages are dropped silently before init and after uninit, when no handler exists.
        if (logonHandler != null) {
            logonHandler.sendEmptyMessage(what);
        }
    }

    private void postMsgDelay(int what, long delay) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    @Override
    public String getSDKVersion() {
        // Returns an empty string until a wrapper exists.
        return wrapper != null ? wrapper.GetSdkVersion() : "";
    }

    @Override
    public void setLogLevel(int logLevel) {
        if (wrapper != null) {
            wrapper.SetLogMode(false, false);
        }
    }

    @Override
    public String getServerHost() {
        // May be null until server info has supplied an ip.
        return logonIpAddress;
    }

    @Override
    public int getServerPort() {
        return logonPort;
    }

    @Override
    public int sendMessage(CLXMsgParam clsdkSendMsgParam, IXmppRequest messageContent) {
        return sendMessage(clsdkSendMsgParam, messageContent.toJsonString());
    }

    public int sendMessage(CLXMsgParam clsdkSendMsgParam, String content) {
        // Each check returns -1: no wrapper, empty device id, or no known full peer id. Online
        // status is only logged and does not block sending.
        if (wrapper == null) {
            CLLog.d(TAG, "Send xmpp message wrapper is null");
            return -1;
        }
        if (TextUtils.isEmpty(clsdkSendMsgParam.getDeviceId())) {
            CLLog.d(TAG, "srcId is " + clsdkSendMsgParam.getDeviceId());
            return -1;
        }
        String fullPeerId = CLMessageManager.getInstance().getFullPeerId(clsdkSendMsgParam.getDeviceId());
        boolean isOnline = CLMessageManager.getInstance().isCameraOnline(clsdkSendMsgParam.getDeviceId());
        CLLog.d(TAG, String.format("Send xmpp message via Logon start: srcId=[%s], fullPeerId=[%s], isP2POnline=[%s]",
                clsdkSendMsgParam.getDeviceId(), fullPeerId, isOnline));
        if (TextUtils.isEmpty(fullPeerId)) {
            return -1;
        }
        int result = wrapper.SendMessage(fullPeerId, content, 30000, true, false);
        CLLog.d(TAG,
                String.format("Send xmpp message via Logon end: srcId=[%s], fullPeerId=[%s], result=[%s]",
                        clsdkSendMsgParam.getDeviceId(), fullPeerId, result));
        return result;
    }

    @Override
    public void updateRelayIPAndPort(String relayIp, int port) {

    }

    @Override
    public void uninit() {
        if (logonHandler != null) {
            // Queued and delayed messages are cleared first so no pending login or retry runs, and
            // the handler is nulled so later posts are dropped.
            logonHandler.removeCallbacksAndMessages(null);
            logonHandler = null;
        }
        if (logonThread != null) {
            logonThread.quit();
            // quit lets the current message finish, and join waits for it, so StopP2P does not run
            // during an in-progress login. Joining is skipped on the logon thread itself, since a
            // thread waiting on itself would never return. If interrupted, the interrupt flag is
            // restored.
            if (Thread.currentThread() != logonThread) {
                try {
                    logonThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            logonThread = null;
        }
        if (wrapper != null) {
            wrapper.StopP2P();
            wrapper = null;
        }
        // Clearing the singleton makes the next getInstance build a new object that needs init
        // again.
        if (instance != null) {
            instance = null;
        }
        isConnected = false;
    }

    IXmppResponse sendCmdMessage(CLXMsgParam msgParam, IXmppRequest request) {
        // The callback ignores its srcId argument and sends with the captured msgParam and the
        // request it is given, through sendMessage. task.start returns the response used by every
        // command method above.
        SendCmdMessageTask task = new SendCmdMessageTask(msgParam, 1, null, new SendCmdMessageTask.ISendCmdCallback() {
            @Override
            public int sendMsg(String srcId, IXmppRequest request) {
                return sendMessage(msgParam, request);
            }
        }, request);
        return task.start();
    }

}
