/*
 * Boots a singleton Android SDK. Native libraries load when the class is first used. Construction
 * then sets up directories, domain resolution, the API and HTTP layers, and, once the
 * global-domain lookup reports back, statistics and the session router. Most public methods are
 * thin facades over managers for logout, message listeners, device discovery and registration,
 * smart-link pairing, purchase URLs and HTTP failure callbacks. Two TCPBuffer callback classes
 * take native relay and websocket events and route them to relay-address refresh, hole punching,
 * event logging and FullRelayProxy listeners. enableAutoDns must run before init, because the
 * constructor reads its callback and retry count; getInstance throws until init succeeds, and
 * uninit clears the instance again.
 */
package com.v2.clsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.AudioBufferProxy;
import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.fullrelayjni.TCPBufferProxy;
import com.lanmetro.fullrelayjni.Mp4MuxProxy;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clhttpclient.api.model.CloudLoginResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.model.PostToHemuResult;
import com.v2.clhttpclient.api.protocol.device.IBinder;
import com.v2.clhttpclient.api.protocol.device.IDevice;
import com.v2.clhttpclient.api.protocol.hemu.IHemuApi;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.api.APIManager;
import com.v2.clsdk.api.model.AssignRelayIpResult;
import com.v2.clsdk.api.model.GetGlobalDomainsResult;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.GlobalConfig;
import com.v2.clsdk.common.utils.CLXSoLoader;
import com.v2.clsdk.common.utils.DirectoryUtils;
import com.v2.clsdk.common.utils.FlowUtils;
import com.v2.clsdk.common.utils.LocaleUtils;
import com.v2.clsdk.common.utils.MD5Utils;
import com.v2.clsdk.common.utils.ThreadManager;
import com.v2.clsdk.dns.CLDNS;
import com.v2.clsdk.dns.ServerConfigWrapper;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.elk.CLStatistic;
import com.v2.clsdk.elk.CLStatisticSender;
import com.v2.clsdk.esd.PurchaseAddressBuilder;
import com.v2.clsdk.model.CLGPAVFluencyMessage;
import com.v2.clsdk.model.CameraInfo;
import com.v2.clsdk.model.DnsDomain;
import com.v2.clsdk.model.LogonPrivInfo;
import com.v2.clsdk.model.LogonPrivInfoResult;
import com.v2.clsdk.multicast.DeviceDiscoverParams;
import com.v2.clsdk.multicast.DeviceDiscoverTask;
import com.v2.clsdk.multicast.DeviceRegisterParams;
import com.v2.clsdk.multicast.DeviceRegisterTask;
import com.v2.clsdk.multicast.SmartLinkStepOneTask;
import com.v2.clsdk.multicast.SmartLinkStepTwoTask;
import com.v2.clsdk.p2p.P2PCallback;
import com.v2.clsdk.player.CLXPlayer;
import com.v2.clsdk.smartlink.SmartLink;
import com.v2.clsdk.xmpp.MessageProcessor;
import com.v2.proxy.SDKProtocolBase;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.FullRelayProxy;
import com.v3.clsdk.WebSocketSessionParam;
import com.v3.clsdk.console.CLXSessionConsole;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.LogonIPAndPort;
import com.v3.clsdk.model.LogonPrivsInfo;
import com.v3.clsdk.model.StreamResultInfo;
import com.v3.clsdk.protocol.OnCameraMessageListener;
import com.v3.clsdk.session.CLSessionRouter;
import com.v3.clsdk.session.HolePunchManager;
import com.v3.clsdk.session.LogonSessionProxy;
import com.v3.clsdk.session.WebsocketSession;
import com.v3.httpclient.CLHttpClientManager;
import com.v3.httpclient.CLOnFailureCallback;
import com.v3.smartlinkopt.CLXSmartLinkOpt;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CLSDK extends BaseSDK implements SDKProtocolBase {

    private static final String TAG = "CLSDK";

    /**
     * Volatile so the double-checked locking in init publishes a fully built object to other
     * threads; uninit sets it back to null.
     */
    private static volatile CLSDK instance;
    /**
     * Read once by the constructor. Non-null turns on automatic DNS and receives the domain-update
     * result after the session router has been initialised.
     */
    private static CLXSDKInitCallback mCLXSDKInitCallback;
    /**
     * Static and read at call time by the binder wrapper built in setDeviceApi, so a later call to
     * setDeviceApi swaps the target for wrappers that already exist.
     */
    private static IDevice mDevice;
    /**
     * Retry count handed to CLDNS.updateGlobalDomains; defaults to 3 unless enableAutoDns sets it
     * before init.
     */
    private static int sRetryTimes = 3;

    static {
        // Runs once, when the class is first initialised and before any of its methods run, so
        // every listed library is loaded through CLXSoLoader before init or any other static call.
        CLXSoLoader.loadLibrary("mv3_platform");
        CLXSoLoader.loadLibrary("mv3_common");
        CLXSoLoader.loadLibrary("crypto.so");
        CLXSoLoader.loadLibrary("c++_shared");
        CLXSoLoader.loadLibrary("ssl.so");
        CLXSoLoader.loadLibrary("OKHttpNative");
        CLXSoLoader.loadLibrary("p2p");
        CLXSoLoader.loadLibrary("P2PWrapper");
        CLXSoLoader.loadLibrary("tcpbuffer");
        CLXSoLoader.loadLibrary("closeliP2P");
        CLXSoLoader.loadLibrary("protobuf");
        CLXSoLoader.loadLibrary("audiobuffer");
        CLXSoLoader.loadLibrary("mv3_sourceparser");
        CLXSoLoader.loadLibrary("mv3_mpplat");
        CLXSoLoader.loadLibrary("mp4mux");
        CLXSoLoader.loadLibrary("mp4muxproxy");
        CLXSoLoader.loadLibrary("mv3_playerbase");
        CLXSoLoader.loadLibrary("mv3_rtplayer");
        CLXSoLoader.loadLibrary("mv3_playerutils");
        CLXSoLoader.loadLibrary("coreservice");
        CLXSoLoader.loadLibrary("slink");
        CLXSoLoader.loadLibrary("mv3_mediarecorder");
        CLXSoLoader.loadLibrary("mv3_jni_4.0");
    }

    private Context mContext;

    /**
     * Only init calls this, under the class lock, always with the application context. If it
     * returns early, the instance still exists but mContext stays null and none of the later
     * services are started.
     */
    private CLSDK(final Context context, String productKey, String productSecret, CLDNS.ServerEnv serverEnv) {
        super(productKey, productSecret);
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString gives null when the key is absent, and a null metaData bundle is
            // guarded here, so an app with no "SN" entry goes on with setup.
            String value = appInfo.metaData != null ? appInfo.metaData.getString("SN") : null;

            // A non-empty "SN" meta-data value stops construction here, before the context is
            // stored.
            if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("")) {
                CLLog.e(TAG, "error: SN not match");
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        mContext = context;
        CLLog.d(TAG, String.format(Locale.CHINA, "SDK version=[%s]", getSdkVersion()));
        CLLog.d(TAG, String.format(Locale.CHINA, "ALLOW_FULLRELAY=[%s]"
                , GlobalConfig.ALLOW_FULLRELAY));

        // Must run before CLDNS.init and the later steps, because they build their paths from
        // DirectoryUtils.getAppFilesDir().
        DirectoryUtils.init(context);

        //===================初始化域名===========================

        CLDNS.init(DirectoryUtils.getAppFilesDir(), serverEnv);
        // Only the ProInt and StgInt environments count as international. This flag picks the
        // abroad or China address list below and sets LocaleUtils to non-domestic.
        boolean isInternational = (serverEnv == CLDNS.ServerEnv.ProInt
                || serverEnv == CLDNS.ServerEnv.StgInt);

        // Server files are prepared synchronously, because CLDNS config and cert paths are read by
        // the session-router setup that follows.
        initServerFiles(context, true, isInternational);

        // Player and full-relay files are prepared on a ThreadManager worker, so init returns
        // without waiting for them and they may still be in progress when the domain callback
        // fires.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                initPlayerFiles(context, true);
                initFullrelayFiles(context, true);
            }
        });

        LocaleUtils.setIsDomestic(!isInternational);
        FlowUtils.init(context, "Android_SDK", LocaleUtils.getLocale(), "");

        //==================Core service初始化=======================

        APIManager.getInstance().init(new BaseConfiguration.BaseConfigDataSource() {
            @Override
            public String getProductKey() {
                return CLSDK.getProductKey();
            }

            @Override
            public String getProductSecret() {
                return CLSDK.getProductSecret();
            }
        }, FlowUtils.getFlowInfo(mContext), FlowUtils.mUserAgent, SessionDef.getSelfSrcId(mContext));

        // The second argument is true only for Pro and ProInt; both staging environments pass
        // false.
        if (serverEnv == CLDNS.ServerEnv.Pro ||serverEnv ==CLDNS.ServerEnv.ProInt ) {
            CLHttpClientManager.init(CLDNS.getDomainList(), true);
        } else {
            CLHttpClientManager.init(CLDNS.getDomainList(), false);
        }

        // Copied into a final local so the anonymous data source below can capture it.
        final boolean isInternationalSdk = isInternational;
        // Automatic DNS is enabled exactly when a callback was registered through enableAutoDns
        // before init.
        boolean autoDns = mCLXSDKInitCallback != null;
        CLDNS.updateGlobalDomains(autoDns, sRetryTimes, new CLDNS.CLDNSDataSource() {

            @Override
            public List<DnsDomain> getDnsDomains() {

                // The request id is the MD5 of the current millisecond timestamp, so two calls in
                // the same millisecond share an id.
                String requestId = MD5Utils.md5(String.valueOf(System.currentTimeMillis()));
                GetGlobalDomainsResult result = APIManager.getInstance().getDnsRequestAPI().getGlobalDomains(requestId,
                        SessionDef.getSelfSrcId(mContext), "3.0.0.54-daf8fa118", new String [] { "closeli" });

                // Any null layer or a code other than 200 falls through to the null return, which
                // CLDNS receives as no domains.
                if (result != null && result.getCode() == 200 && result.getData() != null
                        && result.getData().getAddresses() != null) {
                    if (isInternationalSdk) {
                        return result.getData().getAddresses().getAbroad();
                    }
                    return result.getData().getAddresses().getChina();
                }

                return null;
            }

            // Every later subsystem is initialised here, only after the domain update finishes, so
            // statistics and session routing use the resolved domains. The user callback comes
            // last, after the router has been initialised.
            @Override
            public void onResult(boolean result, List<DnsDomain> domains) {
                // ===================elk 初始化=================================
                CLStatistic.init(CLSDK.this.mContext, SessionDef.getSelfSrcId(mContext), "", 0,
                        new CLStatisticSender() {
                            @Override
                            public int sendLog(byte[] data) {
                                // Statistics log data goes out over the session router's websocket
                                // session; whatever sendData returns is passed back to CLStatistic
                                // unchanged.
                                int sendDataRet = CLSessionRouter.getInstance().getWebsocketSession().sendData(data);
                                CLLog.d(TAG, String.format(Locale.CHINA, "Fullink send log result = %s, data length = %s", sendDataRet, data == null ? 0 : data.length));
                                return sendDataRet;
                            }
                        }
                );

                //===================CLSessionRouter初始化===================================
                CLSessionRouter.getInstance().init(context,
                        CLSDK.getProductKey(),
                        CLDNS.getConfigFilePath(),
                        CLDNS.getCertFilePath(),
                        DirectoryUtils.getAppFilesDir() + "ArcPlugin.ini", CLDNS.getLookupServer(),
                        new SessionDef.IGetLogonServerInfo() {
                            @Override
                            public LogonIPAndPort getLogonServerInfo() {
                                return APIManager.getInstance().getP2pRequestAPI().getXmppIPAddress(context);
                            }

                            @Override
                            public LogonPrivsInfo getLogonPrivsInfo() {

                                // An empty LogonPrivsInfo is returned when the call fails or the
                                // list does not hold exactly two entries, so callers always get a
                                // non-null object.
                                LogonPrivsInfo logonPrivsInfo = new LogonPrivsInfo();
                                LogonPrivInfoResult result = APIManager.getInstance().getP2pRequestAPI().getLogonPrivs();
                                CLLog.d(TAG, String.format(Locale.CHINA, "getLogonPrivsInfo result:%s,%s", result, result != null ? result.getR() : null));

                                if (result != null && result.getR() != null && result.getR().size() == 2) {

                                    // Later entries overwrite earlier ones field by field. Status
                                    // becomes true if either entry has a positive key status, and
                                    // the interface level comes from the last entry with positive
                                    // content.
                                    for (final LogonPrivInfo logonPrivInfo : result.getR()) {

                                        if (!TextUtils.isEmpty(logonPrivInfo.getOemInformation())) {
                                            logonPrivsInfo.setOemName(logonPrivInfo.getOemInformation());
                                        }

                                        if (!TextUtils.isEmpty(logonPrivInfo.getSoftwareId())) {
                                            logonPrivsInfo.setSoftwareId(logonPrivInfo.getSoftwareId());
                                        }

                                        if (logonPrivInfo.getKeyStatus() > 0) {
                                            logonPrivsInfo.setStatus(true);
                                        }

                                        if (logonPrivInfo.getContent() > 0) {
                                            logonPrivsInfo.setInterfaceLevel(logonPrivInfo.getContent());
                                        }
                                    }
                                }

                                return logonPrivsInfo;
                            }

                            // The ESD relay-address list is serialised to JSON with Gson and
                            // passed back as a string.
                            @Override
                            public String getRelayIpPort(final String domainName, String relayerPrefix, int relayerNumber, String token, final String srcId) {
                                String result = GsonUtils.toJson(APIManager.getInstance().getEsdAPI().getRelayIpInfoList(srcId, token, domainName, relayerPrefix, relayerNumber, null));
                                CLLog.d(TAG, String.format(Locale.CHINA, "getRelayIpPort result = %s", result));
                                return result;
                            }

                            // Always reports channel 1 to the session router.
                            @Override
                            public int getP2PChannel() {
                                return 1;
                            }
                        }, new P2PCallback(), new CLWebsocketCallback(),new CLTCPBufferCallback());

                // Reached after the router init on every domain-update result, success or not; the
                // boolean and list come straight from CLDNS.
                if (mCLXSDKInitCallback != null) {
                    mCLXSDKInitCallback.onResult(result, domains);
                }
            }
        });

    }

    /**
     * Throws IllegalStateException instead of returning null, before init succeeds and again after
     * uninit.
     */
    public static CLSDK getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException("Not initialized yet!!!");
        }
    }

    /**
     * Null or empty arguments throw InvalidParameterException. A repeat call while an instance
     * exists logs a warning and returns false without rebuilding anything.
     */
    public static boolean init(Context context, String productKey, String productSecret, CLDNS.ServerEnv serverEnv) {
        if (context == null
                || TextUtils.isEmpty(productKey)
                || TextUtils.isEmpty(productSecret)
                || serverEnv == null) {
            throw new InvalidParameterException("Params can not be null or empty.");
        }
        // Double-checked locking: the outer check avoids locking once initialised, and the inner
        // check stops two racing callers from both constructing.
        if (instance == null) {
            synchronized (CLSDK.class) {
                if (instance == null) {
                    // The application context is stored instead of the caller's context, so
                    // holding it for the SDK's lifetime does not keep an Activity alive.
                    instance = new CLSDK(context.getApplicationContext(), productKey, productSecret, serverEnv);
                    return true;
                }
            }
        }
        CLLog.w(TAG, "Initialize failed: already initialized");
        return false;
    }

    /**
     * The instance is cleared first, so getInstance starts throwing at once while the managers
     * below are being torn down.
     */
    public static void uninit() {
        instance = null;
        CLMessageManager.getInstance().clear();
        CloudManager.getInstance().uninit();
        CLSessionRouter.getInstance().uninit();
        CLStatistic.unit();
        CLHttpClientManager.getInstance().uninit();
        ServerConfigWrapper.getInstance().uninit();
    }

    //如果多地区的切换了，需要重新初始化ServerConfigWrapper 并reset sdk domain
    public void resetSDK(final Context context, String productKey, String productSecret, CLDNS.ServerEnv serverEnv) {

        // Only the server-config wrapper and session console are torn down. The full constructor
        // setup is not repeated: API manager, global-domain update, player and full-relay files,
        // statistics and session router are left as they were.
        ServerConfigWrapper.getInstance().uninit();
        CLXSessionConsole.uninit();

        // Key and secret are stored before the domain and HTTP layers are rebuilt, so anything
        // rebuilt below reads the new values.
        setProductKey(productKey);
        setProductSecret(productSecret);

        CLDNS.init(DirectoryUtils.getAppFilesDir(), serverEnv);
        boolean isInternational = (serverEnv == CLDNS.ServerEnv.ProInt
                || serverEnv == CLDNS.ServerEnv.StgInt);

        initServerFiles(context, true, isInternational);

        LocaleUtils.setIsDomestic(!isInternational);
        FlowUtils.init(context, "Android_SDK", LocaleUtils.getLocale(), "");

        if (serverEnv == CLDNS.ServerEnv.Pro ||serverEnv == CLDNS.ServerEnv.ProInt ) {
            CLHttpClientManager.init(CLDNS.getDomainList(), true);
        } else {
            CLHttpClientManager.init(CLDNS.getDomainList(), false);
        }

    }
    /**
     * Calling this static method initialises the class first, so the static block's library loads
     * have already run when this flag is set.
     */
    public static void enableSoLoader(boolean isEnable) {
        CLXSoLoader.enableSoLoder(isEnable);
    }

    /**
     * Both values are read only by the constructor, so this must be called before init to have any
     * effect.
     */
    public static void enableAutoDns(CLXSDKInitCallback clxsdkInitCallback, int retryTimes) {
        mCLXSDKInitCallback = clxsdkInitCallback;
        sRetryTimes = retryTimes;
    }

    public static void setAPIConfig(String key, String value) {
        APIManager.getInstance().setConfig(key, value);
    }

    /**
     * Replaces the device back end used by the smart-link binder and builds a new Hemu wrapper
     * around the given Hemu API.
     */
    public static void setDeviceApi(IDevice device, final IHemuApi hemuApi) {

        mDevice = device;
        // Each forwarding method reads the static mDevice at call time. When it is null, the
        // callback gets onResponse(null) so waiting callers still finish.
        CLXSmartLinkOpt.init(new IBinder() {
            @Override
            public <T extends GetCheckIdResultInfo> void getCheckId(String token, String deviceId, String checkId, CLCallback<T> callback) {
                if (mDevice != null) {
                    mDevice.getCheckId(token, deviceId, checkId, callback);
                } else {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }

            @Override
            public boolean setConfig(String k, String v) {
                return false;
            }

            @Override
            public <T extends BindWiredCameraInfoResult> void bindWiredCameraInfo(String token, String deviceId, String hwaddr, String wssid,
                                                                                  String wpassword, CLCallback<T> callback) {
                if (mDevice != null) {
                    mDevice.bindWiredCameraInfo(token, deviceId, hwaddr, wssid, wpassword, callback);
                } else {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }
        }, new IHemuApi() {
            @Override
            public <T extends PostToHemuResult> void postToHemu(String checkId, String tokenUrl, CLCallback<T> callback) {

            }

            // Forwards only when the captured hemuApi is non-null; otherwise a non-null callback
            // is answered with null.
            @Override
            public <T extends CloudLoginResult> void andIdLogOnByHemuV1(String checkId, String tokenUrl, CLCallback<T> callback) {
                if (hemuApi != null) {
                    hemuApi.andIdLogOnByHemuV1(checkId, tokenUrl, callback);
                } else {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }
            }

            @Override
            public <T extends CloudLoginResult> void andIdLogOnByHemuV2(String vendorCondCloudToken, String tokenUrl, CLCallback<T> callback) {

            }

            @Override
            public boolean setConfig(String k, String v) {
                return false;
            }

            @Override
            public boolean setHemuApiParams(String clientID, String clientKey) {
                return false;
            }
        });
    }

    /**
     * Builds one line per component, each starting with a newline and with a trailing newline at
     * the end. It calls into the session router's logon session and several native libraries, so
     * it is meant for use after init.
     */
    @Override
    public String getSDKVersion() {
        StringBuilder sb = new StringBuilder();
        sb.append("\nLogon: ").append(CLSessionRouter.getInstance().getLogonSession().getSDKVersion());
        sb.append("\nVideoPlayer: ").append(CLXPlayer.getVersion());
        sb.append("\nTcpBuffer: ").append(TCPBufferProxy.AM_Tcp_Buffer_Get_Version());
        sb.append("\nAudioBuffer: ").append(AudioBufferProxy.AM_Audio_Buffer_Get_Version());
        sb.append("\nMp4Mux: ").append(Mp4MuxProxy.AM_mp4mux_Get_Version());
        sb.append("\nMp4MuxProxy: ").append(Mp4MuxProxy.AM_mp4mux_proxy_Get_Version());
        sb.append("\nCoreServiceSDK: ").append(CoreServiceManager.getInstance().getVersion());
        sb.append("\nAppSDK: ").append(sdkVersion);
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Disconnects the session router before logging out of the cloud, then drops queued camera
     * messages.
     */
    @Override
    public void logout() {
        CLSessionRouter.getInstance().disconnect();
        CloudManager.getInstance().logoutCloud();
        CLMessageManager.getInstance().clear();
    }

    @Override
    public void registerCameraMessageListener(OnCameraMessageListener listener) {
        CLMessageManager.getInstance().addMessageListener(listener);
    }

    @Override
    public void unRegisterCameraMessageListener(OnCameraMessageListener listener) {
        CLMessageManager.getInstance().removeMessageListener(listener);
    }

    @Override
    public String getIPCPurchaseUrl(String is) {
        return PurchaseAddressBuilder.getIPCPurchaseUrl(is);
    }

    @Override
    public String getIPCInternationalPurchaseUrl(String is, String pid) {
        return PurchaseAddressBuilder.getIPCInternationalPurchaseUrl(is, pid);
    }

    /**
     * Returns the native handle owned by LogonSessionProxy; this class does not manage its
     * lifetime.
     */
    public long getP2pHandle() {
        return LogonSessionProxy.getInstance().getHandle();
    }

    /**
     * The full peer id is looked up by the camera's source id, so cameraInfo must not be null.
     */
    public String getP2pFullId(CameraInfo cameraInfo) {

        return CLMessageManager.getInstance().getFullPeerId(cameraInfo.getSrcId());
    }

    /**
     * The return code from SmartLink is only logged and is not passed back to the caller.
     */
    public void setSlinkParam(byte[] ipAddress, int port, int traceType) {
        //初始化slink oc接口 传ip
        int iRet = SmartLink.getInstance().setIPAddressAndParam(ipAddress, port, traceType);
        CLLog.d(TAG, "setSlinkParam ret is " + iRet);
    }

    /**
     * Registered with the session router as its TCP-buffer callback. Native code calls these
     * methods, which fan events out to FullRelayProxy, HolePunchManager and event logging.
     */
    private class CLTCPBufferCallback implements TCPBufferCallback {

        private static final String TAG = "CLTCPBufferCallback";

        /**
         * The native result code and message go straight to FullRelayProxy as an audio-talk status
         * change.
         */
        @Override
        public void HandleTCPBufferCB(int result, String recvMsg, long userData) {
            CLLog.d(TAG, "HandleTCPBufferCB result: "
                    + result);
            FullRelayProxy.getInstance().notifyAudioTalkStatusChanged(recvMsg, result);
        }

        @Override
        public void HandleTCPBufferCBUserData(int type, long userData) {
            CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBUserData, type=[%s], code=[%s] ", type, userData));
        }

        @Override
        public void HandleTCPBufferCBCommon(String msg, long userData) {
            CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBCommon, data=[%s]", msg));

            // A message that MessageProcessor reports as handled is consumed here. An empty
            // message skips that check and still goes to both FullRelayProxy notifications.
            if (!TextUtils.isEmpty(msg) && MessageProcessor.processTCPBufferCommon(msg, TAG)) {
                return;
            }

            // Unhandled messages go to both the generic common-message listeners and the
            // face-register listeners.
            FullRelayProxy.getInstance().notifyTCPBufferCommonMsg(msg);
            FullRelayProxy.getInstance().notifyFaceRgisterMessage(msg);
        }

        @Override
        public void HandleTCPBufferCBInternal(int type, String data, long userData) {

            CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBInternal, type = [%s], data = [%s]", type, data));
            // Only type 1 starts a relay address update; every other type is just logged.
            if (type == 1) {
                JSONObject json = null;
                String channelNo = "";
                // A parse failure leaves channelNo empty, and the raw data is still passed to
                // startUpdateRelayIpPort.
                try {
                    json = new JSONObject(data);
                    channelNo = json.optString("channelno");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the asynchronous response callback can use it.
                final String finalChannelNo = channelNo;
                CLSessionRouter.getInstance().startUpdateRelayIpPort(data, new CLCallback<StreamResultInfo>() {
                    @Override
                    public void onResponse(StreamResultInfo streamResultInfo) {
                        CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBInternal onResponse:%s", streamResultInfo));
                        CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBInternal iplist %s is null ", streamResultInfo.getResult()));
                        // The result is wrapped as {"sdkCode":0,"sdkData":<result>} and passed
                        // with -1 to the session router's update, which gets the relay list in
                        // that envelope form.
                        JSONObject result = new JSONObject();

                        try {
                            result.put("sdkCode", 0);
                            result.put("sdkData", streamResultInfo.getResult());
                            CLSessionRouter.getInstance().updateRelayIPAndPort(streamResultInfo.getDeviceId(), streamResultInfo.getShareId(), result.toString(), -1, finalChannelNo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Known types are routed first; since the switch has no early return, every type,
         * including those three, is then forwarded to FullRelayProxy.
         */
        @Override
        public void HandleTCPBufferCBType(int type, int code, String jsonContent, byte[] content, long userData) {
            CLLog.d(TAG, String.format(Locale.CHINA,
                    "HandleTCPBufferCBType, type=[%s],code=[%s],data=[%s]", type, code, jsonContent));
            // Types 18 and 19 go to HolePunchManager's channel-status and RTT handlers, and type
            // 17 goes to uploadTcpBufferLog with the same code and content.
            switch (type) {
                case 18:
                    HolePunchManager.getInstance().handleNewP2PChannelStatusMsg(code, jsonContent);
                    break;
                case 19:
                    HolePunchManager.getInstance().handleNewP2PChannelRTTMsg(code, jsonContent);
                    break;
                case 17:
                    uploadTcpBufferLog(code, jsonContent);
                    break;
            }

            FullRelayProxy.getInstance().notifyTCPBufferTypeMsg(type, code, jsonContent, content);
        }

    }

    /**
     * Reached from the type 17 branch of HandleTCPBufferCBType. Only code 2 produces an event;
     * other codes are only logged.
     */
    private void uploadTcpBufferLog(int code, String content) {
        CLLog.d(TAG, String.format(Locale.CHINA, "uploadTcpBufferLog, type = %s, data = %s", code, content));
        switch (code) {
            case 2:
                // The cast assumes newEventMsg returns a CLGPAVFluencyMessage for event "70004";
                // any other type would throw ClassCastException.
                CLGPAVFluencyMessage systemMsg = (CLGPAVFluencyMessage) CLGPManager.getInstance().newEventMsg("70004");
                systemMsg.setType(101);
                JSONObject jsonObject;
                String reqid = null;
                try {
                    jsonObject = new JSONObject(content);
                    reqid = jsonObject.optString("reqid");
                    systemMsg.setMsg(jsonObject.optString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the content is not valid JSON, the exception text becomes the message
                    // and reqid stays null, so the event is still reported.
                    systemMsg.setMsg(e.toString());
                }
                // The event is sent whether or not parsing worked.
                CLGPManager.getInstance().onEvent("70004", systemMsg, reqid);
                break;
        }
    }

    /**
     * Registered with the session router as the websocket callback. It reacts to relay-address
     * requests and common or connection messages and ignores the other callback kinds.
     */
    public class CLWebsocketCallback implements TCPBufferCallback {

        private static final String TAG = "CLWebsocketCallback";

        @Override
        public void HandleTCPBufferCBInternal(int type, String data, long userData) {

            CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBInternal, type = [%s], data = [%s]", type, data));

            // Type 0 with non-empty JSON asks the ESD API to assign a relay, using the device id,
            // channel name, channel number and token read from the payload.
            if (type == 0 && !TextUtils.isEmpty(data)) {
                JSONObject json ;
                try {
                    json = new JSONObject(data);
                    String deviceId = json.optString("deviceid");
                    String channelName = json.optString("channelname");
                    String channelNo = json.optString("channelno");
                    String token = json.optString("token");
                    APIManager.getInstance().getEsdAPI().assignRelayIp(token, channelName, channelNo, deviceId, new CLCallback<AssignRelayIpResult>() {
                        @Override
                        public void onResponse(AssignRelayIpResult assignRelayIpResult) {
                            // A null assignment is dropped without any update. Otherwise host and
                            // port are stored in WebSocketSessionParam before the websocket
                            // session is told to update, so both see the same address.
                            if (assignRelayIpResult != null) {
                                WebSocketSessionParam.getInstance().setIp(assignRelayIpResult.getRelayhost());
                                WebSocketSessionParam.getInstance().setPort(assignRelayIpResult.getRelayport());
                                JSONObject result = new JSONObject();
                                try {
                                    result.put("sdkCode", 0);
                                    result.put("sdkData", GsonUtils.toJson(assignRelayIpResult));
                                    // The same {"sdkCode":0,"sdkData":...} envelope with -1 is
                                    // used here as in the TCP-buffer callback, carrying the Gson
                                    // form of the assignment.
                                    WebsocketSession.getInstance().updateRelayIPAndPort(result.toString(), -1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void HandleTCPBufferCB(int type, String msg, long userData) {

        }

        @Override
        public void HandleTCPBufferCBUserData(int type, long userData) {

        }

        @Override
        public void HandleTCPBufferCBCommon(String msg, long userData) {

            CLLog.d(TAG, String.format(Locale.CHINA, "HandleTCPBufferCBCommon msg=[%s]", msg));

            if (!TextUtils.isEmpty(msg)) {
                // Connection messages are processed only when the common-message processor reports
                // that it did not handle the message.
                if (!MessageProcessor.processTCPBufferCommon(msg, TAG)) {
                    MessageProcessor.processConnectionMessage(msg, TAG);
                }
            }
        }

        @Override
        public void HandleTCPBufferCBType(int type, int code, String data, byte[] content, long userData) {

        }

    }

    /**
     * Uses the shared DeviceDiscoverTask singleton and sets callback and parameters before start,
     * so a second call changes the settings of that same task.
     */
    @Override
    public void deviceDiscover(DeviceDiscoverParams params, DeviceDiscoverTask.DeviceDiscoverCallback discoverCallback) {
        DeviceDiscoverTask discoverTask = DeviceDiscoverTask.getInstance();
        discoverTask.setDeviceDiscoverCallback(discoverCallback);
        discoverTask.setDeviceDiscoverParams(params);
        discoverTask.start();
    }

    @Override
    public void stopDeviceDiscovery() {
        DeviceDiscoverTask.getInstance().stop();
    }

    @Override
    public void deviceRegister(DeviceRegisterParams registerParams, DeviceRegisterTask.DeviceRegisterCallback registerCallback) {

        // A new task is created for each registration, so several registrations can run side by
        // side.
        DeviceRegisterTask task = new DeviceRegisterTask(registerParams, registerCallback);
        task.start();
    }

    @Override
    public void setSmartLinkParam(String ssid, int traceType, int port) {
        SmartLinkStepOneTask.getInstance().setParams(ssid, traceType, port);
    }

    @Override
    public void startSmartLink(String url, String ssid, int port) {

        // Both steps get the same route info before either starts, so neither runs with old
        // values.
        SmartLinkStepOneTask.getInstance().setRouteInfo(url, ssid, port);
        SmartLinkStepTwoTask.getInstance().setRouteInfo(url, ssid, port);
        SmartLinkStepOneTask.getInstance().start();
        SmartLinkStepTwoTask.getInstance().start();
    }

    /**
     * Each step is stopped only if it reports itself not closed, so calling this repeatedly or
     * before start does not stop a closed task again.
     */
    @Override
    public void stopSmartLink() {
        if (!SmartLinkStepOneTask.getInstance().isClosed()) {
            SmartLinkStepOneTask.getInstance().stop();
        }
        if (!SmartLinkStepTwoTask.getInstance().isClosed()) {
            SmartLinkStepTwoTask.getInstance().stop();
        }

    }

    public void addOnFailureCallback(CLOnFailureCallback callback) {
        CLHttpClientManager.getInstance().addOnFailureCallback(callback);
    }

    public void removeOnFailureCallback(CLOnFailureCallback callback) {
        CLHttpClientManager.getInstance().removeOnFailureCallback(callback);
    }

    /**
     * Always returns null.
     */
    @Override
    public IDeviceData createDeviceData() {
        return null;
    }

    /**
     * An empty token is only logged and is still written into the cloud account info.
     */
    @Override
    public void changeCloudToken(String token) {
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG,"input token is null");
        }
        CloudManager.getInstance().getAccountInfo().setToken(token);
    }

}
