/*
 * Wraps the shared LoginManager and ReportManager behind a lazily created singleton. It forwards
 * device, P2P and NetSDK handle calls to the login manager and stream event reports to the report
 * manager. One of initLoginMgr, initNetSDK or initP2PSeverAfterSDK must succeed before the gated
 * login-side calls do anything; until then they return false, 0, -1 or nothing. Reporting calls
 * likewise wait for initReporterMgr, which either takes a given host directly or fetches one on a
 * background thread through the BusinessManager REST client. uninit tears down both managers, the
 * REST client and all LoginListener subscriptions.
 */
package com.open.opensdk.login;

import android.text.TextUtils;

import com.open.common.business.BusinessManager;
import com.open.common.log.Logger;
import com.open.common.login.INetsdkLogin;
import com.open.common.login.LoginManager;
import com.open.common.login.ReportManager;
import com.open.opensdk.OpenSDK_RestApiParameter;
import com.open.opensdk.OpenSDK_Utils;
import com.open.opensdk.api.RestApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    /**
     * Set true by initLoginMgr, initNetSDK or initP2PSeverAfterSDK once the manager accepts its
     * setup; most login-side methods return early while it is false.
     */
    private boolean isInitLoginMgr = false;
    /**
     * Volatile because the no-argument initReporterMgr writes it from a worker thread while
     * callers on other threads read it to gate reporting.
     */
    private volatile boolean isInitReportMgr = false;
    private LoginManager mLoginMgr;
    private ReportManager mReporterMgr;
    private BusinessManager mBusiness;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built Login.
     */
    private static volatile Login sInstance;
    private static final String TAG = "OpenSDK Login";
    /**
     * Takes the process-wide LoginManager and ReportManager instances but creates its own
     * BusinessManager, which the REST-based init paths use.
     */
    private Login() {
        mLoginMgr = LoginManager.getInstance();
        mReporterMgr = ReportManager.getInstance();
        mBusiness = new BusinessManager();
        mBusiness.createBusiness("");
    }

    /**
     * Forgets the singleton so the next getInstance builds a fresh Login with a new
     * BusinessManager; it does not call uninit on the old instance.
     */
    public static void clearInstance(){
        sInstance = null;
    }

    /**
     * The unsynchronised test keeps the common path lock-free, and the second test inside the lock
     * stops two racing threads from each constructing an instance.
     */
    public static Login getInstance() {
        if (sInstance == null) {
            synchronized (Login.class) {
                if (sInstance == null) {
                    sInstance = new Login();
                }
            }
        }
        return sInstance;
    }


    /**
     * Adds the devices to the login manager and, if reporting is ready, also hands the report
     * manager just their serial numbers; the return value reflects only the login manager's
     * result.
     */
    public boolean addDevices(String deviceJson) {

        if (isInitLoginMgr == false) {
            return false;
        }
        boolean result = mLoginMgr.addDevices(deviceJson);
        if(isInitReportMgr){
            mReporterMgr.addDeviceInfo(createReporterDeviceJson(deviceJson));
        }

        return result;
    }

    public boolean addDevices_Memo(String deviceJson){
        if (isInitLoginMgr == false) {
            return false;
        }
        return mLoginMgr.addDevices_Memo(deviceJson);

    }

    /**
     * Builds a JSON array of the "Sn" values of the given device list.
     */
    private String createReporterDeviceJson(String deviceJson){

        if (deviceJson == null) {
            Logger.d(TAG,"create ReporterDeviceJson error ");
            return null;
        }
        // The array text is built by hand: for input [{"Sn":"A1"},{"Sn":"B2"}] the loop yields
        // ["A1","B2", and removing the last comma then appending ] gives ["A1","B2"].
        StringBuilder reporterDeviceJson = new StringBuilder();
        reporterDeviceJson.append("[");
        try {
            JSONArray deviceInfoArray = new JSONArray(deviceJson);
            for (int i =0;i<deviceInfoArray.length();i++){
                JSONObject  device = deviceInfoArray.optJSONObject(i);
                reporterDeviceJson.append("\""+device.optString("Sn")+"\",");
            }
        } catch (JSONException e) {
            // Input that fails to parse is only printed; the builder still holds just "[", so the
            // method returns "[]".
            e.printStackTrace();
        }

        // An empty device array appends no entries, so no comma is found and the result is "[]".
        int index = reporterDeviceJson.lastIndexOf(",");
        if (index != -1){
            reporterDeviceJson.deleteCharAt(index);
        }
        reporterDeviceJson.append("]");
        Logger.d(TAG, "create ReporterDeviceJson "+reporterDeviceJson.toString());

        return reporterDeviceJson.toString();
    }

    /**
     * Returns 0 when the login manager accepts the server, and -1 when login is not initialised or
     * the add fails.
     */
    public int addP2pSvr(String srvIp, int srvPort, String srvUser, String srvPwd, boolean bUdp, int srvProtocol, String serverId) {

        Logger.d(TAG,"init loginMgr");
        if (isInitLoginMgr == false) {
            return -1;
        }
        if (mLoginMgr.addP2pSvr(srvIp, srvPort, srvUser, srvPwd, bUdp,
                srvProtocol, serverId) == false) {
            Logger.d(TAG,"addP2pSvr loginMgr failed");
            return -1;
        }
        return 0;
    }

    public void delAllDevices() {
        if (isInitLoginMgr == false) {
            return;
        }
        mLoginMgr.delAllDevices();
    }

    public boolean delDevices(String deviceJson) {
        if (isInitLoginMgr == false) {
            return false;
        }
        return mLoginMgr.delDevices(deviceJson);
    }

    public boolean disConnectAll() {
        if (isInitLoginMgr == false) {
            return false;
        }
        return mLoginMgr.disConnectAll();
    }

    /**
     * Forwards with no initialisation check, as do the other plain pass-through methods in this
     * class.
     */
    public boolean disConnectByDeviceId(String deviceId) {
        return mLoginMgr.disConnectByDeviceId(deviceId);
    }

    public String getDevLogInfo(String deviceId) {
        return mLoginMgr.getDevLogInfo(deviceId);
    }

    public int getDevState(String deviceId, boolean free, byte[] deviceInfo, int[] param) {
        return mLoginMgr.getDevState(deviceId, free, deviceInfo, param);
    }

    public int getErrNo(String deviceId, byte[] deviceInfo, int[] param) {
        return mLoginMgr.getErrNo(deviceId, deviceInfo, param);
    }

    public int getLinkType(String deviceId, int linkType) {
        return mLoginMgr.getLinkType(deviceId, linkType);
    }

    public int getNetSDKHandlerByTUTK(String p2PId, String auth, String basic, int isShake,
                                      int envVersion, int channel, String optional) {
        return mLoginMgr.getNetSDKHandlerByTUTK(p2PId, auth, basic, isShake, envVersion, channel,
                optional);
    }

    /**
     * Builds a direct-connect device JSON (Type 0, Port 0) from the credentials and asks the login
     * manager for a handle with isMainStream false. It logs begin and end timestamps tagged with
     * logStep to time the play sequence, and returns 0 if login is not initialised.
     */
    public long getNetSDKHandler(String deviceId, String devUser, String devPwd, int streamType,
                                 long logStep) {
        if (isInitLoginMgr == false) {
            Logger.d(TAG, "loginMgr has not been initialized yet.");
            return 0;
        }


        Logger.d(TAG,"LOG_PLAY_STEP"+logStep+"_NETSDK_GetUrlBegin_" + System.currentTimeMillis());


        StringBuilder connectDevJson = new StringBuilder();
        // Values are concatenated without JSON escaping; for SN1, admin and abc the text is
        // {"Sn":"SN1","Type":0,"Port":0,"User":"admin","Pwd":"abc"}.
        connectDevJson.append("{\"Sn\":\"" + deviceId + "\",");
        connectDevJson.append("\"Type\":0,\"Port\":0,");
        connectDevJson.append("\"User\":\"" + devUser + "\",");
        connectDevJson.append("\"Pwd\":\"" + devPwd + "\"}");
        String[] strArray = {"Pwd","psk","pwd","AK","SK"};
        // Only the log gets the string passed through removeSensitiveOfString with these key
        // names; the unmodified JSON is what reaches the login manager.
        String test = OpenSDK_Utils.removeSensitiveOfString(connectDevJson.toString(),strArray);
        Logger.d(TAG, "getNetSDKHandler"+test);
        long handle = mLoginMgr.getNetSDKHandler(connectDevJson.toString(), false,streamType);
        Logger.d(TAG,"LOG_PLAY_STEP"+logStep+"_NETSDK_GetUrlEnd_" + System.currentTimeMillis());

        return handle;
    }

    /**
     * Takes a ready-made device JSON instead of building one; returns 0 when login is not
     * initialised.
     */
    public long getNetSDKHandler(String devJson, boolean isMainStream,int streamType) {
        if (isInitLoginMgr == false) {
            Logger.e(TAG,"loginMgr not init yet!");
            return 0;
        }
        String[] strArray = {"Pwd","psk","pwd","AK","SK"};
        String test = OpenSDK_Utils.removeSensitiveOfString(devJson,strArray);
        Logger.d(TAG, "getNetSDKHandler"+test);

        return mLoginMgr.getNetSDKHandler(devJson, isMainStream,streamType);
    }

    public long getNetSDKHandleByOZ(String deviceId, String devUser, String devPwd, String p2PUrl,
                                    int channel, int isP2p, String cid) {
        return mLoginMgr.getNetSDKHandleByOZ(deviceId, devUser, devPwd, p2PUrl, channel, isP2p, cid);
    }

    /**
     * Returns 0 without asking the manager if login is not initialised, so 0 also serves as the
     * not-ready result.
     */
    public int getP2PPort(String deviceId, int channel) {

        if (isInitLoginMgr == false) {
            return 0;
        }
        return mLoginMgr.getP2PPort(deviceId, channel);
    }

    public String getP2PDeviceInfo(String sn, int channel){

        if (isInitLoginMgr == false) {
            return  null;
        }
        Logger.d(TAG, "getP2pPort"+sn);

        return mLoginMgr.getP2PDeviceInfo(sn, channel);
    }

    /**
     * Unlike the two-argument overload, this wraps deviceId in a P2P connection JSON (Type 1,
     * empty User and Pwd) before passing it to the manager, and logs timestamps tagged with
     * playStep.
     */
    public int getP2PPort(final String deviceId, int channel, long playStep) {

        if (isInitLoginMgr == false) {
            return 0;
        }

        Logger.d(TAG,"LOG_PLAY_STEP"+playStep+"_P2P_GetUrlBegin_" + System.currentTimeMillis());


        StringBuilder connectDevJson = new StringBuilder();
        connectDevJson.append("{\"Sn\":\"" + deviceId + "\",");
        connectDevJson.append("\"Type\":1,\"Port\":0,\"User\":\"\",\"Pwd\":\"\"}");

        Logger.d(TAG, "getP2pPort"+connectDevJson.toString());

        int url = mLoginMgr.getP2PPort(connectDevJson.toString(), channel);
        Logger.d(TAG,"LOG_PLAY_STEP"+playStep+"_P2P_GetUrlEnd_" + System.currentTimeMillis());


        return url;
    }


    public int getP2PPort(String deviceId, int channel, int streamType) {

        if (isInitLoginMgr == false) {
            return 0;
        }

        Logger.d(TAG, "getP2pPort"+deviceId);

        return mLoginMgr.getP2PPort(deviceId, channel,streamType);
    }

	/**
	 * Returns -1 rather than 0 when login is not initialised.
	 */
	public int getP2PPortStatus(String sn) {

        if (isInitLoginMgr == false) {
            return -1;
        }

        Logger.d(TAG, "getP2PPortStatus: " + sn);

        return mLoginMgr.getP2PPortStatus(sn);
    }

    public void setTUTKP2PLogPath(String path, int size) {
        Logger.d(TAG, "setTUTKP2PLogPath path:"+path+",maxSize:"+size);
        mLoginMgr.setTUTKP2PLogPath(path, size);
    }

    public void setNetSDKLogin(INetsdkLogin netsdkLogin) {
        mLoginMgr.setNetSDKLogin(netsdkLogin);
    }

    /**
     * Runs login setup, then reporter setup with protocol 0 and a 3000 ms timeout. The login
     * result is not checked, so the reporter is set up even if login init failed, and neither
     * result reaches the caller.
     */
    public void init(String loginIp, int loginPort,String reporterServer, int reporterPort,
                     String configUrl, String serverId, boolean isUdp, int srvProtocol, String deviceListJson) {
        // 初始化登录管理者
        initLoginMgr(loginIp,loginPort, configUrl, serverId, isUdp,srvProtocol, deviceListJson);

        /**
         *   初始化上报管理者
         */
        int timeOut = 3000;
        initReporterMgr(reporterServer, reporterPort,0, timeOut);

    }

    /**
     * On success it registers LoginListener as the manager's listener before raising the flag, so
     * callbacks have a sink by the time gated calls go through; returns 0 or -1.
     */
    public int initLoginMgr(String loginIp, int loginPort, String configUrl, String serverId,
                            boolean isUdp, int srvProtocol, String deviceListJson) {

        Logger.d(TAG,"init loginMgr");

        if (mLoginMgr.init(loginIp, loginPort, configUrl, serverId, isUdp,srvProtocol,
                deviceListJson) == false) {
            Logger.d(TAG,"init loginMgr failed");
            return -1;
        }
        mLoginMgr.setListener(LoginListener.getInstance());
        isInitLoginMgr = true;
        return 0;
    }

    /**
     * Marks login as initialised on NetSDK success alone, without registering LoginListener;
     * initP2PSeverAfterSDK is the step that adds the P2P server settings and the listener.
     */
    public boolean initNetSDK(){

        boolean result = mLoginMgr.initNetSDK();
        if (!result){
            Logger.e(TAG, "initNetSDK failed.");
            return false;
        }
        isInitLoginMgr = true;
        return true;
    }

    public boolean initP2PSeverAfterSDK(String loginIp, int loginPort, String configUrl, String serverId,
                            boolean isUdp, int srvProtocol, String deviceListJson) {

        Logger.d(TAG,"initP2PSeverAfterSDK.");

        if (mLoginMgr.initP2PSeverAfterSDK(loginIp, loginPort, configUrl, serverId, isUdp,
                srvProtocol, deviceListJson) == false) {
            Logger.d(TAG,"initP2PSeverAfterSDK failed");
            return false;
        }
        mLoginMgr.setListener(LoginListener.getInstance());
        isInitLoginMgr = true;
        return true;
    }

    public int initTUTKP2P(int param) {
        return mLoginMgr.initTUTKP2P(param);
    }

    /**
     * Runs on a new thread so the REST server-config request does not block the caller, and sets
     * up the REST client from OpenSDK_RestApiParameter first. The fetched P2P and PSS hosts fill
     * the login and reporter slots of init, while username, pwd and isRelay go into its configUrl,
     * serverId and isUdp positions.
     */
    public void initWithoutSrv(final String username, final String pwd, final boolean isRelay) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                RestApiConfig config = OpenSDK_RestApiParameter.getConfig();
                mBusiness.initRestApi(config);

                ServerInfo server = mBusiness.getServerConfig(0, "");

                // A null result, or any code other than OK, falls through to the branch below.
                if (server != null && server.code.equals("OK")) {
                    init(server.p2pHost, server.p2pPort, server.pssHost, server.pssPort,
                            username, pwd, isRelay, -1, "");
                } else {
                    // no server config: initialise with empty hosts and ports
                    Logger.d(TAG, "GetServerConfig failed");
                    init("", 0, "", 0, username, pwd, isRelay, -1, "");
                }

            }
        }).start();

    }

    public void notifyConnectionChange() {
        mLoginMgr.notifyConnectionChange();
    }

    public void notifyLoginResult(String deviceID) {
        mLoginMgr.notifyLoginResult(deviceID);
    }

    public boolean reConnectAll() {

        if (isInitLoginMgr == false) {
            return false;
        }

        return mLoginMgr.reConnectAll();
    }

    public void setLogLevel(int logLevel) {
        if (isInitLoginMgr == false) {
            Logger.d(TAG, "loginMgr has not been initialized yet.");
            return;
        }

        mLoginMgr.setLogLevel(logLevel);
    }

    /**
     * Rejects a null or empty ip or a non-positive port with -1. A reporter that is already
     * initialised is shut down first, so a second call replaces the connection instead of
     * initialising twice.
     */
    public int initReporterMgr(String ip, int port,int protocol,int timeOutMilliSec) {

        Logger.d(TAG,"init ReporterMgr");

        if (TextUtils.isEmpty(ip) || port<=0){
            Logger.e(TAG,"init ReporterMgr failed, param illegal");
            return -1;
        }
        if (isInitReportMgr){
            mReporterMgr.unInit();
        }
        // The port is narrowed to char, which keeps 16 bits: 8080 passes through unchanged, while
        // 70000 becomes 4464.
        mReporterMgr.init(ip,(char)port,protocol,timeOutMilliSec);
        isInitReportMgr = true;
        return 0;
    }

    /**
     * Fire-and-forget variant: fetches server config type 2 on a worker thread and initialises the
     * reporter with its PSS host, protocol 1 and a 3000 ms timeout. Failure is only logged, and
     * nothing reports back to the caller.
     */
    public void initReporterMgr(){

        Logger.d(TAG,"initReporterMgr");

        new Thread(new Runnable() {
            @Override
            public void run() {

                RestApiConfig config = OpenSDK_RestApiParameter.getConfig();
                mBusiness.initRestApi(config);

                ServerInfo server = null;
                server = mBusiness.getServerConfig(2, "");

                // Skips setup when another path has already initialised the reporter, and also
                // when the PSS host is empty.
                if (server != null && server.code.equals("OK") && server.pssHost.isEmpty() == false
                        && isInitReportMgr == false) {//获取配置成功
					Logger.d(TAG,"Login initReporterMgr"+server.pssHost + server.pssPort);
                    mReporterMgr.init(server.pssHost,(char)server.pssPort, 1, 3000);
                    isInitReportMgr = true;
                }else {
                    Logger.e(TAG,"initReporterMgr failed");

                }

            }
        }).start();

    }

    public boolean startOzP2P(String sn) {
        return mLoginMgr.startOzP2P(sn);
    }

    public boolean destroyNetSDKHandleByOZ(String handle) {
        return mLoginMgr.destroyNetSDKHandleByOZ(handle);
    }

    public void setMaxDeviceNum(int count) {
        if (isInitLoginMgr == false) {
            return;
        }

        mLoginMgr.setMaxDeviceNum(count);
    }

    /**
     * Shuts down in order: login manager, reporter, REST client and business object, then drops
     * every LoginListener observer.
     */
    public void uninit() {

        uninitLoginMgr();
        uninitReporterMgr();
        mBusiness.uninitRestApi();
        mBusiness.destroyObject();
        LoginListener.getInstance().unSubscribeAll();
    }

    public int uninitTUTKP2P() {
        return mLoginMgr.uninitTUTKP2P();
    }

    private void uninitReporterMgr() {
        mReporterMgr.unInit();
    }


    private void uninitLoginMgr() {
        mLoginMgr.unInit();
    }

    /**
     * 设置流上报client-id
     * @param aid
     */
    public void setClientId(String aid){
        ReportService.setClientId(aid);
    }
    /**
     * 上报拉流事件
     * @param deviceId
     * @param sessionId
     * @param channelId
     * @param streamType
     * @param timeStamp
     * @return
     */
    public boolean reportPullStream(String deviceId, String sessionId, int channelId, int streamType, Integer timeStamp) {

        // Returns false without reporting until a reporter init has succeeded.
        if (isInitReportMgr == false) {
            return false;
        }
        Logger.d(TAG, "reportPullStream" + deviceId + sessionId + channelId + streamType + timeStamp);
        return mReporterMgr.reportPullStream(deviceId, sessionId, channelId, streamType, timeStamp);
    }

    /**
     * 上报停止拉流时间
     * @param deviceId
     * @param sessionId
     * @param channelId
     * @param streamType
     * @return
     */
    public boolean reportStopPullStream(String deviceId, String sessionId, int channelId, int streamType) {

        if (isInitReportMgr == false) {
            return false;
        }

        Logger.d(TAG, "reportStopPullStream");
        return mReporterMgr.reportStopPullStream(deviceId, sessionId, channelId, streamType);
    }


    /**
     * 设置是否即时P2P策略
     *
     * @param p2pStrategyLevel
     * 即时P2P策略
     */
    public void setInstantP2PStrategy(int p2pStrategyLevel) {

        Logger.d(TAG, "setInstantP2PStrategy,p2pStrategyLevel:[" + p2pStrategyLevel + "]");
        // Uses a static LoginManager setter, so this needs no initialisation check.
        LoginManager.setInstantP2PStrategy(p2pStrategyLevel);
    }

    /**取拉流的模式
     * @param sessionId
     * @param channelId
     * @param streamType
     * @return
     */
    public int getStreamMode(String sessionId, int channelId, int streamType){

        // When the reporter is not ready, this starts the asynchronous initReporterMgr and returns
        // at once. When it is ready, it queries ReportManager but discards that answer, so -1
        // comes back on every path.
        if (!isInitReportMgr){
            initReporterMgr();
            return -1;
        }
        ReportManager.getInstance().getStreamMode(sessionId,channelId,streamType,-1);

        Logger.d(TAG,"getStreamMode-1");

        return -1;
    }
}
