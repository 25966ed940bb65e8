/*
 * Turns real-time, playback, cloud-record, local-file and raw-JSON play requests into a player
 * JSON and starts it on one PlayWindow, which is shown either as a SurfaceView or on a given
 * Surface. The parameter-object entry points check their input, stamp a fresh context and start a
 * worker thread. That worker decrypts and parses the play info, picks RTSP, HTTP or a cloud M3U,
 * and gets a stream URL over P2P when enabled, otherwise from the service, before calling
 * mPlayWin.play. The JSON entry points instead prepare the request through a BusinessManager on a
 * worker and return it through mBusinessHandler, which drops any message whose tag no longer
 * matches the current request tag. setWindowListener wraps the caller's listener in a dynamic
 * proxy: when a P2P stream fails with selected codes, the proxy stops the play and replays the
 * saved parameters with P2P off.
 */
package com.open.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.open.common.business.BusinessManager;
import com.open.common.crypt.Decrypter;
import com.open.common.crypt.Encrypter;
import com.open.common.log.Logger;
import com.open.common.params.OpenUserInfo;
import com.open.common.play.CloudPBCamera;
import com.open.common.play.HttpPBCamera;
import com.open.common.play.HttpRTCamera;
import com.open.common.play.PlayWindow;
import com.open.common.play.PlayerParams;
import com.open.common.play.RtspPBCamera;
import com.open.common.play.RtspRTCamera;
import com.open.opensdk.api.RestApiConfig;
import com.open.opensdk.listener.PlayerListenerAdapter;
import com.open.opensdk.login.LoginListener;
import com.open.opensdk.media.Device;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.media.GestureListener;
import com.open.opensdk.media.GetStreamUrlTask;
import com.open.opensdk.media.IPlayerListener;
import com.open.opensdk.media.RunnableRest;
import com.open.opensdk.media.VideoPlayParameter;
import com.open.opensdk.params.PlayCloudParams;
import com.open.opensdk.params.PlaybackParams;
import com.open.opensdk.params.RealTimeParams;
import com.open.opensdk.utils.MD5Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance drives one render target. mIndex goes with every progress and player callback, so a
 * caller running several windows can tell them apart.
 */
public class OpenSDK_PlayWindow {

    private static final String TAG = "OpenSDK_PlayWindow";

    /**
     * The caller's listener as last given to setWindowListener. The logHelper methods send
     * progress records to it directly, while player callbacks reach it through the proxy installed
     * in mListenerAdapter.
     */
    private OpenSDK_EventListener mEventListener;
    /**
     * Created by either init method and registered on mPlayWin. It holds the index, request id and
     * proxied listener, and onPlayerResult reports errors through it; setIndex uses it without a
     * null check, so an init method must run first.
     */
    private PlayerListenerAdapter mListenerAdapter;

    private int mIndex;
    /**
     * Null until initPlayWindow or initPlayWindowWithSurface runs. Several methods below check for
     * that and return a fallback value such as -1, false or -1.0f instead of calling it.
     */
    private PlayWindow mPlayWin;
    /**
     * Values for Message.what, so that mBusinessHandler routes a prepared JSON to playInside (0)
     * or playBroInside (1).
     */
    private int PLAYER_TYPE_PLAYER = 0;
    private int PLAYER_TYPE_BROPLAYER = 1;
    /**
     * Set by playInside and playBroInside: 0 when the prepared JSON has no isP2pUrl flag, 1 for a
     * P2P URL, 2 otherwise. getCurrentStreamMode overwrites it from mIsUseP2P.
     */
    private int mCurPlayProtocolType = 0;

    private String mContext = null;// 播放显示surfaceview传入回调标识
    /**
     * Context of the secondary (brother) player. The "brother+" prefix keeps it from ever
     * equalling a numeric mContext; it is regenerated on each brother play and stop.
     */
    private String mBroContext = null;
    private int mPlayReqTag = 1000;// 播放请求的TAG，停止、开始时均自增减一，处理中断请求
    private int mPlayBroReqTag = 999;// 播放请求的TAG，停止、开始时均自增减一，处理中断请求
    /**
     * Last touch position accepted by doTranslate; the next move measures its delta from here.
     */
    private float preX, preY;
    private boolean isGetp2pPortSuccess = false;
    /**
     * True on the parameter-object paths (playCloud, playback, playRealTime) and false on the JSON
     * paths. The listener proxy sends the OpenSDKPlayBegin record only while it is false.
     */
    private boolean mIsOpensdk = true;
    /**
     * Passed as the error string to onPlayerResult on most task failures; this class reads it but
     * never assigns it.
     */
    protected String mErrorCode;
    /**
     * Taken from the camera object's requestId by parseRequestIdFromJsonString and written into
     * every progress record. It keeps its previous value when a new JSON carries no id.
     */
    private String mRequestId = "";
    /**
     * Decided per JSON request: true only for a playback camera class with a non-empty
     * recordFileList. In that case the BusinessManager is kept alive and the player gets URLs
     * itself through its handle.
     */
    private boolean m_isGetUrlInMediaStream = false;

    /**
     * Last values given to setViewProportion, added to every JSON played through playInside; 0
     * until set.
     */
    private int mViewProportionWidth = 0;
    private int mViewProportionHeight = 0;

    /**
     * Whether the URL now in use came from the P2P branch of a task. Each URL getter sets it. It
     * is read by the RTSV encrypt decision, isReplayWithMts and getCurrentStreamMode.
     */
    private boolean mIsUseP2P = false;
    /**
     * Copy of the last accepted real-time request, which the listener proxy replays with P2P
     * turned off when it falls back.
     */
    private RealTimeParams mRealTimeParams = null;
    private PlaybackParams mPlaybackParams = null;// 由于播放界面可以在普通播放、按时间录像回放、按文件录像回放之间切换，故需要记录当前使用哪种流
    /**
     * 0 after playRealTime, 1 after playback; it tells the listener proxy which saved parameters
     * to replay. The cloud and JSON paths leave it unchanged.
     */
    private int mPullStreamType; // 标识当前拉哪种类型的流
    private static final int ALARM_RECORD = 1000; // 告警录像

    private long mCurrentTime = 0L;// 上一次平移的时间

    /**
     * Built without an explicit Looper, so it delivers on the thread that constructed this object.
     * Workers post prepared JSON here so that playInside and playBroInside run on that thread.
     */
    private Handler mBusinessHandler = new Handler() {
        public void handleMessage(Message msg) {

            // 首先判断请求是否中断，tag不一致则说明请求已被停止，直接丢弃
            if (mPlayReqTag != msg.arg1 && mPlayBroReqTag != msg.arg1) {
                // A message is kept if its tag matches either counter. The main counter starts at
                // 1000 and counts up, and the brother counter starts at 999 and counts down, so
                // main tags 1001, 1002 never meet brother tags 998, 997.
                Logger.d(TAG, "process has been stoped, so ignore this callback");
                return;
            }

            // The JSON from BusinessManager.prepare, or the raw request when URLs are fetched
            // inside the media stream. It is scanned for P2P/MTS progress keys before it is
            // dispatched.
            String jsonString = (String) msg.obj;
            OpenSDK_PlayWindow.this.logHelperForP2POrMts(jsonString);
            if (msg.what == PLAYER_TYPE_PLAYER) {
                playInside(jsonString);
            } else if (msg.what == PLAYER_TYPE_BROPLAYER) {
                playBroInside(jsonString);
            }
        }
    };

    static {
        // Runs once when the class loads, before any instance is built or any player class below
        // is used.
        Loader.init();
    }

    /**
     * Assigned only when m_isGetUrlInMediaStream is true. That manager is not torn down here,
     * because playInside passes its handle to the player as businessHandle.
     */
    BusinessManager mBusinessManager;

    /**
     * Every stop method unsubscribes it from LoginListener and then clears it, so an observer is
     * never unsubscribed twice.
     */
    private LoginListener.ILoginObserver loginObserver;

    /**
     * Rebuilt from each JSON request on its worker thread. playInside and playBroInside record the
     * P2P flags on it, so it must be built before the handler message arrives.
     */
    private VideoPlayParameter mVideoParameter;

    /**
     * Shared by all instances, created with mode 1 on the first decryptPlayInfo call and kept for
     * the life of the process.
     */
    private static Decrypter msDecrypter;

    // 播放云录像。m3uUrl不为空时直接使用，为空时再请求获取
    private class PlayCloudTask extends GetStreamUrlTask {
        private PlayCloudParams params;
        /**
         * Filled in run() from the decrypted play info. getCloudUrl reads it, so it may only be
         * called after the parse step succeeds.
         */
        private DevicePlayInfo devicePlayInfo;

        public PlayCloudTask(PlayCloudParams params) {
            this.params = params;
        }

        /**
         * A non-empty m3u URL from the caller skips the lookup and comes back with an empty token.
         * Otherwise source type 1 asks getPaasCloudM3U with stream info, record region and path,
         * and type 3 asks getLCCloudM3U with the record id. Any other type leaves the result null,
         * which run() reports as a failure.
         */
        private M3UData getCloudUrl() {
            M3UData ret = null;
            if (!TextUtils.isEmpty(params.getM3uUrl())) {
                ret = new M3UData();
                ret.url = params.getM3uUrl();
                ret.token = "";
                return ret;
            }
            switch (devicePlayInfo.getSourceType()) {
            case 1:
                ret = getPaasCloudM3U(devicePlayInfo.getToken(), devicePlayInfo.getStreamInfo(),
                        devicePlayInfo.getDeviceId(), String.valueOf(params.getChannelId()), params.getRecordRegionId(),
                        params.getRecordPath());
                break;
            case 3:
                ret = getLCCloudM3U(devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(),
                        String.valueOf(params.getChannelId()), params.getRecordId(), params.getRecordRegionId());
                break;
            default:
                break;
            }
            if (ret != null) {
                Logger.d(TAG, "cloud m3u: get m3u seccess");
            }
            return ret;
        }

        /**
         * Reads streamEntryAddr from the stream-info JSON. A parse error or missing key is logged
         * and gives "", so the slice prefix then begins with the path alone.
         */
        private String getStreamEntryAddress(String streamInfo) {
            try {
                JSONObject jsonObject = new JSONObject(streamInfo);
                String streamEntryAddr = jsonObject.getString("streamEntryAddr");
                if (streamEntryAddr == null) {
                    throw new Exception("address is error\n");
                }
                return streamEntryAddr;
            } catch (Exception e) {
                Logger.d(TAG, e.toString());
                return "";
            }
        }

        @Override
        public void run() {
            // The do/while(false) lets each step that fails report its error and break to the end,
            // without nesting.
            super.run();

            do {
                Logger.d(TAG, "playCloud...");

                // 1.解密playinfo
                params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));

