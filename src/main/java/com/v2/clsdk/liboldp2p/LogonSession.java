/*
 * Runs a native P2P library as one shared command session. A static block loads the native
 * libraries when the class is first used. A single P2PWrapper is created, logged in, logged out
 * and pointed at the XMPP server, all on one background HandlerThread. init must run before
 * connect, because connect only queues a create message and then a login message for that thread,
 * and init is what builds the thread. Camera commands are built by XmppManager and run through
 * SendCmdMessageTask, which calls back into sendMessage to resolve the camera's full peer id and
 * hand the JSON to the wrapper.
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
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.IXmppRequest;
import com.v3.clsdk.protocol.OnCameraMessageListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogonSession implements CLCmdSession {
    private static final String TAG = "LogonSession";

    static {
        // Runs once, when the class is first initialized, so every native library is in the
        // process before any P2PWrapper call is made.
        CLXSoLoader.loadLibrary("stlport_shared");
        CLXSoLoader.loadLibrary("crypto.so");
        CLXSoLoader.loadLibrary("ssl.so");
        CLXSoLoader.loadLibrary("expat");
        CLXSoLoader.loadLibrary("p2p");
        CLXSoLoader.loadLibrary("P2PWrapper");
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * object; uninit sets it back to null so the next getInstance builds a fresh session.
     */
    private static volatile LogonSession instance = null;

    private Context context;
    private LogonParam param;
    private String selfSrcId;
    private P2PWrapper wrapper;
    private P2PWrapperCallback mP2PWrapperCallback;

    /**
     * Every MSG_ code below is handled on this thread's looper, so create, login, logout and
     * address refresh run one at a time in the order they were posted. MSG_LOGIN_RETRY is kept
     * apart from MSG_LOGIN only so that logout can remove pending retries.
     */
    private HandlerThread logonThread = null;
    private static final int MSG_CREATE = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_LOGOUT = 3;
    private static final int MSG_LOGIN_RETRY = 4;
    private static final int MSG_UPDATE_IP = 5;
    private Handler logonHandler = null;

    /**
     * Set to true only on the logon thread, after a login returns 0 or -2; set back to false by
     * logoutP2p and uninit.
     */
    private boolean isConnected = false;

    /**
     * Stays null until getXmppIpAndPort gets a non-empty ip from the server-info provider; the
     * port keeps 5222 unless the provider returns a positive port.
     */
    private String logonIpAddress = null;
    private int logonPort = 5222; // 默认的端口

    /**
     * Registered with CLMessageManager in create(). Only a P2PError whose data is the Integer 1
     * has an effect: it queues MSG_UPDATE_IP, so the server address is refreshed on the logon
     * thread and not on the notifier's thread.
     */
    private OnCameraMessageListener messageListener = new OnCameraMessageListener() {

        @Override
        public void onCameraOnline(String srcId, String peerId, Object data) {

        }

        @Override
        public void onCameraOffline(String srcId, String peerId, Object data) {

        }

        @Override
        public void onCameraMessage(OnCameraMessageListener.MessageType type, Object data, Map<String, String> params) {
            if (type == OnCameraMessageListener.MessageType.P2PError) {
                try {
                    // Unboxing throws if data is null or is not an Integer; the catch keeps such a
                    // message from escaping into the notifier.
                    if ((Integer) data == 1) {
                        CLLog.d(TAG, "receive p2p error, start set xmppIp to p2p");
                        postMsg(MSG_UPDATE_IP);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private LogonSession() {

    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two threads from each building one.
     */
    public static LogonSession getInstance() {
        if (instance == null) {
            synchronized (LogonSession.class) {
                if (instance == null) {
                    instance = new LogonSession();
                }
            }
        }
        return instance;
    }

    public P2PWrapper getP2pWrapper() {
        return wrapper;
    }

    /**
     * Returns null until create() has started the wrapper successfully; the getters below fall
     * back the same way, with 0 and "".
     */
    public String getP2pId() {
        if (wrapper != null) {
            return wrapper.Getp2pId();
        }
        return null;
    }

    @Override
    public long getHandle() {
        if (wrapper != null) {
            return wrapper.GetNativeP2PHandle();
        }
        return 0;
    }

    @Override
    public String getSDKVersion() {
        if (wrapper != null) {
            return wrapper.GetSdkVersion();
        }
        return "";
    }

    /**
     * Must run before connect, reconnect or disconnect; until it does, postMsg has no handler and
     * drops those messages silently. param must not be null, because its androidSrcId is read here
     * and becomes the source id for every login.
     */
    public void init(Context context, LogonParam param, P2PWrapperCallback wrapperCallback) {
        this.context = context;
        this.param = param;
        this.selfSrcId = param.androidSrcId;
        this.mP2PWrapperCallback = wrapperCallback;

        logonThread = new HandlerThread(TAG);
        logonThread.start();
        // Bound to the new thread's looper, so the native start and login calls, which block,
        // never run on the caller's thread.
        logonHandler = new Handler(logonThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CREATE:
                        create();
                        break;
                    case MSG_LOGIN:
                    case MSG_LOGIN_RETRY:
                        // Sorts the login result into three outcomes. 0 or -2 marks the session
                        // connected. -20, -1, -5, -8 and 61440 stop retrying and post
                        // P2PLoginError with the code. Any other code retries in 3000 ms. For
                        // example, -1 comes back when create() failed and left wrapper null, so
                        // that failure is reported once and never retried. -20 is what the login
                        // helpers return if the native call throws.
                        int ret = loginP2p();
                        // 这些返回码不重试，直接通知登录错误
                        if (ret != -20
                                && ret != -1
                                && ret != -5
                                && ret != -8
                                && ret != 61440) {
                            if (ret == 0 || ret == -2) {
                                isConnected = true;
                            } else {
                                // 非密码错误、非在线等情况，都重试登录
                                postMsgDelay(MSG_LOGIN_RETRY, 3000);
                            }
                        } else {
                            //其他错误提示
                            CLMessageManager.getInstance().notifyCameraMessage(OnCameraMessageListener.MessageType.P2PLoginError,
                                    ret, null);
                        }
                        break;
                    case MSG_LOGOUT:
                        // Drops any queued retry first, so a delayed MSG_LOGIN_RETRY cannot log
                        // the session back in after this logout.
                        removeMessages(MSG_LOGIN_RETRY);
                        logoutP2p();
                        break;
                    case MSG_UPDATE_IP:
                        updateXmppIP();
                        break;
                }
            }
        };
    }

    /**
     * Does nothing when logonHandler is null, that is, before init or after uninit.
     */
    private void postMsg(int what) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessage(what);
        }
    }

    private void postMsgDelay(int what, long delay) {
        if (logonHandler != null) {
            logonHandler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Runs on the logon thread, ahead of MSG_LOGIN. The server address is resolved before StartP2P
     * because StartP2P takes the ip and port. Product info is pushed whatever StartP2P returns.
     * The wrapper field is set only on success, so after a failed start, loginP2p returns -1 and
     * the handler reports it as a login error.
     */
    private void create() {
        CLMessageManager.getInstance().addMessageListener(messageListener);

        P2PWrapper p2pWrapper = P2PWrapper.getInstance(mP2PWrapperCallback);
        p2pWrapper.SetLogMode(false, false);
        getXmppIpAndPort();
        int iReturn = p2pWrapper.StartP2P(param.iniFilePath, param.certFilePath, param.productKey, context,
                1, false, logonIpAddress, logonPort);
        // 设置产品类型的信息到SDK中
        getPrivsInfo(p2pWrapper);
        if (iReturn == 0) {
            this.wrapper = p2pWrapper;
            p2pWrapper.HideOtherProductNode(true);
            CLLog.d(TAG, "LogOn version: " + getSDKVersion());
            CLLog.d(TAG, "Init P2P successfully");
        } else {
            p2pWrapper.StopP2P();
            CLLog.d(TAG, String.format("Start p2p failed, ret=[%s]", iReturn));
        }
    }

    /**
     * Writes the credentials into the shared param and then queues create and login. Because both
     * messages go to the same looper in order, the login sees the wrapper that create just set.
     */
    @Override
    public void connect(String account, String password, String unifiedId, String accessToken,
                        String productKey, String gtUserId) {
        ((LogonParam) param).account = account;
        ((LogonParam) param).password = password;
        ((LogonParam) param).unifiedId = unifiedId;
        ((LogonParam) param).token = accessToken;
        param.productKey = productKey;
        P2PWrapper p2p = getP2pWrapper();
        if (p2p != null) {
            p2p.SetLogMode(false, false);
        }
        postMsg(MSG_CREATE);
        postMsg(MSG_LOGIN);
    }

    @Override
    public void disconnect() {
        postMsg(MSG_LOGOUT);
    }

    /**
     * Looks up the server address again before every attempt, so a retry 3 s later picks up a
     * changed server. A non-empty token selects token login; otherwise account and password are
     * used.
     */
    private int loginP2p() {
        if (wrapper == null) {
            CLLog.e(TAG, "wrapper is null");
            return -1;
        }
        getXmppIpAndPort();
        wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        wrapper.SetLogMode(false, false);
        if (!TextUtils.isEmpty(((LogonParam) param).token)) {
            return loginViaToken(((LogonParam) param).account,
                    ((LogonParam) param).unifiedId,
                    ((LogonParam) param).password,
                    ((LogonParam) param).token);
        } else {
            return loginViaAccount(((LogonParam) param).account,
                    ((LogonParam) param).unifiedId,
                    ((LogonParam) param).password,
                    ((LogonParam) param).token);
        }
    }

    /**
     * result starts at -20, so an exception from the native call comes back as -20. The handler
     * treats -20 as a final error and does not retry.
     */
    private int loginViaToken(String account, String unifiedId, String password, String token) {
        int result = -20;
        try {
            CLLog.d(TAG, String.format("access token start:self=[%s], unified=[%s], token is empty:[%s]",
                    selfSrcId, unifiedId, TextUtils.isEmpty(token)));

            // account填unifiedID
            result = wrapper.AccessToken(2,
                    unifiedId, token, selfSrcId);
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
            CLLog.d(TAG, String.format("login start: self=[%s], account=[%s], unified=[%s], password is empty:[%s]",
                    selfSrcId, account, unifiedId, TextUtils.isEmpty(password)));

            if (!TextUtils.isEmpty(unifiedId)) {
                // account填unifiedID
                result = wrapper.Login(2,
                        unifiedId, password, selfSrcId, selfSrcId, selfSrcId);
            } else if (account.contains("@")) {
                // account填邮箱
                result = wrapper.Login(1,
                        account, password, selfSrcId, selfSrcId, selfSrcId);
            } else {
                // 默认账号登录
                result = wrapper.Login(0,
                        account, password, selfSrcId, selfSrcId, selfSrcId);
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
     * Public, so a direct call runs on the caller's thread rather than the logon thread.
     * isConnected is cleared even when Logout throws.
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
        }
        isConnected = false;
    }

    /**
     * The handler is cleared first so nothing new can be posted. quit() then drops pending
     * messages and stops the looper. The join waits for a message already running, such as a
     * login, to finish before StopP2P is called. The join is skipped when uninit runs on the logon
     * thread itself, since a thread joining itself would never return. Finally the singleton is
     * cleared, and the next getInstance starts over, needing init again.
     */
    @Override
    public void uninit() {
        if (logonHandler != null) {
            logonHandler.removeCallbacksAndMessages(null);
            logonHandler = null;
        }
        if (logonThread != null) {
            logonThread.quit();
            if (Thread.currentThread() != logonThread) {
                try {
                    logonThread.join();
                } catch (InterruptedException e) {
                    // Puts the interrupt flag back, because catching InterruptedException clears
                    // it.
                    Thread.currentThread().interrupt();
                }
            }
            logonThread = null;
        }
        if (wrapper != null) {
            wrapper.StopP2P();
            wrapper = null;
        }
        if (instance != null) {
            instance = null;
        }
        isConnected = false;
    }

    public String getSelfSrcId() {
        return selfSrcId;
    }

    /**
     * Treats the last 18 characters as the resource id. The id is valid if SessionDef accepts it
     * as a camera id or it equals this client's own source id, ignoring case. Any id that is empty
     * or shorter than 18 characters is rejected.
     */
    public boolean isValidFullResourceId(String fullId) {
        String resourceId;
        if (TextUtils.isEmpty(fullId) || fullId.length() < 18) {
            return false;
        }
        resourceId = fullId.substring(fullId.length() - 18);
        if (SessionDef.isCameraSrcId(resourceId)
                || resourceId.equalsIgnoreCase(getSelfSrcId())) {
            return true;
        }
        return false;
    }

    public String parseResourceId(String fullId) {
        String resourceId = null;
        if (isValidFullResourceId(fullId)) {
            resourceId = fullId.substring(fullId.length() - 18);
        }
        return resourceId;
    }

    /**
     * A friend is a valid id that does not begin with this account's unifiedId, compared in lower
     * case, after each "@" in unifiedId is written as the escaped form \40. For example, unifiedId
     * "u@x" becomes "u\40x", so the peer "U\40x/…" is not a friend. An empty unifiedId always
     * gives false.
     */
    public boolean isFriendFullResouceId(String peerId) {
        if (!isValidFullResourceId(peerId)) {
            return false;
        }
        String unifiedId = ((LogonParam) param).unifiedId;
        if (!TextUtils.isEmpty(unifiedId)) {
            unifiedId = unifiedId.replaceAll("@", "\\\\40");

            return !peerId.toLowerCase().startsWith(unifiedId.toLowerCase());
        }
        return false;
    }

    /**
     * Returns 0 when CLMessageManager knows no full peer id for srcId or the wrapper is not
     * started. destroySession ignores handles that are not positive, so a 0 from here is safe to
     * pass back.
     */
    public long createSession(String srcId) {
        String peerId = CLMessageManager.getInstance().getFullPeerId(srcId);
        CLLog.d(TAG, "createSession fullPeerId: " + peerId);
        if (TextUtils.isEmpty(peerId)) {
            return 0;
        }
        if (wrapper != null) {
            return wrapper.CreateAppObjByFullId(peerId, false);
        }
        return 0;
    }

    public void destroySession(long appObj) {
        if (wrapper != null && appObj > 0) {
            wrapper.DestroyAppObj(appObj);
        }
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Both messages are queued in order, so the logout, which also drops pending retries, finishes
     * before the new login starts.
     */
    @Override
    public void reconnect() {
        postMsg(MSG_LOGOUT);
        postMsg(MSG_LOGIN);
    }

    @Override
    public void updateRelayIPAndPort(String ip, int port) {

    }

    @Override
    public int startCameraUpdate(String srcId, String url, int type, String version, String md5, int tag) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        XmppUpdateRequest request = new XmppUpdateRequest(url, type, version, md5, msgParam.getChannelNo());
        // The tag argument is used as the request timeout.
        request.setTimeout(tag);
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, request);
        int result = xmppResponse.getResponse();
        return result;
    }

    @Override
    public int gbMediaCtrl(String gbId, double scale, String cmd) {
        return 0;
    }

    @Override
    public int gbSendStartPlay(String gbId, String channelId) {
        return 0;
    }

    @Override
    public int gbPTZCtrl(String gbId, int panSpeed, int titSpeed, String cmd) {
        return 0;
    }

    @Override
    public int sendData(byte[] request) {
        return 0;
    }

    @Override
    public int formatSDCard(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.formatSDCard(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        int result = xmppResponse.getResponse();
        return result;
    }

    @Override
    public int setCameraWiFiInfo(String srcId, CLXDeviceWifiInfo msgContent) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.setCameraWiFiInfo(msgParam.getDeviceId(), msgContent, msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        int result = xmppResponse.getResponse();
        return result;
    }

    @Override
    public int setDeviceSnapshot(String srcId, String snapshotUrl, int isOperate, int fileType, boolean sdCard) {
        return 0;
    }

    @Override
    public GetCameraWiFiListResult getCameraWiFiList(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.getCameraWiFiList(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        return GetCameraWiFiListResult.parse(xmppResponse);
    }

    @Override
    public int[] getPtzPosition(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.getPtzPosition(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse iXmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        // Gives {pan, tilt} only when the response code is 0 and PTZ info is present; any other
        // case returns null.
        if (iXmppResponse.getResponse() == 0) {
            XmppPtzResponse ptzResponse = (XmppPtzResponse) iXmppResponse;
            if (ptzResponse != null && ptzResponse.getPtzInfo() != null) {
                return new int[]{ptzResponse.getPtzInfo().getPan(), ptzResponse.getPtzInfo().getTilt()};
            }
        }
        return null;
    }

    @Override
    public int setPtzPosition(String srcId, CLXPTZType ptzType, int panValue, int[] ptzParams) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.setPtzPosition(msgParam.getDeviceId(), ptzType, panValue, ptzParams, msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        int result = xmppResponse.getResponse();
        return result;
    }

    @Override
    public int setDevicePTZAutoCruise(String srcId, boolean enable) {
        return 0;
    }

    @Override
    public int setDevicePTZAutoCruisePos(String srcId, List<PtzPositionInfo> positionList) {
        return 0;
    }

    @Override
    public String getWifiStrength(String srcId) {
        return null;
    }

    @Override
    public String getDeviceLiveCount(String srcId) {
        return null;
    }

    @Override
    public String getDoorbellPowerStatus(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.getDoorbellPowerStatus(msgParam.getDeviceId(), msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        // Returns null for a missing response, for the code -1879048194, or for a response that is
        // not a settings response; otherwise it returns the settings message text.
        if (xmppResponse == null || xmppResponse.getResponse() == -1879048194 || !(xmppResponse instanceof XmppSettingsResponse)) {
            return null;
        }
        XmppSettingsResponse setResponse;
        String result = null;
        setResponse = (XmppSettingsResponse) xmppResponse;
        try {
            result = setResponse.getMessage();
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    @Override
    public int wakeupDevice(String srcId, int delayTime) {
        return 0;
    }

    @Override
    public int setDeviceAcoustoOptic(String srcId, int open) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.setDeviceAcoustoOptic(open, msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        // Gives the response's value narrowed to int on success; -1 covers a missing response, a
        // non-zero code and missing params alike.
        if (xmppResponse != null && xmppResponse.getResponse() == 0) {
            XmppResponse response = (XmppResponse) xmppResponse;
            XmppResponse.MessageContent.ResponseParams params = response.getResponseParams();
            if (params == null) {
                return -1;
            } else {
                return (int) params.getValue();
            }
        } else {
            return -1;
        }
    }

    @Override
    public IXmppResponse setDeviceSelfDef(String srcId, Object obj) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.setDeviceSelfDef(obj, msgParam.getChannelNo());
        return sendCmdMessage(msgParam, iXmppRequest);
    }

    /**
     * Fills cardUsage from the first object of the JSON array in the message, taking its "total"
     * and "remain" fields. A missing field gives "" and a NumberFormatException, and an empty
     * array gives a JSONException. Both are swallowed, so the response code is still returned, and
     * totalsize may already be set when freesize fails. Only a null response returns -1.
     */
    @Override
    public int getSDCardInfo(String srcId, SDCardInfo.SDCardUsage cardUsage) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.getSDCardInfo();
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        if (xmppResponse != null) {
            if (xmppResponse instanceof XmppSettingsResponse) {
                XmppSettingsResponse settingsResponse = (XmppSettingsResponse) xmppResponse;
                String message = settingsResponse.getMessage();
                JSONArray array = null;
                try {
                    array = new JSONArray(message);
                    JSONObject object = (JSONObject) array.get(0);
                    cardUsage.totalsize = Long.valueOf(object.optString("total"));
                    cardUsage.freesize = Long.valueOf(object.optString("remain"));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            return xmppResponse.getResponse();
        } else {
            return -1;
        }

    }

    @Override
    public int setDeviceAlarm(String srcId, int alarmMode) {
        return 0;
    }

    @Override
    public void setDeviceCall(String deviceSrcID, boolean enablePush) {
    }

    @Override
    public IXmppResponse sendMessageTo(String srcId, int iSetting, int value, Object strImValue) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        XmppSettingsRequest settingsRequest = new XmppSettingsRequest(iSetting, value, strImValue, msgParam.getChannelNo());
        // Settings requests wait up to 30000 ms.
        settingsRequest.setTimeout(30000);
        return sendCmdMessage(msgParam, settingsRequest);
    }

    @Override
    public int sendMessage(CLXMsgParam msgParam, IXmppRequest xmppRequest) {
        // Serializes the request to JSON and passes it to the String overload below.
        return sendMessage(msgParam, xmppRequest.toJsonString());
    }

    @Override
    public void setLogLevel(int level) {
        P2PWrapper p2p = getP2pWrapper();
        if (p2p != null) {
            p2p.SetLogMode(false, false);
        }
    }

    @Override
    public String getServerHost() {
        // Null until getXmppIpAndPort has received an ip.
        return logonIpAddress;
    }

    @Override
    public int getServerPort() {
        return logonPort;
    }

    @Override
    public int bindGateway(String srcId, String gatewaySrcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.bindGateway(msgParam.getDeviceId(), gatewaySrcId, msgParam.getChannelNo());
        IXmppResponse xmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        int result = xmppResponse.getResponse();
        return result;
    }

    @Override
    public long get4GSIMFlowBytesCurMonth(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.get4GFlowBytesCurMonth(srcId);
        IXmppResponse iXmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        // Returns -1 for a missing response, a non-zero code or missing params; otherwise it
        // returns the raw long value.
        if (iXmppResponse == null || iXmppResponse.getResponse() != 0) {
            return -1;
        }
        XmppResponse response = (XmppResponse) iXmppResponse;
        XmppResponse.MessageContent.ResponseParams responseParams = response.getResponseParams();
        if (responseParams == null) {
            return -1;
        } else {
            return responseParams.getValue();
        }
    }

    @Override
    public IXmppResponse captureDeviceLog(String srcId, int channelId) {
        return null;
    }

    @Override
    public long get4GSignalStrength(String srcId) {
        CLXMsgParam msgParam = new CLXMsgParam(srcId);
        IXmppRequest iXmppRequest = XmppManager.get4GSignalStrength(srcId);
        IXmppResponse iXmppResponse = sendCmdMessage(msgParam, iXmppRequest);
        if (iXmppResponse == null || iXmppResponse.getResponse() != 0) {
            return -1;
        }
        XmppResponse response = (XmppResponse) iXmppResponse;
        XmppResponse.MessageContent.ResponseParams responseParams = response.getResponseParams();
        if (responseParams == null) {
            return -1;
        } else {
            return responseParams.getValue();
        }
    }

    /**
     * Returns -1 when the wrapper is not started, the device id is empty, or CLMessageManager has
     * no full peer id for it. Otherwise it returns the native SendMessage result, with a 30000 ms
     * wait. The online state is read only for the log line.
     */
    public int sendMessage(CLXMsgParam mMsgParam, String content) {
        if (wrapper == null) {
            CLLog.d(TAG, "Send xmpp message wrapper is null");
            return -1;
        }
        if (TextUtils.isEmpty(mMsgParam.getDeviceId())) {
            CLLog.d(TAG, "srcId is " + mMsgParam.getDeviceId());
            return -1;
        }
        String peerId;
        boolean isP2pOnline;
        peerId = CLMessageManager.getInstance().getFullPeerId(mMsgParam.getDeviceId());
        isP2pOnline = CLMessageManager.getInstance().isCameraOnline(mMsgParam.getDeviceId());
        CLLog.d(TAG, String.format("Send xmpp message via Logon start: srcId=[%s], fullPeerId=[%s], isP2POnline=[%s]",
                mMsgParam.getDeviceId(), peerId, isP2pOnline));
        if (TextUtils.isEmpty(peerId)) {
            return -1;
        }
        int ret = wrapper.SendMessage(peerId, content, 30000, true, false);
        CLLog.d(TAG, String.format("Send xmpp message via Logon end: srcId=[%s], fullPeerId=[%s], result=[%s]",
                mMsgParam.getDeviceId(), peerId, ret));
        return ret;
    }

    @Override
    public boolean sendData(long appObj, byte[] rspData, int iTimeout, boolean isVideo) {
        return wrapper.SendData(appObj, rspData, iTimeout, isVideo);
    }

    public byte[] recvData(long appObj, int dataLen, int timeout) {
        return wrapper.RecvData(appObj, dataLen, timeout);
    }

    public boolean recvDataWithBuf(long appObj, byte[] buf, int dataLen, int timeout) {
        return wrapper.RecvDataWithBuf(appObj, buf, dataLen, timeout);
    }

    @Override
    public void setNetworkStatus(boolean networkStatus) {
        if (wrapper != null) {
            CLLog.i(TAG, "P2pManager setNetworkStatus: " + networkStatus);
            wrapper.SetNetworkStatus(networkStatus);
        } else {
            CLLog.i(TAG, "P2pManager setNetworkStatus: wrapper is null");
        }
    }

    /**
     * Returns -1 while the wrapper is not started.
     */
    public int getP2pConnectType(String fp2pId) {
        if (wrapper != null) {
            return wrapper.GetP2pConnectType(fp2pId);
        }
        return -1;
    }

    /**
     * Runs on the logon thread through MSG_UPDATE_IP. The address is refreshed even when the
     * wrapper is null, so the next StartP2P or login uses it.
     */
    private void updateXmppIP() {
        getXmppIpAndPort();
        if (wrapper != null) {
            wrapper.SetXmppServerAddr(logonIpAddress, logonPort);
        }
    }

    /**
     * Asks the optional provider in param for the server. A non-empty ip is resolved with
     * InetAddress.getByName, which can block on DNS; if resolution fails, the raw string is kept.
     * A null result, an empty ip or a port of 0 or less leaves the earlier value in place. For
     * example, a first call that returns ip "" and port 0 leaves null and 5222.
     */
    private void getXmppIpAndPort() {
        LogonIPAndPort tInfo = null;
        if (param.iGetLogonServerInfo != null) {
            tInfo = param.iGetLogonServerInfo.getLogonServerInfo();
        }
        if (tInfo != null && !TextUtils.isEmpty(tInfo.ip)) {
            try {
                logonIpAddress = InetAddress.getByName(tInfo.ip)
                        .getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                // 如果有异常，就直接取IP地址（可能IP地址域名解析会有问题）
                logonIpAddress = tInfo.ip;
            }
        }

        if (tInfo != null && tInfo.port > 0) {
            logonPort = tInfo.port;
        }

        CLLog.d(TAG, "Use XMPP ip :" + logonIpAddress + ", port:" + logonPort);
    }

    /**
     * Blocks until cmdMsgTask.start() returns a response. The task sends the request through the
     * callback, which runs this class's sendMessage, so the peer lookup and wrapper checks there
     * apply to every command.
     */
    IXmppResponse sendCmdMessage(CLXMsgParam sendMsgParam, IXmppRequest msgContent) {
        SendCmdMessageTask cmdMsgTask = new SendCmdMessageTask(sendMsgParam,
                1, null, new SendCmdMessageTask.ISendCmdCallback() {
            @Override
            public int sendMsg(String fullPeerId, IXmppRequest msgContent) {
                return sendMessage(sendMsgParam, msgContent);
            }
        }, msgContent);
        IXmppResponse response = cmdMsgTask.start();
        return response;
    }

    /**
     * Pushes the OEM and product-key info to the wrapper only when the provider returns it.
     * create() calls this right after StartP2P, whatever StartP2P returned.
     */
    private void getPrivsInfo(P2PWrapper mWrapper) {
        LogonPrivsInfo tInfo = null;
        if (param.iGetLogonServerInfo != null) {
            tInfo = param.iGetLogonServerInfo.getLogonPrivsInfo();
        }
        if (tInfo != null && mWrapper != null) {
            boolean sdkResult = mWrapper.SetProductKeyInfo(tInfo.getOemName(), tInfo.getSoftwareId(),
                    tInfo.isStatus(), tInfo.getInterfaceLevel());
            CLLog.d(TAG, String.format("SetProductKeyInfo result = %s ", sdkResult));
        }
    }
}