                if (TextUtils.isEmpty(params.getPlayInfo())) {
                    Logger.d(TAG, "decrypt playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 2.解析playinfo
                devicePlayInfo = new DevicePlayInfo();
                if (OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo()) != 0) {
                    Logger.d(TAG, "parse playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 3.获取云录像M3U地址
                M3UData m3uData = getCloudUrl();
                if (m3uData == null) {
                    Logger.e(TAG, "play cloud url is null");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 4.秘钥处理
                String deviceId = devicePlayInfo.getDeviceId();
                // psk starts as the device id and generateKey may replace it. It stays the device
                // id for platform -1, and for platform 3 or 4 unless encryptMode is 1.
                String psk = deviceId;

                int platForm = devicePlayInfo.getPlatForm();
                int encryptMode = devicePlayInfo.getEncryptMode();

                psk = generateKey(deviceId, psk, platForm, encryptMode);

                // 5.封装播放参数
                PlayerParams playerparams = new PlayerParams();
                playerparams.setToken(devicePlayInfo.getToken());

                playerparams.setContext(mContext);
                playerparams.setStreamSaveDirectory(OpenSDK_Utils.getStreamSaveDirectory());
                // The class name tells the player which nested camera object in the JSON to read;
                // handleLog finds the camera the same way.
                playerparams.setClassName("CloudPBCamera");

                CloudPBCamera camera = new CloudPBCamera();
                camera.setEncryptType(devicePlayInfo.getEncryptType());
                camera.setPsk(psk);
                camera.setPwd(devicePlayInfo.getLoginPassword());

                camera.setM3uUrl(m3uData.url);// 云录像回放用的M3U播放地址
                camera.setOffsetTime(params.getOffsetTime());

                camera.setSpeed(1);
                camera.setTimeout(3000);

                // Source type 1 uses auth type 2, proto type 8 and a slice request JSON sent under
                // the stream entry address. Every other type uses proto type 0 and a query-string
                // URL on the open API host.
                if (devicePlayInfo.getSourceType() == 1) {
                    camera.setAuthType(2);
                    camera.setiProtoType(8);
                    // 请求ts分片时附带的数据：{"token":"xxx","deviceId":"xxx","channelId":"xxx","recordRegionId":"xxx"}
                    String sliceReqJson = "{\"token\":\"" + m3uData.token + "\",\"deviceId\":\""
                            + devicePlayInfo.getDeviceId() + "\",\"channelId\":\"" + params.getDeviceId() + "-"
                            + params.getChannelId() + "\",\"recordRegionId\":\"" + params.getRecordRegionId() + "\"}";
                    // The channel segment is deviceId-channelId; for example device AB with
                    // channel 0 ends the prefix in /channels/AB-0.
                    camera.setSlicePrefix(getStreamEntryAddress(devicePlayInfo.getStreamInfo())
                            + "/storage/records/generateRecordDavUrl/channels/" + params.getDeviceId() + "-"
                            + params.getChannelId());
                    camera.setToken(devicePlayInfo.getToken());
                    camera.setSliceReqJson(sliceReqJson);
                } else {
                    camera.setiProtoType(0);
                    // The scheme follows OpenSDK_Api.getProtoType(): 1 gives https, any other
                    // value gives http.
                    String sliceReqUrl = OpenSDK_Api.getProtoType() == 1 ? "https://" : "http://";
                    sliceReqUrl += OpenSDK_Api.getOpenApiHost() + "/openapi/generateDavUrlByPath?channelId="
                            + params.getChannelId() + "&token=" + devicePlayInfo.getToken() + "&deviceId="
                            + params.getDeviceId();
                    camera.setSlicePrefix(sliceReqUrl);
                    camera.setToken(devicePlayInfo.getToken());
                }

                // The ext info repeats the device, channel and record id with record type 0.
                // OpenUserInfo marks the source "lc" for type 3 and "paas" for every other type.
                CloudPBCamera.M3UExtInfo m3uExtInfo = new CloudPBCamera.M3UExtInfo();
                m3uExtInfo.setDeviceSN(devicePlayInfo.getDeviceId());
                m3uExtInfo.setChannelId(params.getChannelId());
                m3uExtInfo.setRecordId(params.getRecordId());
                m3uExtInfo.setRecordType(0);
                // 添加OpenUserInfo
                OpenUserInfo obj = new OpenUserInfo();
                obj.setSourceType(devicePlayInfo.getSourceType() == 3 ? "lc" : "paas");
                obj.setToken(devicePlayInfo.getToken());
                m3uExtInfo.setOpenUserInfo(obj);
                camera.setM3uExtInfo(m3uExtInfo);
                playerparams.setCamera(camera);

                Logger.d(TAG, playerparams.toJson());

                // 6.播放
                mPlayWin.play(playerparams.toJson());

            } while (false);
        }
    };

    // 描述：播放录像，包含按时间段回放和按文件回放
    private class PlaybackTask extends GetStreamUrlTask {
        private PlaybackParams params;
        private DevicePlayInfo devicePlayInfo;
        private String appendUrl;
        private String encryptionMode;
        private String type;
        /**
         * Copy of mPlayReqTag taken when the task is built on the caller's thread. run() compares
         * it once before the URL lookup, so a stopPlay in between ends the task with no result.
         */
        private final int taskPlayReqTag;

        public PlaybackTask(PlaybackParams params) {
            this.params = params;
            taskPlayReqTag = mPlayReqTag;
        }

        // 将流类型int处理成String
        private String convertStreamTypeToString() {
            String streamType = "main";
            if (params.getStreamType() == 0) {
                streamType = "main";
            } else if (params.getStreamType() == 1) {
                streamType = "extra1";
            } else if (params.getStreamType() == 2) {
                streamType = "extra2";
            } else if (params.getStreamType() == 3) {
                streamType = "extra3";
            } else if (params.getStreamType() == 4) {
                streamType = "extra4";
            }
            return streamType;
        }

        /**
         * Tries P2P first when enabled; a non-empty result sets mIsUseP2P and is returned as it
         * is. Otherwise the flag is cleared and the address comes from the service: getPlayAddress
         * with a built path when the device has no long-link address, or else a per-source call.
         */
        private String getUrlByFile() {
            String ret = null;
            if (params.isEnableP2P()) {
                ret = getP2PPlaybackByFile(devicePlayInfo, type, params.getFileId());
                if (!TextUtils.isEmpty(ret)) {
                    Logger.d(TAG, "use p2p");

                    mIsUseP2P = true;
                    return ret;
                }
            }

            // 失败之后，走mts获取地址
            mIsUseP2P = false;

            // 拼URL
            appendUrl = "/playback" + "/" + params.getFileId();
            if (devicePlayInfo.getEncryptType() != 0) {
                appendUrl = appendUrl + "/" + "encrypt";
            }
            if (devicePlayInfo.getEncryptType() == 3) {
                appendUrl = appendUrl + "/" + "TCM";
            }
            if (!type.equals("RTSP")) {
                appendUrl = appendUrl + "/" + "PBSV1";
            }

            // appendUrl is used only on this branch, with design "first"; the per-source calls
            // below build their own requests.
            if (!devicePlayInfo.isHasLongLinkAddress()) {
                return getPlayAddress(appendUrl, devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(), false,
                        "first", "");
            }

            switch (devicePlayInfo.getSourceType()) {
            case 1:
                String streamType = convertStreamTypeToString();
                // Source type 1 names the channel as deviceId-channelId and passes the stream type
                // by name, with encryptionMode from run().
                ret = getPaasStreamUrlFilePlayback(devicePlayInfo.getToken(), devicePlayInfo.getEncryptType() + "",
                        type, params.getFileId(),
                        devicePlayInfo.getDeviceId() + "-" + params.getChannelId() + "",
                        devicePlayInfo.getStreamInfo(), streamType, 0, encryptionMode);
                break;
            case 3:
                // Source type 3 uses the generic lookup in playbackByRecordId mode with the file
                // id and leaves the time fields empty.
                ret = getPlayAddressOpt(devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(),
                        String.valueOf(params.getChannelId()), String.valueOf(params.getStreamType()),
                        "playbackByRecordId", "", type, "", "false", params.getFileId(), "",
                        "", true, 1, devicePlayInfo.getStreamInfo(), "");
                break;
            // An unknown source type leaves ret null, and run() turns that into an error result.
            default:
                Logger.d(TAG, "device type param is error\n");
                break;
            }

            return ret;
        }

        /**
         * Formats begin and end millis in the default time zone as yyyy_MM_dd_HH_mm_ss. That form
         * is used by the P2P call, the path and the type-3 lookup; source type 1 formats them
         * again as yyyyMMdd'T'HHmmss.
         */
        private String getUrlByTime() {

            // 时间转字符串
            SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
            String sBegin = sf.format(new Date(params.getBeginTime()));
            String sEnd = sf.format(new Date(params.getEndTime()));

            String ret = null;
            if (params.isEnableP2P()) {
                // 尝试使用p2p获取url
                ret = getP2PPlaybackByTime(devicePlayInfo, params.getChannelId(), type, params.getStreamType(), sBegin,
                        sEnd);
                if (!TextUtils.isEmpty(ret)) {
                    Logger.d(TAG, "use p2p");

                    // 标记使用了p2p
                    mIsUseP2P = true;
                    return ret;
                }
            }

            // 失败之后，走mts获取地址
            mIsUseP2P = false;

            // 拼URL
            appendUrl = "/playback" + "/" + params.getChannelId() + "/" + sBegin + "-" + sEnd;
            if (devicePlayInfo.getEncryptType() != 0) {
                appendUrl = appendUrl + "/" + "encrypt";
            }
            if (devicePlayInfo.getEncryptType() == 3) {
                appendUrl = appendUrl + "/" + "TCM";
            }
            if (!type.equals("RTSP")) {
                appendUrl = appendUrl + "/" + "PBSV1";
            }

            if (!devicePlayInfo.isHasLongLinkAddress()) {
                return getPlayAddress(appendUrl, devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(), false,
                        "first", "");
            }

            switch (devicePlayInfo.getSourceType()) {
            case 1:
                SimpleDateFormat sf2 = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
                String sBeginFormat = sf2.format(new Date(params.getBeginTime()));
                String sEndFormat = sf2.format(new Date(params.getEndTime()));

                String streamType = convertStreamTypeToString();

                ret = getPaasStreamUrlTimePlayback(devicePlayInfo.getToken(),
                        devicePlayInfo.getDeviceId() + "-" + params.getChannelId() + "",
                        devicePlayInfo.getEncryptType() + "", type, sBeginFormat, sEndFormat,
                        devicePlayInfo.getStreamInfo(), streamType, encryptionMode);
                break;
            case 3:
                ret = getPlayAddressOpt(devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(),
                        String.valueOf(params.getChannelId()), String.valueOf(params.getStreamType()),
                        "playbackByTime", "", type, "", "false", "", sBegin, sEnd, true, 1,
                        devicePlayInfo.getStreamInfo(), "");
                break;
            default:
                Logger.d(TAG, "device type param is error\n");
                break;
            }

            return ret;
        }

        public void run() {
            super.run();

            Logger.d(TAG, "playback");

            do {
                if (TextUtils.isEmpty(params.getPlayInfo())) {
                    Logger.e(TAG, "playInfo is empty");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 先解密， playInfo 为加密字段，需要添加解密操作
                params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));

                if (TextUtils.isEmpty(params.getPlayInfo())) {
                    Logger.d(TAG, "decrypt playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 解析playInfo
                devicePlayInfo = new DevicePlayInfo();
                int ret = OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo());
                if (ret != 0) {
                    Logger.d(TAG, "parse playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 获取解密模式
                int encryptType = devicePlayInfo.getEncryptType();
                String loginName = devicePlayInfo.getLoginName();
                String loginPassword = devicePlayInfo.getLoginPassword();
                // Name and password are used only as a pair: if either is empty, both are sent
                // empty.
                if (loginName.isEmpty() || loginPassword.isEmpty()) {
                    loginName = "";
                    loginPassword = "";
                }

                // 默认走RTSP协议，设备支持PBSV1/PBSV2时改用RTSV1
                type = "RTSP";
                // getAbilities() must return a non-null list, because contains is called on it
                // here and by the helpers below.
                List<String> abilities = devicePlayInfo.getAbilities();
                if (abilities.contains("PBSV1") || abilities.contains("PBSV2")) {
                    type = "RTSV1";
                }

                // encryptionMode goes to the source-type-1 lookup. Together with mIsUseP2P it also
                // decides RTSV encryption on the HTTP camera.
                encryptionMode = "NotEncrypt";
                if (isSupportPrivateEncrypt(abilities)) {
                    encryptionMode = "PrivateEncrypt";
                }

                // 请求已被取消则不再继续
                if (taskPlayReqTag != mPlayReqTag) {
                    Logger.d(TAG, "app cancel this request");
                    break;
                }

                // An empty fileId selects time-range playback; any file id selects file playback,
                // and the time range is then used only in the RTSP ext info.
                String url = "";
                if (TextUtils.isEmpty(params.getFileId())) {
                    url = getUrlByTime();
                } else {
                    url = getUrlByFile();
                }

                if (TextUtils.isEmpty(url)) {
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 秘钥处理
                String deviceId = devicePlayInfo.getDeviceId();
                String psk = deviceId;
                psk = generateKey(deviceId, psk, devicePlayInfo.getPlatForm(), devicePlayInfo.getEncryptMode());

                PlayerParams playerparams = new PlayerParams();
                playerparams.setToken(devicePlayInfo.getToken());
                playerparams.setContext(mContext);
                playerparams.setStreamSaveDirectory(OpenSDK_Utils.getStreamSaveDirectory());

                // RTSP gets an RtspPBCamera with the URL and ext info for channel, file and time
                // range, with forceMts off. Every other protocol gets an HttpPBCamera.
                if (type.equals("RTSP")) {
                    RtspPBCamera camera = new RtspPBCamera();
                    camera.setEncryptType(encryptType);
                    camera.setUsername(loginName);
                    camera.setPwd(loginPassword);
                    camera.setPsk(psk);

                    camera.setOffsetTime(params.getOffsetTime());
                    camera.setReverse(false);
                    camera.setSpeed(1);
                    camera.setRtspURL(url);
                    RtspPBCamera.RtspExtInfo rtspExtInfo = new RtspPBCamera.RtspExtInfo();
                    rtspExtInfo.setStreamType(params.getStreamType());
                    rtspExtInfo.setChannelId(params.getChannelId());
                    rtspExtInfo.setDeviceSN(devicePlayInfo.getDeviceId());
                    rtspExtInfo.setFileId(params.getFileId());
                    rtspExtInfo.setBeginTime(params.getBeginTime());
                    rtspExtInfo.setEndTime(params.getEndTime());
                    rtspExtInfo.setForceMts(false);
                    camera.setRtspExtInfo(rtspExtInfo);

                    playerparams.setCamera(camera);
                    playerparams.setContext(mContext);
                    playerparams.setClassName("RTSPPBCamera");

                } else {
                    HttpPBCamera camera = new HttpPBCamera();
                    camera.setEncryptType(encryptType);
                    camera.setUsername(loginName);
                    camera.setPwd(loginPassword);
                    camera.setPsk(psk);

                    camera.setOffsetTime(params.getOffsetTime());
                    camera.setSharedLinkMode(0);
                    camera.setHandleKey("");
                    camera.setHttpURL(url);
                    camera.setTls(false);
                    camera.setRTSVEncrypt(false);
                    // TLS stays off and the transport is fixed at 1. RTSV encryption starts off
                    // and is switched on when the inherited getEncryptionMode() reports
                    // PrivateEncrypt, or when the device has private encryption and the URL came
                    // from P2P.
                    camera.setTransportProtocol(1);

                    // 支持私有加密，配合混合流 enableP2P
                    if (getEncryptionMode().equals("PrivateEncrypt")
                            || (encryptionMode.equals("PrivateEncrypt") && mIsUseP2P)) {
                        camera.setRTSVEncrypt(true);
                    }

                    // The connect timeout is 10, raised to 30 for devices that list the Dormant
                    // ability.
                    camera.setConnTimeout(10);
                    if (isBatteryDevice(devicePlayInfo.getAbilities())) {
                        Logger.d(TAG, "isBatteryDevice, pull stream timeout 30s");
                        camera.setConnTimeout(30);
                    }

                    HttpPBCamera.HttpExtInfo httpExtInfo = new HttpPBCamera.HttpExtInfo();
                    httpExtInfo.setDeviceSN(devicePlayInfo.getDeviceId());
                    camera.setHttpExtInfo(httpExtInfo);

                    playerparams.setCamera(camera);
                    playerparams.setClassName("HttpPBCamera");
                }

                Logger.d(TAG, "params" + playerparams.toJson());

                mPlayWin.play(playerparams.toJson());

            } while (false);
        }
    };

    // 播放直播
    // 1.根据enableP2P开关，尝试使用p2p获取直播URL，失败则改用其他方式获取
    // 2.根据源和设备类型，获取直播URL
    // 3.初始化PlayerParams
    private class PlayRealTimeTask extends GetStreamUrlTask {
        private RealTimeParams params;
        private DevicePlayInfo devicePlayInfo;
        private String appendUrl;

        private String type;
        private String design;
        private String encryptionMode;
        private final int taskPlayReqTag;// 创建任务时的请求TAG，用于判断请求是否已被取消

        public PlayRealTimeTask(RealTimeParams params) {
            this.params = params;
            taskPlayReqTag = mPlayReqTag;
        }

        // 将流类型int处理成String
        private String convertStreamTypeToString() {
            // Separate ifs, but the same mapping as playback: 1..4 become extra1..extra4 and
            // anything else becomes main.
            String streamType = "main";
            if (params.getStreamType() == 1) {
                streamType = "extra1";
            }
            if (params.getStreamType() == 2) {
                streamType = "extra2";
            }
            if (params.getStreamType() == 3) {
                streamType = "extra3";
            }
            if (params.getStreamType() == 4) {
                streamType = "extra4";
            }
            return streamType;
        }

        // 获取url信息
        private String getRealTimeUrl() {

            String url = null;

            if (params.isEnableP2P()) {
                url = getP2PStreamUrlReal(devicePlayInfo, params.getChannelId(), type, design, params.getStreamType());
                if (!TextUtils.isEmpty(url)) {
                    Logger.d(TAG, "use p2p: " + url);

                    mIsUseP2P = true;
                    return url;
                }
            }

            mIsUseP2P = false;

            if (!devicePlayInfo.isHasLongLinkAddress()) {
                return getPlayAddress(appendUrl, devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(), false,
                        design, "");
            }

            // sourceType (1:paas || 3:lc)
            switch (devicePlayInfo.getSourceType()) {
            case 1:
                String streamType = convertStreamTypeToString();
                // Design "first" asks for the plain real stream; "second", chosen when SharedLink
                // is allowed, asks through getPaasStreamUrlVisualTalk.
                if (design.equals("first")) {
                    url = getPaasStreamUrlReal(devicePlayInfo.getToken(), streamType, type,
                            devicePlayInfo.getEncryptType() + "",
                            devicePlayInfo.getDeviceId() + "-" + params.getChannelId() + "",
                            devicePlayInfo.getStreamInfo(), encryptionMode);
                } else {
                    url = getPaasStreamUrlVisualTalk(devicePlayInfo.getToken(), streamType, type,
                            devicePlayInfo.getEncryptType() + "",
                            devicePlayInfo.getDeviceId() + "-" + params.getChannelId() + "",
                            devicePlayInfo.getStreamInfo(), encryptionMode);
                }
                break;
            case 3:
                // Source type 3 passes the real mode, "device", the protocol and design, and
                // "true" where the playback lookups pass "false".
                url = getPlayAddressOpt(devicePlayInfo.getToken(), devicePlayInfo.getDeviceId(),
                        String.valueOf(params.getChannelId()), String.valueOf(params.getStreamType()),
                        "real", "device", type, design,
                        "true", "", "", "", true, 1, devicePlayInfo.getStreamInfo(), "");
                break;
            default:
                Logger.d(TAG, "device type param is error\n");
                break;
            }

            return url;
        }

        public void run() {
            super.run();

            Logger.d(TAG, "playReal......");

            do {
                // 先解密， playInfo 为加密字段，需要添加解密操作
                params.setPlayInfo(decryptPlayInfo(params.getDeviceId(), params.getPlayInfo()));

                if (TextUtils.isEmpty(params.getPlayInfo())) {
                    Logger.d(TAG, "decrypt playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // 解析playInfo
                devicePlayInfo = new DevicePlayInfo();
                int ret = OpenSDK_Utils.parsePlayInfo(devicePlayInfo, params.getPlayInfo());
                if (ret != 0) {
                    Logger.d(TAG, "parse playInfo error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                Logger.d(TAG, "abilities: " + devicePlayInfo.getAbility());

                String deviceUuid = devicePlayInfo.getDeviceId();
                // 准备数据
                int encryptType = devicePlayInfo.getEncryptType();
                String reqToken = devicePlayInfo.getToken();
                String deviceId = devicePlayInfo.getDeviceId();
                String loginName = devicePlayInfo.getLoginName();
                String loginPassword = devicePlayInfo.getLoginPassword();

                // 初始化设定值
                type = "RTSP";
                // Defaults are RTSP with design "first"; the abilities below may change both.
                design = "first";

                // 播放URL
                appendUrl = "/real/" + params.getChannelId() + "/" + params.getStreamType();
                if (devicePlayInfo.getEncryptType() != 0) {
                    appendUrl = appendUrl + "/" + "encrypt";
                }

                List<String> abilities = devicePlayInfo.getAbilities();
                if (isSupportDHHttp(abilities)) {
                    type = "RTSV1";
                    appendUrl = appendUrl + "/" + "RTSV1";

                    // 未禁用SharedLink且设备支持时使用SharedLink
                    if (!params.isDisableSharedLink() && isSupportSharedLink(abilities)) {
                        design = "second";
                    }
                }

                // Here TCM comes from the device abilities, while playback adds it only for
                // encrypt type 3.
                if (abilities.contains("TCM")) {
                    appendUrl = appendUrl + "/" + "TCM";
                }

                encryptionMode = "NotEncrypt";
                if (isSupportPrivateEncrypt(abilities)) {
                    encryptionMode = "PrivateEncrypt";
                }

                // 请求已被取消则不再继续
                if (taskPlayReqTag != mPlayReqTag) {
                    Logger.d(TAG, "app cancel this request");
                    break;
                }

                // The P2P timeout is set just before the lookup that may use it.
                setP2PTimeout(params.getP2PTimeout());// 设置超时时间

                String url = getRealTimeUrl();

                if (TextUtils.isEmpty(url)) {
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                // key 处理
                String key = generateKey(deviceId, deviceUuid, devicePlayInfo.getPlatForm(),
                        devicePlayInfo.getEncryptMode());

                if (key == null || key.isEmpty()) {
                    Logger.d(TAG, "encrypt key error");
                    onPlayerResult(mErrorCode, 99);
                    break;
                }

                PlayerParams playerparams = new PlayerParams();
                playerparams.setToken(reqToken);
                playerparams.setContext(mContext);
                playerparams.setStreamSaveDirectory(OpenSDK_Utils.getStreamSaveDirectory());

                if (type.equals("RTSP")) {
                    // 若为rtsp，直接填充rtsp的playParam
                    RtspRTCamera camera = new RtspRTCamera();
                    camera.setRtspURL(url);
                    camera.setPsk(key);
                    camera.setPwd(loginPassword);
                    camera.setUsername(loginName);
                    camera.setEncryptType(encryptType);
                    RtspRTCamera.RtspExtInfo rtspExtInfo = new RtspRTCamera.RtspExtInfo();
                    rtspExtInfo.setDeviceSN(deviceUuid);
                    rtspExtInfo.setChannelId(params.getChannelId());
                    rtspExtInfo.setForceMts(false);
                    rtspExtInfo.setStreamType(params.getStreamType());
                    camera.setRtspExtInfo(rtspExtInfo);

                    playerparams.setClassName("RTSPRTCamera");
                    playerparams.setCamera(camera);

                } else {
                    // 若为http，直接填充http的playParam
                    HttpRTCamera camera = new HttpRTCamera();

                    // The HTTP camera turns encrypt type 1 into 2 and passes every other type
                    // through unchanged; RTSP keeps the raw value.
                    int param_encryptType = encryptType;
                    if (encryptType == 1) {
                        param_encryptType = 2;
                    }

                    // handleKey joins device id and channel with no separator, so device AB
                    // channel 1 gives AB1. sharedLinkMode is 1 only when design is "second".
                    String handleKey = deviceUuid + "" + params.getChannelId();
                    int sharedLinkMode = 0;
                    if (design.equals("second")) {
                        sharedLinkMode = 1;
                    }
                    Logger.d(TAG, "sharedLinkMode:" + sharedLinkMode + ",handleKey:" + handleKey);

                    camera.setHttpURL(url);
                    camera.setHandleKey(handleKey);
                    camera.setPsk(key);
                    camera.setEncryptType(param_encryptType);
                    camera.setUsername(loginName);
                    camera.setPwd(loginPassword);
                    camera.setTls(false);
                    camera.setSharedLinkMode(sharedLinkMode);
                    camera.setRTSVEncrypt(false);
                    camera.setTransportProtocol(1);

                    // 支持私有加密，配合混合流 enableP2P
                    if (getEncryptionMode().equals("PrivateEncrypt")
                            || (encryptionMode.equals("PrivateEncrypt") && mIsUseP2P)) {
                        camera.setRTSVEncrypt(true);
                        Logger.d(TAG, "enable RTSV encrypt");
                    }

                    camera.setConnTimeout(10);
                    if (isBatteryDevice(devicePlayInfo.getAbilities())) {
                        Logger.d(TAG, "isBatteryDevice, pull stream timeout 30s");
                        camera.setConnTimeout(30);
                    }

                    HttpRTCamera.HttpExtInfo httpExtInfo = new HttpRTCamera.HttpExtInfo();
                    httpExtInfo.setDeviceSN(deviceUuid);
                    camera.setHttpExtInfo(httpExtInfo);

                    playerparams.setCamera(camera);
                    playerparams.setClassName("HttpRTCamera");
                }

                // 开始播放
                mPlayWin.play(playerparams.toJson());

            } while (false);
        }
    };

    /** 判断流是否来自P2P或MTS */
    private void logHelperForP2POrMts(String logInfo) {
        if (logInfo == null || logInfo.isEmpty()) {
            return;
        }

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForP2POrMts: mEventListener is null.");
            return;
        }
        Logger.d(TAG, "logHelperForP2POrMts logInfo:" + logInfo);
        try {
            JSONObject logInfoJson = new JSONObject(logInfo);
            String logInfoStr = logInfoJson.optString("OpenSDKGetP2PPortBegin");
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
            logInfoStr = logInfoJson.optString("OpenSDKGetP2PPortOK");
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
            logInfoStr = logInfoJson.optString("OpenSDKGetP2PPortFail");
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
            logInfoStr = logInfoJson.optString("OpenSDKGetMtsUrlBegin");
            Logger.d(TAG, "logHelperForP2POrMts logInfoStr:" + logInfoStr);
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
            logInfoStr = logInfoJson.optString("OpenSDKGetMtsUrlOK");
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
            logInfoStr = logInfoJson.optString("OpenSDKGetMtsUrlFail");
            if (!TextUtils.isEmpty(logInfoStr)) {
                mEventListener.onProgressStatus(mIndex, logInfoStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 开始播放raw播放流 <p/> {"type":"OpenSDKPlayBegin","log":{"requestid", "time"}}
     */
    private void logHelperForPlayBegin() {

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForPlayBegin: mEventListener is null.");
            return;
        }

        long millis = System.currentTimeMillis();

        String logInfoStr = "{" + "\"type\":" + "\"OpenSDKPlayBegin\"," + "\"log\":" + "{" + "\"requestid\":" + "\""
                + mRequestId + "\"," + "\"time\":" + "\"" + millis + "\"" + "}" + "}";

        mEventListener.onProgressStatus(mIndex, logInfoStr);
    }

    /*
     * 开始播放SDK流程 <p/> {"type":"OpenSDKPlayStart","log":{"requestid", "time"}}
     */
    private void logHelperForPlayStart() {

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForPlayStart: mEventListener is null.");
            return;
        }

        long millis = System.currentTimeMillis();

        String logInfoStr = "{" + "\"type\":" + "\"OpenSDKPlayStart\"," + "\"log\":" + "{" + "\"requestid\":" + "\""
                + mRequestId + "\"," + "\"time\":" + "\"" + millis + "\"" + "}" + "}";

        mEventListener.onProgressStatus(mIndex, logInfoStr);
    }

    /*
     * 停止播放SDK流程 <p/> {"type":"OpenSDKPlayStop","log":{"requestid", "time"}}
     */
    private void logHelperForPlayStop() {

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForPlayStop: mEventListener is null.");
            return;
        }

        long millis = System.currentTimeMillis();

        String logInfoStr = "{" + "\"type\":" + "\"OpenSDKPlayStop\"," + "\"log\":" + "{" + "\"requestid\":" + "\""
                + mRequestId + "\"," + "\"time\":" + "\"" + millis + "\"" + "}" + "}";

        mEventListener.onProgressStatus(mIndex, logInfoStr);
    }

    /*
     * 网络SDK失败 <p/> {"type":"OpenSDKNetSDKFailed","log":{"requestid", "time", "code"}}
     */
    private void logHelperForNetSDKFailed(Object code) {

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForNetSDKFailed: mEventListener is null.");
            return;
        }

        long millis = System.currentTimeMillis();

        String logInfoStr = "{" + "\"type\":" + "\"OpenSDKNetSDKFailed\"," + "\"log\":" + "{" + "\"requestid\":" + "\""
                + mRequestId + "\"," + "\"time\":" + "\"" + millis + "\"" + "," + "\"code\":" + code.toString() + ""
                + "}" + "}";

        mEventListener.onProgressStatus(mIndex, logInfoStr);
    }

    /*
     * 为什么走流转码<br/> {"type":"OpenSDKWhyMts","log":"{"requestid", "code", "description"}"}
     */
    private void logHelperForWhyMts(Object code) {

        if (mEventListener == null) {
            Logger.d(TAG, "logHelperForWhyMts: mEventListener is null.");
            return;
        }

        String description = null;
        if (code.equals("99")) {
            description = "RTSP_SERVICE_UNAVAILABLE";
        } else if (code.equals("3")) {
            description = "RTSP_AUTHORIZATION_FAIL";
        } else if (code.equals("503007")) {
            description = "DHHTTP_P2P_MAXCONNECT";
        } else if (code.equals("401000")) {
            description = "DHHTTP_UNAUTHORIZED";
        }

        if (description == null) {
            return;
        }

        String logInfoStr = "{" + "\"type\":" + "\"OpenSDKWhyMts\"," + "\"log\":" + "\"{" + "\\\"requestid\\\":\\\"" + mRequestId
                + "\\\"," + "\\\"code\\\":" + code.toString() + "," + "\\\"description\\\":\\\"" + description + "\\\"}\"" + "}";

        mEventListener.onProgressStatus(mIndex, logInfoStr);
    }

    /**
     * Epoch milliseconds as text. Two calls in the same millisecond return the same context.
     */
    private String generateContext() {
        long millis = System.currentTimeMillis();
        return String.valueOf(millis);
    }

    private String generateBroContext() {
        long millis = System.currentTimeMillis();
        return "brother+" + String.valueOf(millis);
    }

    /**
     * Starts from deviceUuid. Platform -1 keeps it; 2 derives a secret from the lowercase MD5 of
     * deviceId through Encrypter and gives null if that fails; 3 or 4 use the lowercase MD5 itself
     * only when encryptMode is 1. Any other platform, or a missing MD5 algorithm, gives "".
     */
    private String generateKey(String deviceId, String deviceUuid, int platform, int encryptMode) {
        String ret = deviceUuid;
        try {
            if (platform == -1) {// 默认模式
            } else if (platform == 2) {
                String mKey = MD5Utils.getMD5(deviceId).toLowerCase(Locale.getDefault());
                Encrypter mEnc = new Encrypter();
                mEnc.initEncrypter(0);
                // Output buffer of 1024 bytes. keyLen[0] starts at that capacity and is read
                // afterwards as the key length, and only that many bytes become the key.
                byte[] secretKey = new byte[1024];
                int[] keyLen = { 1024 };
                if (mEnc.computeSecretKey(mKey, secretKey, keyLen) == false) {
                    Logger.e("key", "computeSecretKey failed");
                    mEnc.destroyEncrypter();
                    ret = null;
                } else {
                    mEnc.destroyEncrypter();
                    mEnc = null;

                    byte[] newSecretKey = new byte[keyLen[0]];
                    System.arraycopy(secretKey, 0, newSecretKey, 0, newSecretKey.length);
                    // The bytes are decoded with the platform default charset.
                    ret = new String(newSecretKey);
                }
            } else if (platform == 3 || platform == 4) {// 三方平台
                if (encryptMode == 1) {
                    ret = MD5Utils.getMD5(deviceId).toLowerCase(Locale.getDefault());
                }
            } else {
                Logger.e(TAG, "platform Error");
                ret = "";
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.e(TAG, e.toString());
            ret = "";
        }

        return ret;
    }

    /**
     * Passes deviceId as both identity arguments and uses an output buffer as long as the
     * encrypted string. A non-positive output length gives "", which every task treats as a
     * decryption failure; playInfo must not be null.
     */
    private String decryptPlayInfo(String deviceId, String playInfo) {

        if (msDecrypter == null) {
            msDecrypter = new Decrypter();
            msDecrypter.initDecrypter(1);
        }

        byte[] buffer = new byte[playInfo.length()];
        int[] bufferLen = { 0 };
        msDecrypter.decryptIOTPlayInfo(playInfo, deviceId, deviceId, buffer, bufferLen);

        if (bufferLen[0] <= 0) {
            return "";
        }

        return new String(buffer, 0, bufferLen[0]);
    }

    /**
     * The Dormant ability selects the 30 connect timeout in both HTTP cameras.
     */
    private boolean isBatteryDevice(List<String> abilities) {
        if (abilities.contains("Dormant")) {
            return true;
        }
        return false;
    }

    private boolean isSupportPrivateEncrypt(List<String> abilities) {
        if (abilities.contains("RTSVPrivateEncrypt")) {
            return true;
        }
        return false;
    }

    // 此处会检查设置为SharedLink的情况
    private boolean isSupportSharedLink(List<String> abilities) {
        if (abilities.contains("TSVS")) {
            // 支持tlv+sharedLink
            return true;
        }

        if (abilities.contains("RTSV1") && abilities.contains("TSV1")) {
            return true;
        }

        if (abilities.contains("RTSV2") && abilities.contains("TSV2")) {
            return true;
        }

        return false;
    }

    public long getMediaStreamHandler() {
        Logger.d(TAG, "index:" + mIndex + "getMediaStreamHandler.");
        return mPlayWin.getMediaStreamHandler();
    }

    /**
     * Any of RTSV1, RTSV2 or TSVS moves real-time play from RTSP to the HTTP camera with protocol
     * RTSV1.
     */
    private boolean isSupportDHHttp(List<String> abilities) {
        if (abilities.contains("RTSV1")
                || abilities.contains("RTSV2")
                || abilities.contains("TSVS"))
            return true;
        return false;
    }

    /**
     * Returns false for every input, like isReplayWithLC below.
     */
    private boolean isReplayWithEasy4ip(Object code) {
        return false;
    }

    private boolean isReplayWithLC(Object code, Object type) {
        return false;
    }

    /**
     * Falls back only when the current URL came from P2P and the code is one of the listed
     * strings; "0" and unlisted codes return false, and type is only logged. Codes are matched
     * against Strings, so an Integer code never matches.
     */
    private boolean isReplayWithMts(Object code, Object type) {
        Logger.d(TAG, "isReplayWithMts code: " + code + ", type:" + type);

        if (!mIsUseP2P) {
            // 若本来就使用mts流，就不需要再降级mts
            return false;
        }

        if (code.equals("0")) {
            return false;
        }

        // 以下错误码降级为mts重新拉流
        if (code.equals("99")
                || code.equals("3")
                || code.equals("1")
                || code.equals("401000")
                || code.equals("5000")
                || code.equals("503007")
                || code.equals("408000")
                || code.equals("500000")
                || code.equals("504000")
                || code.equals("503000") || code.equals("403000")
                || code.equals("401011")
                || code.equals("400000"))
        {
            return true;
        }
        return false;
    }

    /**
     * Tags the result with the current mContext. Before any init method has run, the adapter is
     * null and the result is dropped.
     */
    private void onPlayerResult(String error, int errorCode) {
        if (mListenerAdapter != null)
            mListenerAdapter.onPlayerResult(mContext, error, errorCode);
    }

    /**
     * Adds a full-size SurfaceView to the group and builds the PlayWindow and listener adapter on
     * it; this must come before any play or stop call. Calling it again replaces both, so
     * setWindowListener must be called again to reattach the listener.
     */
    public void initPlayWindow(Context context, ViewGroup viewGroups, int index) {
        Logger.i(TAG, "initPlayWindow, index:" + index + ", context:" + context + ", views:" + viewGroups);
        SurfaceView sf = new SurfaceView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        sf.setLayoutParams(layoutParams);

        mIndex = index;

        mPlayWin = new PlayWindow(sf);
        viewGroups.addView(sf);

        mListenerAdapter = new PlayerListenerAdapter(this);
        mListenerAdapter.setIndex(mIndex);
        mPlayWin.setListener(mListenerAdapter);
    }

    /**
     * The same setup on an existing Surface, without adding any view.
     */
    public void initPlayWindowWithSurface(Surface surface, int index) {
        Logger.i(TAG, "initPlayWindowWithSurface, index:" + index);
        mIndex = index;
        mPlayWin = new PlayWindow(surface);

        mListenerAdapter = new PlayerListenerAdapter(this);
        mListenerAdapter.setIndex(mIndex);
        mPlayWin.setListener(mListenerAdapter);
    }

    /**
     * The gesture listener gets mEventListener as it is now, so set the window listener first if
     * gestures should report to it.
     */
    public void openTouchListener() {
        Logger.i(TAG, "index:" + mIndex + ", openTouchListener.");
        mPlayWin.setOnTouchListener(new GestureListener(mEventListener, this));
    }

    /**
     * Order matters here. The request id is parsed before the start record so the record carries
     * it, and the tag is bumped on the caller's thread before the worker starts, so both the
     * worker and mBusinessHandler can spot a later stop. Always returns 0; failures arrive through
     * the listener.
     */
    public int playWithJsonString(String jsonString) {
    	/* 解析需要退订的requestId. */
        parseRequestIdFromJsonString(jsonString);

        this.logHelperForPlayStart();

        // Element [0] is the request with LogID added, [1] the log id, and [2] the redacted copy
        // that is the only form logged.
        String[] logRet = handleLog(jsonString);
        final String newJsonString = logRet[0];
        Logger.Dbd("REALPLAY", logRet[1], "start", "", "", logRet[2]);
        Logger.d(TAG, "playWithJsonString[index:" + mIndex + "]: " + logRet[2] + "this:[" + System.identityHashCode(this) + "],mPlayWin:[" + System.identityHashCode(mPlayWin) + "],surfaceView:" + System.identityHashCode(mPlayWin.getSurfaceView()));
        mIsOpensdk = false;
        // For example tag 1000 becomes 1001 and is captured. A stopPlay before dispatch moves
        // mPlayReqTag to 1002, and the message is then dropped.
        final int tempTag = ++mPlayReqTag;
        mPlayWin.preparePlay();
        mPlayWin.showPlayRander();

        // 耗时操作放在子线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonParam = "";
                do {
                    // Checked once when the thread starts; a stop after this point is caught by
                    // mBusinessHandler instead.
                    if (tempTag != mPlayReqTag) {
                        Logger.d(TAG, "playWithJsonString: The mission was canceled before it even started, so, WTF!");
                        break;
                    }

                    // setJsonString returns the object to keep, so its result replaces the new
                    // instance.
                    mVideoParameter = null;
                    mVideoParameter = new VideoPlayParameter();
                    mVideoParameter = mVideoParameter.setJsonString(newJsonString);
                    // mContext is replaced on the worker, after the start record and request id
                    // were already sent from the caller's thread.
                    mContext = generateContext();
                    RestApiConfig config = OpenSDK_RestApiParameter.getConfig();

                    BusinessManager businessManager = new BusinessManager();
                    businessManager.createBusiness("");
                    businessManager.initRestApi(config);

                    jsonParam = newJsonString;
                    // When the media stream gets URLs itself, the manager stays alive for
                    // playInside to pass its handle. Otherwise prepare fills in the URLs now and
                    // the manager is torn down at once.
                    if (m_isGetUrlInMediaStream) {
                        mBusinessManager = businessManager;
                    } else {
                        jsonParam = businessManager.prepare(newJsonString);
                        businessManager.uninitRestApi();
                        businessManager.destroyObject();
                    }

                    // Handler
                    Message msg = new Message();
                    msg.what = PLAYER_TYPE_PLAYER;
                    // The captured tag travels in arg1, so mBusinessHandler can drop the message
                    // if a stop happened while prepare ran.
                    msg.arg1 = tempTag;
                    msg.obj = jsonParam;
                    mBusinessHandler.sendMessage(msg);

                } while (false);
            }
        }).start();

        return 0;
    }

    /**
     * Also sets m_isGetUrlInMediaStream before the worker reads it. A JSON with no className, or
     * whose camera object is missing, leaves both the flag and the request id from the previous
     * request; parse errors are only printed.
     */
    private void parseRequestIdFromJsonString(String jsonString) {
        if (jsonString == null || jsonString.isEmpty()) {
            return;
        }

        try {
            JSONObject requestObject = new JSONObject(jsonString);
            String className = requestObject.optString("className");
            if (className == null || className.isEmpty()) {
                return;
            }
            JSONObject classInfo = requestObject.getJSONObject(className);

            // 回放且带录像文件列表时，由媒体流内部获取地址
            m_isGetUrlInMediaStream = (className.equals("RTSPPBCamera") || className.equals("HttpPBCamera") || className.equals("CloudPBCamera")) && !classInfo.isNull("recordFileList") && classInfo.getJSONArray("recordFileList").length() > 0;

            String requestid = requestObject.getJSONObject(className).optString("requestId");
            if (requestid == null || requestid.isEmpty()) {
                return;
            }

            this.mRequestId = requestid;

            // Without an init method, the id is still kept in mRequestId for the progress records.
            if (mListenerAdapter != null) {
                mListenerAdapter.setRequestId(requestid);
            } else {
                Logger.d(TAG, "parseRequestIdFromJsonString: mListenerAdapter is null.");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a JSON error the entries filled so far stay: [0] may be the unchanged request and [2]
     * stays empty, so nothing unredacted is logged.
     */
    private String[] handleLog(String jsonString) {
        String logID = Logger.getLogID();
        String[] log = new String[3];
        log[1] = logID;
        log[0] = jsonString;
        log[2] = "";

        try {
            // 将SDK内部产生的logId addon到播放参数中
            JSONObject originJsonObject = new JSONObject(jsonString);
            String className = originJsonObject.getString("className");
            // LogID goes into the camera object named by className, not at the top level of the
            // request.
            originJsonObject.getJSONObject(className).put("LogID", logID);
            log[0] = originJsonObject.toString();

            // 将属性"psk""pwd"设为空，用于打印
            JSONObject originJsonObjectForLog = new JSONObject(jsonString);
            originJsonObjectForLog.getJSONObject(className).put("psk", "");
            originJsonObjectForLog.getJSONObject(className).put("pwd", "");
            if (originJsonObjectForLog.getJSONObject(className).has("loginExtInfo")) {
                originJsonObjectForLog.getJSONObject(className).getJSONObject("loginExtInfo").put("pwd", "");
            }
            log[2] = originJsonObjectForLog.toString();

        } catch (JSONException e) {
            Logger.e(TAG, e.toString());
        }
        return log;
    }

    /**
     * Adds context, memory flag, save directory and view proportion to the prepared JSON. When the
     * media stream gets URLs itself, it adds businessHandle and plays. Otherwise a code other than
     * "0" is reported through onPlayerResult, and a success records the P2P flag and plays.
     */
    private void playInside(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            jsonObject.put("context", mContext);

            jsonObject.put("useMiniMemory", false);
            jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
            jsonObject.put("viewProportionWidth", mViewProportionWidth);
            jsonObject.put("viewProportionHeight", mViewProportionHeight);

            // isThrowP2PAuthErr is copied only for class names containing RTSP or Http.
            if (jsonObject.getString("className").contains("RTSP")
                    || jsonObject.getString("className").contains("Http")) {
                if (true == jsonObject.has("isThrowP2PAuthErr")) {
                    mVideoParameter.setThrowP2PAuthErr(jsonObject.getBoolean("isThrowP2PAuthErr"));
                }
            }

            if (m_isGetUrlInMediaStream) {
                String className = jsonObject.getString("className");
                JSONObject popJsonObj = jsonObject.getJSONObject(className);

                // 底层获取url时需要通过businessHandle调用业务接口
                popJsonObj.put("businessHandle", String.valueOf(mBusinessManager.getHandle()));
                jsonObject.put(className, popJsonObj);

                mPlayWin.playAsync(jsonObject.toString());
            } else {
                // 如果返回结果失败，传入播放窗口返回给客户
                if (!jsonObject.getString("code").equals("0")) {
                    // type must parse as an int here; playBroInside reads it with getInt instead.
                    onPlayerResult(jsonObject.getString("code"), Integer.parseInt(jsonObject.getString("type")));
                    return;
                }

                // 本地播放时不返回这个参数
                if (jsonObject.toString().contains("isP2pUrl")) {
                    boolean isP2pUrl = jsonObject.getJSONObject(jsonObject.getString("className")).getBoolean("isP2pUrl");
                    mVideoParameter.setIsP2pUrl(isP2pUrl);
                    mCurPlayProtocolType = isP2pUrl ? 1 : 2; // 1:p2p , 2:mts
                } else {
                    mCurPlayProtocolType = 0;
                }
                mPlayWin.playAsync(jsonObject.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike playInside, it checks the code first, turns off large-picture adjustment, adds no
     * view proportion and starts the player with playBroAsync.
     */
    private void playBroInside(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            String errCode = jsonObject.getString("code");
            // 如果返回结果失败，传入播放窗口返回给客户
            if (!errCode.equals("0")) {
                onPlayerResult(jsonObject.getString("code"), jsonObject.getInt("type"));
                return;
            }

            jsonObject.put("context", mContext);
            jsonObject.put("useMiniMemory", false);
            jsonObject.put("isEnableLargePicAdjustment", false);
            jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
            if (jsonObject.toString().contains("isP2pUrl")) {
                boolean isP2pUrl = jsonObject.getJSONObject(jsonObject.getString("className")).getBoolean("isP2pUrl");
                mVideoParameter.setIsP2pUrl(isP2pUrl);
                mCurPlayProtocolType = isP2pUrl ? 1 : 2; // 1:p2p , 2:mts
            } else {
                mCurPlayProtocolType = 0;
            }

            Logger.d(TAG, "playParam: "
                    + OpenSDK_Utils.removeSensitiveOfString(jsonObject.toString(), new String[] { "psk", "pwd" }));

            mPlayWin.playBroAsync(jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** 添加文件到需要渲染的通道. */
    public int addFileList(String fileListJsonString) {
        // Only psk and pwd are masked, and only in the log; the JSON reaches the player unchanged.
        Logger.d(TAG,
                "fileListJsonString: " + OpenSDK_Utils.removeSensitiveOfString(fileListJsonString, new String[] { "psk", "pwd" }));
        return mPlayWin.addFileList(fileListJsonString);
    }

    /** 更新需要渲染的文件列表. */
    public int updateFileList(String fileListJsonString) {
        Logger.d(TAG,
                "updateFileList: " + OpenSDK_Utils.removeSensitiveOfString(fileListJsonString, new String[] { "psk", "pwd" }));
        return mPlayWin.updateFileList(fileListJsonString);
    }

    /**
     * The group calls are static on PlayWindow, so they act on its group state rather than on this
     * window's mPlayWin.
     */
    public static int setPlayGroupDirection(int direction) {
        Logger.d(TAG, "setPlayGroupDirection direction:" + direction);
        return (PlayWindow.setPlayGroupDirection(direction));
    }

    public static int setPlayGroupSpeed(float speed) {
        Logger.d(TAG, "setPlayGroupSpeed speed:" + speed);
        return (PlayWindow.setPlayGroupSpeed(speed));
    }

    public static int seekPlayGroup(long time) {
        Logger.d(TAG, "seekPlayGroup time:" + time);
        return (PlayWindow.seekPlayGroup(time));
    }

    public static int pausePlayGroup(boolean isPause) {
        Logger.d(TAG, "pausePlayGroup isPause:" + isPause);
        return (PlayWindow.pausePlayGroup(isPause));
    }

    /**
     * Membership of this window in the group goes through its own mPlayWin.
     */
    public int setPlayGroupBaseChannel() {
        Logger.d(TAG, "setPlayGroupBaseChannel.");
        return (mPlayWin.setPlayGroupBaseChannel());
    }

    public int addToPlayGroup() {
        Logger.d(TAG, "addToPlayGroup.");
        return (mPlayWin.addToPlayGroup());
    }

    public int delFromPlayGroup() {
        Logger.d(TAG, "delFromPlayGroup.");
        return (mPlayWin.delFromPlayGroup());
    }

    public static int openPlayGroup() {
        Logger.d(TAG, "openPlayGroup.");
        return (PlayWindow.openPlayGroup());
    }

    public static int closePlayGroup() {
        Logger.d(TAG, "closePlayGroup.");
        return (PlayWindow.closePlayGroup());
    }

    // 码流分析重新唤醒接口
    public int rewake() {
        Logger.i(TAG, "index:" + mIndex + ", rewake...");
        return mPlayWin.rewake();
    }

    public void pause() {
        Logger.i(TAG, "index:" + mIndex + ", pause...");
        mPlayWin.pause();
    }

    public void pauseAsync() {
        Logger.i(TAG, "index:" + mIndex + ", pauseAsync...");
        mPlayWin.pauseAsync();
    }

    public void resume() {
        Logger.i(TAG, "index:" + mIndex + ", resume...");
        mPlayWin.resume();
    }

    public void resumeAsync() {
        Logger.i(TAG, "index:" + mIndex + ", resumeAsync...");
        mPlayWin.resumeAsync();
    }

    public void stopPlay() {
        // The stop record goes out before anything changes. After the tag and context are
        // invalidated, the player is stopped asynchronously and the render layer hidden; the
        // overload below does not hide it.
        logHelperForPlayStop();
        Logger.i(TAG, "index:" + mIndex + ", stopPlay...");
        mPlayReqTag++;// 先让未完成的请求失效，丢弃其线程消息
        mContext = generateContext();// 更换context，使旧请求的onPlayerResult失效

        if (loginObserver != null) {
            LoginListener.getInstance().unSubscribe(loginObserver);
            loginObserver = null;
        }
        mPlayWin.stopAsync();
        this.hidePlayRander();
    }

    public void stopPlay(boolean isKeepLastFrame) {
        logHelperForPlayStop();
        Logger.i(TAG, "index:" + mIndex + ", stopPlay, isKeepLastFrame:" + isKeepLastFrame);
        // The same tag and context invalidation as stopPlay(); whether the last frame stays is
        // decided by isKeepLastFrame in PlayWindow.
        mPlayReqTag++;
        mContext = generateContext();

        if (loginObserver != null) {
            LoginListener.getInstance().unSubscribe(loginObserver);
            loginObserver = null;
        }
        mPlayWin.stopAsync(isKeepLastFrame);
    }

    public void doTranslate(float x, float y) {
        Logger.i(TAG, "index:" + mIndex + ", doTranslate...");
        long currentTime_tmp = System.currentTimeMillis();

        // A move more than 300 ms after the previous one re-anchors the origin and translates
        // nothing.
        if (currentTime_tmp > (mCurrentTime + 300L)) {
            // For example the first call, with mCurrentTime still 0, only records the position and
            // moves nothing.
            preX = x;
            preY = y;
            // 缓存当前时间
            mCurrentTime = currentTime_tmp;
            return;
        }

        // Deltas are normalized so the view spans 2 units, and y is negated. For example a 100 px
        // drag right on a 1000 px wide window gives 0.2.
        float translate_x = (float) (x - preX) * 2.0F / mPlayWin.getWidth();
        float translate_y = -1 * (float) (y - preY) * 2.0F / mPlayWin.getHeight();

        float target_scale = mPlayWin.getScale();

        float target_xtranslate_xoff = mPlayWin.getTranslateX();
        float target_ytranslate_yoff = mPlayWin.getTranslateY();

        // 处理边界值
        float scaleOffset = target_scale - 1.0F;

        // The total offset is clamped to ±(scale − 1). With scale 1.5, offset 0.4 and delta 0.2
        // the total would be 0.6, so the delta is cut to 0.1. At scale 1 the limit is 0, so any
        // offset is pulled back to zero.
        float translate_xoff = target_xtranslate_xoff + translate_x;
        if (Math.abs(translate_xoff) > scaleOffset) {
            if (translate_xoff > 0) {
                translate_x = scaleOffset - target_xtranslate_xoff;
            } else {
                translate_x = -scaleOffset - target_xtranslate_xoff;
            }
        }

        float translate_yoff = target_ytranslate_yoff + translate_y;
        if (Math.abs(translate_yoff) > scaleOffset) {
            if (translate_yoff > 0) {
                translate_y = scaleOffset - target_ytranslate_yoff;
            } else {
                translate_y = -scaleOffset - target_ytranslate_yoff;
            }
        }

        mPlayWin.onTranslating(translate_x, translate_y);
        preX = x;
        preY = y;
        mCurrentTime = currentTime_tmp;
    }

    public void doScale(float scale) {
        Logger.i(TAG, "index:" + mIndex + ", doScale...");
        float target_scale = mPlayWin.getScale();
        // scale multiplies the current zoom. A product at or below 1 resets to identity instead:
        // current 1.2 times 0.8 gives 0.96 and resets. Otherwise it zooms and then ends any
        // translation.
        if (target_scale * scale <= 1.0f) {
            mPlayWin.setIdentity();
            return;
        }

        mPlayWin.onEZooming(scale);

        mPlayWin.onTranslateEnd();
    }

    public void setStreamCallback(int stream) {
        Logger.d(TAG, "index:" + mIndex + ", setStreamCallback: " + stream);
        mPlayWin.setStreamCallback(stream);
    }

    public int playAudio() {
        Logger.i(TAG, "index:" + mIndex + ", playAudio...");
        return mPlayWin.playAudio();
    }

    public int stopAudio() {
        Logger.i(TAG, "index:" + mIndex + ", stopAudio...");
        return mPlayWin.stopAudio();
    }

    public int setIvsEnable(int nIvsType, int nEnable) {
        Logger.d(TAG, "index:" + mIndex + ", setIvsEnable ivsType:" + nIvsType + ", enable:" + nEnable);
        return mPlayWin.setIvsEnable(nIvsType, nEnable);
    }

    public boolean doTranslateBegin() {
        Logger.i(TAG, "index:" + mIndex + ", doTranslateBegin...");
        // The translate helpers return false or do nothing before init, unlike doTranslate and
        // doScale, which call mPlayWin directly.
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.onTranslateBegin();
    }

    public boolean doTranslateEnd() {
        Logger.i(TAG, "index:" + mIndex + ", doTranslateEnd...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.onTranslateEnd();
    }

    public void doTranslating(float velocityX, float velocityY) {
        Logger.i(TAG, "index:" + mIndex + ", doTranslating...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.onTranslating(velocityX, velocityY);
    }

    /**
     * A missing device id reports -1000 and missing play info reports mErrorCode. It saves no
     * parameters for the fallback and leaves mPullStreamType and mIsUseP2P as they were.
     */
    public void playCloud(PlayCloudParams params) {
        if (TextUtils.isEmpty(params.getDeviceId())) {
            Logger.d(TAG, "device id is null");
            onPlayerResult("-1000", 99);
            return;
        }

        if (TextUtils.isEmpty(params.getPlayInfo())) {
            Logger.e(TAG, "playInfo is empty");
            onPlayerResult(mErrorCode, 99);
            return;
        }

        mContext = generateContext();
        mPlayWin.showPlayRander();
        mIsOpensdk = true;
        new Thread(new PlayCloudTask(params)).start();
    }

    // 描述：播放录像，包含按时间段回放和按文件回放
    public void playback(PlaybackParams params) {

        if (TextUtils.isEmpty(params.getDeviceId())) {
            Logger.d(TAG, "device id is null");
            onPlayerResult("-1000", 99);
            return;
        }

        if (TextUtils.isEmpty(params.getPlayInfo())) {
            Logger.e(TAG, "playInfo is empty");
            onPlayerResult(mErrorCode, 99);
            return;
        }

        try {
            // The task writes the decrypted play info back into the object it is given, so the
            // fallback replays this separate clone instead of that object.
            mPlaybackParams = (PlaybackParams) params.clone();
        } catch (CloneNotSupportedException e) {
            Logger.d(TAG, e.toString());
            onPlayerResult("-1000", 99);
            return;
        }

        mContext = generateContext();
        mPlayWin.showPlayRander();
        mIsOpensdk = true;
        mPullStreamType = 1;
        new Thread(new PlaybackTask(params)).start();
    }

    // 描述：播放直播
    public void playRealTime(RealTimeParams params) {

        if (TextUtils.isEmpty(params.getDeviceId())) {
            Logger.d(TAG, "device id is null");
            onPlayerResult("-1000", 99);
            return;
        }

        if (TextUtils.isEmpty(params.getPlayInfo())) {
            Logger.e(TAG, "playInfo is empty");
            onPlayerResult("-1000", 99);
            return;
        }

        try {
            mRealTimeParams = (RealTimeParams) params.clone();
        } catch (CloneNotSupportedException e) {
            Logger.d(TAG, e.toString());
            onPlayerResult("-1000", 99);
            return;
        }

        mContext = generateContext();
        mPlayWin.showPlayRander();
        mIsOpensdk = true;
        mPullStreamType = 0;
        new Thread(new PlayRealTimeTask(params)).start();
    }

    /**
     * Local file play: the JSON gets context, memory flag and save directory and goes straight to
     * mPlayWin.play on the caller's thread. It returns the player result, or -1 on a JSON error;
     * mContext is not regenerated.
     */
    public int playFile(String jsonString) {
        Logger.d(TAG, "playFile index:" + mIndex);
        int ret = -1;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("context", mContext);
            jsonObject.put("useMiniMemory", false);
            jsonObject.put("streamSaveDirectory", OpenSDK_Utils.getStreamSaveDirectory());
            ret = mPlayWin.play(jsonObject.toString());
            Logger.d(TAG, "playFile ret:" + ret);
            return ret;
        } catch (JSONException e) {
            Logger.e(TAG, e.toString());
            return ret;
        }
    }

    /**
     * 录像播放-按文件名称录像回放.
     */
    public void playRtspPlayback(String reqToken, String deviceID, int channelID, String encryptKey,
            String playBackFileName, long startTime, long endTime, int speed, String playInfo) {
        // reqToken and encryptKey are only logged, with the key masked, and speed is stored as the
        // offset time.
        Logger.d(TAG, "playRtspPlayback " + "token:" + reqToken + ", deviceID:" + deviceID + ", encryptKey:***"
                + ", channelID:" + channelID + ", fileId:" + playBackFileName + ", startTime:" + startTime
                + ", endTime:" + endTime + ", offsetTime:" + speed);
        PlaybackParams playbackParams = new PlaybackParams();
        playbackParams.setDeviceId(deviceID);
        playbackParams.setFileId(playBackFileName);
        playbackParams.setChannelId(channelID);
        playbackParams.setBeginTime(startTime);
        playbackParams.setEndTime(endTime);
        playbackParams.setOffsetTime(speed);
        playbackParams.setPlayInfo(playInfo);
        playback(playbackParams);
    }

    /**
     * 录像播放-停止（已废弃）.
     * 
     * @deprecated use {@link OpenSDK_PlayWindow#stopPlay(boolean)} replace
     */
    @Deprecated
    public void stopRtspPlayback() {
        Logger.i(TAG, "stopRtspPlayback...");

        mContext = generateContext();

        if (loginObserver != null) {
            LoginListener.getInstance().unSubscribe(loginObserver);
            loginObserver = null;
        }
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long handle) {
                mPlayWin.stop();
            }
        }, mPlayWin.getHandle() + "PlayWindow", RunnableRest.STRAGET_STOP, 0);

        mPlayWin.hidePlayRander();
    }

    /**
     * The same queued stop, without touching the login observer or the request tag.
     */
    public void stopCloud() {
        Logger.i(TAG, "stopCloud...");

        mContext = generateContext();

        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long handle) {
                mPlayWin.stop();
            }
        }, mPlayWin.getHandle() + "PlayWindow", RunnableRest.STRAGET_STOP, 0);

        mPlayWin.hidePlayRander();
    }

    /**
     * 实时播放-普通实时播放（已废弃）.
     * 
     * @deprecated use {@link OpenSDK_PlayWindow#playRealTime(RealTimeParams)} replace
     */
    @Deprecated
    public void playRtspReal(String reqToken, String deviceID, String encryptKey, int channelID, int bateMode,
            String playInfo) {

        // reqToken and encryptKey are only logged; SharedLink is always off on this path.
        Logger.d(TAG, "playRtspReal " + "token:" + reqToken + ", deviceID:" + deviceID + ", encryptKey:***"
                + ", channelID:" + channelID + ", bateMode:" + bateMode);

        RealTimeParams realTimeParams = new RealTimeParams();
        realTimeParams.setDeviceId(deviceID);
        realTimeParams.setPlayInfo(playInfo);
        realTimeParams.setChannelId(channelID);
        realTimeParams.setStreamType(bateMode);
        realTimeParams.setDisableSharedLink(true);

        playRealTime(realTimeParams);
    }

    /**
     * 实时播放-普通实时播放（已废弃）.
     * 
     * @deprecated use {@link OpenSDK_PlayWindow#playRealTime(RealTimeParams)} replace
     */
    @Deprecated
    public void playRtspReal(String reqToken, String deviceID, int channelID, int bateMode, String playInfo) {

        // Same as the overload above, without the log line.
        RealTimeParams realTimeParams = new RealTimeParams();
        realTimeParams.setDeviceId(deviceID);
        realTimeParams.setPlayInfo(playInfo);
        realTimeParams.setChannelId(channelID);
        realTimeParams.setStreamType(bateMode);
        realTimeParams.setDisableSharedLink(true);

        playRealTime(realTimeParams);
    }

    /**
     * 实时播放-停止（已废弃）.
     * 
     * @deprecated use {@link OpenSDK_PlayWindow#stopPlay(boolean)} replace
     */
    @Deprecated
    public void stopRtspReal() {
        Logger.i(TAG, "stopRtspReal...");
        stopPlay();
    }

    public void playContinuousFrame() {
        Logger.i(TAG, "index:" + mIndex + "playContinuousFrame...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }

        mPlayWin.playContinuousFrame();
    }

    public void playNextFrame() {
        Logger.i(TAG, "index:" + mIndex + "playNextFrame...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }

        mPlayWin.playNextFrame();
    }

    public float getTranslateX() {
        Logger.i(TAG, "index:" + mIndex + ", getTranslateX...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return -1.0f;
        }
        return mPlayWin.getTranslateX();
    }

    public float getTranslateY() {
        Logger.i(TAG, "index:" + mIndex + ", getTranslateY...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return -1.0f;
        }
        return mPlayWin.getTranslateY();
    }

    public float getScale() {
        Logger.i(TAG, "index:" + mIndex + ", getScale...");
        return mPlayWin.getScale();
    }

    public float getTranslatePercentX() {
        Logger.i(TAG, "index:" + mIndex + ", getTranslatePercentX...");
        /* 保留接口兼容，固定返回0 */
        return 0.0f;
    }

    public float getTranslatePercentY() {
        Logger.i(TAG, "index:" + mIndex + "uninitPlayWindow...");
        /* 保留接口兼容，固定返回0 */
        return 0.0f;
    }

    public float getPlaySpeed() {
        Logger.i(TAG, "index:" + mIndex + ", getPlaySpeed...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return -1.0f;
        }
        return mPlayWin.getPlaySpeed();
    }

    public void setMaxScale(float scale) {
    }

    public void setIdentity() {
        Logger.i(TAG, "index:" + mIndex + ", setIdentity...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.setIdentity();
    }

    public void setPlaySpeed(float speed) {
        Logger.d(TAG, "index:" + mIndex + ", setPlaySpeed speed:" + speed);
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.setPlaySpeed(speed);
    }

    /**
     * Zero is rejected along with negative values, before the null check.
     */
    public void setNetworkParameter(int iBufNum) {
        Logger.i(TAG, "index:" + mIndex + ", setNetworkParameter waitSeconds:" + iBufNum);
        if (iBufNum <= 0) {
            Logger.e(TAG, "waitSeconds cann't be negative,please check!");
            return;
        }
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.setNetworkParameter(iBufNum);
    }

    public void doEZoomBegin() {
        Logger.i(TAG, "index:" + mIndex + ", doEZoomBegin...");
        if (mPlayWin != null) {
            mPlayWin.onEZoomBegin();
        } else {
            Logger.e(TAG, "PlayWindow is null");
        }
    }

    public void doEZoomEnd() {
        Logger.i(TAG, "index:" + mIndex + ", doEZoomEnd...");
        if (mPlayWin != null) {
            mPlayWin.onEZoomEnd();
        } else {
            Logger.e(TAG, "PlayWindow is null");
        }
    }

    public void doEZooming(float velocityX) {
        Logger.i(TAG, "index:" + mIndex + ", doEZooming...");
        if (mPlayWin != null) {
            mPlayWin.onEZooming(velocityX);
        } else {
            Logger.e(TAG, "PlayWindow is null");
        }
    }

    public int renderPrivateData(int enable) {
        Logger.d(TAG, "index:" + mIndex + ", renderPrivateData enable:" + enable);
        return mPlayWin.renderPrivateData(enable);
    }

    public int getPlayerStatus() {
        Logger.i(TAG, "index:" + mIndex + ", getPlayerStatus...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return -1;
        }
        return mPlayWin.getPlayerStatus();
    }

    public int startRecord(String recordPath, int recordType, long spaceRemain, int convertMode) {
        Logger.d(TAG, "index:" + mIndex + ", startRecord, recordType:" + recordType + ", spaceRemain:" + spaceRemain
                + ", convertMode:" + convertMode);
        return mPlayWin.startRecord(recordPath, recordType, spaceRemain, convertMode);
    }

    public int startRecordVideoOnly(String recordPath, int recordType, long spaceRemain, int convertMode) {
        Logger.d(TAG, "index:" + mIndex + ", startRecordVideoOnly, recordType:" + recordType + ", spaceRemain:"
                + spaceRemain + ", convertMode:" + convertMode);
        return mPlayWin.startRecordVideoOnly(recordPath, recordType, spaceRemain, convertMode);
    }

    public int stopRecord() {
        Logger.i(TAG, "index:" + mIndex + ", stopRecord...");
        return mPlayWin.stopRecord();
    }

    public boolean isRecording() {
        Logger.i(TAG, "index:" + mIndex + ", isRecording...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.isRecording();
    }

    public boolean isSharedLink(Device device, int streamType) {
        // For example an ability string "RTSV1,TSV1" with stream type 0 gives true; stream type 2
        // always gives false.
        return (device.getAbility().contains(",TSVS") || device.getAbility().contains(",TSV1")
                || device.getAbility().contains(",TSV2")) && streamType != 2;
    }

    public int snapShot(String strFilePath) {
        Logger.i(TAG, "index:" + mIndex + ", snapPic...");
        return mPlayWin.snapPic(strFilePath);
    }

    public void setPlaySDKLog(int level) {
        Logger.d(TAG, "index:" + mIndex + ", setPlaySDKLog level:" + level);
        mPlayWin.setPlaySDKLog(level);
    }

    public int getCurrentStreamMode() {
        Logger.i(TAG, "index:" + mIndex + ", getCurrentStreamMode...");
        // Recomputed from mIsUseP2P on every call. It reports 2 before anything has played and
        // replaces the 0 set for JSON plays without isP2pUrl.
        mCurPlayProtocolType = mIsUseP2P ? 1 : 2; // 1:p2p , 2:mts
        return mCurPlayProtocolType;
    }

    public String getCustomContext() {
        return mContext;
    }

    public String getCustomBroContext() {
        return mBroContext;
    }

    public OpenSDK_EventListener getWindowListener() {
        Logger.i(TAG, "index:" + mIndex + ", getWindowListener:" + mEventListener);
        return mEventListener;
    }

    public boolean getPlayAndLoginHandle(long[] playHandle, long[] nloginHandle) {
        Logger.d(TAG, "index:" + mIndex + ", getPlayAndLoginHandle.");
        return mPlayWin.getPlayAndLoginHandle(playHandle, nloginHandle);
    }

    /**
     * A null listener is handed straight to the adapter under its lock. A non-null one is wrapped
     * in a dynamic proxy whose interfaces come from the listener's superclass, so the listener
     * must extend a class that implements IPlayerListener.
     */
    public void setWindowListener(OpenSDK_EventListener listener) {
        Logger.i(TAG, "setWindowListener, index:" + mIndex + ", listener:" + listener);
        mEventListener = listener;

        if (mListenerAdapter == null) {
            Logger.d(TAG, "user_test setWindowListener mListenerAdapter is null!!!");
            return;
        }

        if (mEventListener == null) {
            Logger.d("PlayerListenerAdapter", "mListenerAdapter obj = " + mListenerAdapter.toString() + " , obj = "
                    + mListenerAdapter.hashCode() + ",obj = " + mListenerAdapter.getClass());
            synchronized (mListenerAdapter) {
                Logger.d(TAG, "mListenerAdapter.setEventListener(null).");
                mListenerAdapter.setEventListener(mEventListener);
            }

            return;
        }

        // 代理监听，拦截播放结果以便P2P失败时降级为mts重新拉流
        IPlayerListener dynamicListener = (IPlayerListener) Proxy.newProxyInstance(mEventListener.getClass().getClassLoader(),
                mEventListener.getClass().getSuperclass().getInterfaces(), new InvocationHandler() {

                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                        // For onPlayerResult, args[1] is the code and args[2] the type. On
                        // fallback it stops, replays the saved parameters with P2P off and returns
                        // without forwarding, so the caller never sees that failure.
                        if (method.getName().equals("onPlayerResult")) {

                            WeakReference<PlayWindow> wrfPlayWin = new WeakReference<PlayWindow>(mPlayWin);
                            Object errno = args[1];
                            Object errtype = args[2];
                            Logger.d(TAG, "onPlayerResult code: " + errno+ ", type:" +  errtype);

                            if (isReplayWithMts(args[1], args[2])) {
                                Logger.d(TAG, "replay with mts");

                                stopPlay();

                                // mPullStreamType picks which saved request to replay. The replay
                                // has P2P off, so its URL getter clears mIsUseP2P and a later
                                // failure reaches the caller.
                                if (mPullStreamType == 0) {
                                    mRealTimeParams.setEnableP2P(false);
                                    playRealTime(mRealTimeParams);
                                } else if (mPullStreamType == 1) {
                                    mPlaybackParams.setEnableP2P(false);
                                    playback(mPlaybackParams);
                                }
                                return null;
                            }

                        }

                        // onPlayBegan adds a progress record only for JSON-path plays, and the
                        // call is still forwarded below.
                        if (method.getName().equals("onPlayBegan")) {
                            if (!mIsOpensdk) {
                                logHelperForPlayBegin();
                            }
                        }

                        // mEventListener is read on each call, so clearing it later makes every
                        // callback return null without forwarding.
                        if (mEventListener == null) {
                            return null;
                        }

                        // Any other method, and any result that does not fall back, goes to the
                        // current listener with the same arguments.
                        return method.invoke(mEventListener, args);
                    }

                });
        mListenerAdapter.setEventListener(dynamicListener);
    }

    public View getWindowView() {
        Logger.i(TAG, "getWindowView, index:" + mIndex);
        return mPlayWin.getSurfaceView();
    }

    public boolean isStreamPlayed() {
        Logger.i(TAG, "index:" + mIndex + ", isStreamPlayed...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.isStreamPlayed();
    }

    public void hidePlayRander() {
        Logger.i(TAG, "index:" + mIndex + "hidePlayRander...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.hidePlayRander();
    }

    public void showPlayRander() {
        Logger.i(TAG, "index:" + mIndex + "showPlayRander...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.showPlayRander();
    }

    public void setPlayMethod(int nOldDelay, int nQuickDelay, int nMaxDelay, int eMode) {
        Logger.d(TAG, "index:" + mIndex + "setPlayMethod startTime:" + nOldDelay + ",slowTime:" + nQuickDelay + ",fastTime:" + nMaxDelay + ",failedTime:" + eMode);
        mPlayWin.setPlayMethod(nOldDelay, nQuickDelay, nMaxDelay, eMode);
    }

    public void setSurfaceBGColor(int nRed, int nGreen, int nBlue, int nAlpha) {
        Logger.i(TAG, "index:" + mIndex + ", setSurfaceBGColor...");
        if (mPlayWin != null) {
            mPlayWin.setCleanScreenColor(nRed, nGreen, nBlue, nAlpha);
            mPlayWin.showPlayRander();
        } else {
            Logger.e(TAG, "PlayWindow is null");
        }
    }

    public int setOSDInfo(OpenSDK_ConvertOsdInfo converOsdInfo) {
        Logger.d(TAG, "setOSDInfo begin.");
        return mPlayWin.setOSDInfo(converOsdInfo);
    }

    public void setWindowSize(int width, int height) {
        Logger.d(TAG, "index:" + mIndex + ", setWindowSize width:" + width + "height:" + height);
        mPlayWin.setWindowSize(width, height);
    }

    /**
     * The stored values also go into later JSON plays through playInside.
     */
    public boolean setViewProportion(int width, int height) {
        Logger.d(TAG, "index:" + mIndex + ", setViewProportion width:" + width + "height:" + height);
        mViewProportionWidth = width;
        mViewProportionHeight = height;

        return mPlayWin.setViewProportion(width, height);
    }

    /**
     * The fish-eye helpers below do nothing or return false before init. isFishEyeStream calls
     * mPlayWin with no such check.
     */
    public void disableFishEye() {
        Logger.i(TAG, "index:" + mIndex + ", disableFishEye...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.disableFishEye();
    }

    public boolean enableFishEye() {
        Logger.i(TAG, "index:" + mIndex + ", enableFishEye...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.enableFishEye();
    }

    public boolean startFishEye(float x, float y) {
        Logger.i(TAG, "index:" + mIndex + ", startFishEye...");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.startFishEye(x, y);
    }

    public void doingFishEye(float x, float y) {
        Logger.i(TAG, "index:" + mIndex + ", doingFishEye");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.doingFishEye(x, y);
    }

    public boolean endFisEye() {
        Logger.i(TAG, "index:" + mIndex + ", endFisEye");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.endFisEye();
    }

    public boolean isFishEyeStream() {
        Logger.d(TAG, "index:" + mIndex + ", isFishEyeStream");
        return mPlayWin.isFishEyeStream();
    }

    public boolean setSEnhanceMode(int eMode) {
        Logger.i(TAG, "index:" + mIndex + ", setSEnhanceMode mode" + eMode);
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.setSEnhanceMode(eMode);
    }

    public int setEffectMode(int eMode) {
        Logger.d(TAG, "index:" + mIndex + ", setEffectMode mode:" + eMode);
        return mPlayWin.setEffectMode(eMode);
    }

    public int setRealPlayPolicy(int nStartTime, int nSlowTime, int nFastTime) {
        Logger.i(TAG, "index:" + mIndex + ", setRealPlayPolicy");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return -1;
        }
        return mPlayWin.setRealPlayPolicy(nStartTime, nSlowTime, nFastTime);
    }

    public boolean fishEyeMove(int dwBeginX, int dwBeginY, int nPtsNum, int[][] helpPtInfo) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeMove");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeMove(dwBeginX, dwBeginY, nPtsNum, helpPtInfo);
    }

    public boolean fishEyeExtend(int dwBeginX, int dwBeginY, int nRange, int[][] helpPtInfo) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeExtend");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeExtend(dwBeginX, dwBeginY, nRange, helpPtInfo);
    }

    public boolean fishEyeRotate(int dwBeginX, int dwBeginY, int[][] helpPtInfo) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeRotate");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeRotate(dwBeginX, dwBeginY, helpPtInfo);
    }

    public boolean fishEyeSetOptInfo(int dwWidth, int dwHeight) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeSetOptInfo");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeSetOptInfo(dwWidth, dwHeight);
    }

    public boolean fishEyeGetOptInfo(int dwBeginX, int dwBeginY, int nWidth, int nHeight, int[][] centerPtInfo, int[][] helpPtInfo) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeGetOptInfo");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeGetOptInfo(dwBeginX, dwBeginY, nWidth, nHeight, centerPtInfo, helpPtInfo);
    }

    public boolean fishEyeDragPic(int dwBeginX, int dwBeginY, int nPtsNum, int bFinish, int[][] helpPtInfo) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeDragPic");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeDragPic(dwBeginX, dwBeginY, nPtsNum, bFinish, helpPtInfo);
    }

    public boolean fishEyeCheckPointPosition(int nDstX, int nDstY, int eDirection) {
        Logger.i(TAG, "index:" + mIndex + ", fishEyeCheckPointPosition");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return false;
        }
        return mPlayWin.fishEyeCheckPointPosition(nDstX, nDstY, eDirection);
    }

    public void setDecodeEngine(int eEngine) {
        Logger.i(TAG, "index:" + mIndex + ", setDecodeEngine engineType:" + eEngine);
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.setDecodeEngine(eEngine);
    }

    public void setKey(String nKey) {
        Logger.i(TAG, "index:" + mIndex + ", setKey");
        if (mPlayWin == null) {
            Logger.e(TAG, "PlayWindow is null");
            return;
        }
        mPlayWin.setKey(nKey);
    }

    public boolean setCacheMode(int eCache) {
        Logger.d(TAG, "setCacheMode begin.");
        return mPlayWin.setCacheMode(eCache);
    }

    public void isUseReportSvr(boolean nKey) {
        Logger.i(TAG, "index:" + mIndex + ", isUseReportSvr...");
    }

    public boolean chooseAudio(int nChannel, boolean arg) {
        Logger.d(TAG, "index:" + mIndex + ", chooseAudio channelId:" + nChannel + "flag:" + arg);
        return mPlayWin.chooseAudio(nChannel, arg);
    }

    public int getAudioChannelNum() {
        Logger.d(TAG, "index:" + mIndex + ", getAudioChannelNum");
        return mPlayWin.getAudioChannelNum();
    }

    public static int stepPlayGroup() {
        Logger.d(TAG, "setPlayGroup.");
        return PlayWindow.stepPlayGroup();
    }

    public static long queryGroupPlayingTime(int[] lastTime) {
        Logger.d(TAG, "queryGroupPlayingTime");
        return PlayWindow.queryGroupPlayingTime(lastTime);
    }

    public boolean switcherPlayer(boolean bAudio, boolean bVideo) {
        Logger.d(TAG, "index:" + mIndex + ", switchPlayer: " + bAudio + "," + bVideo);
        return mPlayWin.switchPlayer(bAudio, bVideo);
    }

    public int getIndex() {
        Logger.i(TAG, "getIndex, index:" + mIndex);
        return mIndex;
    }

    /**
     * Keeps the adapter's index in step with mIndex, so later callbacks carry the new index; an
     * init method must have run first.
     */
    public void setIndex(int index) {

        Logger.i(TAG, "setIndex, index:" + index);

        mIndex = index;
        mListenerAdapter.setIndex(index);
    }

    public void uninitPlayWindow() {
        Logger.i(TAG, "index:" + mIndex + ", uninitPlayWindow...");
        mPlayWin.uninit();
    }

    /**
     * pwd and psk are masked only in the log line; the player gets the JSON unchanged.
     */
    public void changePlayParams(String jsonParams) {
        Logger.d(TAG, "index:" + mIndex + ", changePlayParams jsonParams:"
                + OpenSDK_Utils.removeSensitiveOfString(jsonParams, new String[] { "pwd", "psk" }));
        mPlayWin.changePlayParams(jsonParams);
    }

    public void stopBrotherPlay(){
        Logger.i(TAG, "index:" + mIndex + ", stopBroPlay...");
        // Brother tags count down, so decrementing moves past any captured tag; the main request's
        // tag and context are not touched.
        mPlayBroReqTag--;// 先让未完成的请求失效，丢弃其线程消息
        mBroContext = generateBroContext();

        if (loginObserver != null) {
            LoginListener.getInstance().unSubscribe(loginObserver);
            loginObserver = null;
        }

        mPlayWin.stopBroAsync();

    }

    /**
     * Brother play skips request-id parsing, the start record and the early cancel check, so
     * staleness is checked only in mBusinessHandler. The worker always goes through
     * BusinessManager.prepare and sets the adapter's base index to baseIndex; the method always
     * returns 0.
     */
    public int playBrotherWithJsonString(final int baseIndex, String jsonString) {

        String[] logRet = handleLog(jsonString);
        final String newJsonString = logRet[0];
        Logger.Dbd("REALPLAY", logRet[1], "start", "", "", logRet[2]);
        Logger.d(TAG, "playWithJsonString: " + logRet[2]);
        mIsOpensdk = false;

        // For example 999 becomes 998 and is captured; stopBrotherPlay then moves the counter to
        // 997, so the message is dropped.
        final int tempTag = --mPlayBroReqTag;
        mPlayWin.preparePlay();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonParam = "";
                do {
                    mVideoParameter = null;
                    mVideoParameter = new VideoPlayParameter();
                    mVideoParameter = mVideoParameter.setJsonString(newJsonString);
                    mBroContext = generateBroContext();

                    mListenerAdapter.setBaseIndex(baseIndex);

                    RestApiConfig config = OpenSDK_RestApiParameter.getConfig();

                    BusinessManager businessManager = new BusinessManager();
                    businessManager.createBusiness("");
                    businessManager.initRestApi(config);

                    jsonParam = businessManager.prepare(newJsonString);
                    businessManager.uninitRestApi();
                    businessManager.destroyObject();

                    // Handler
                    Message msg = new Message();
                    msg.what = PLAYER_TYPE_BROPLAYER;
                    msg.arg1 = tempTag;
                    msg.obj = jsonParam;
                    mBusinessHandler.sendMessage(msg);

                } while (false);
            }
        }).start();

        return 0;
    }
}
