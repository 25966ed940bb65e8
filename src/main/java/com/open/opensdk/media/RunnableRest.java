/*
 * Builds the play, talk and playback addresses that native stream tasks use, and leaves the task
 * body to subclasses through `run`. The REST and PaaS methods each fill a request bean and send it
 * with `OpenSDK_Api.request` using `DMS_TIMEOUT`. Several of them send it through a
 * `ProxyServerParameter` built from a `streamEntryAddr` read from a JSON string. They return a URL
 * or null, and the instance field `mErrorCode` records why a call failed. The P2P methods instead
 * ask `LoginManager` for a local port and format a loopback RTSP or HTTP address from it.
 * `getDeviceStatus` fills a `Device` whose credentials, ports, ability string and encrypt type
 * those P2P methods read.
 */
package com.open.opensdk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.util.Log;

import com.open.common.business.BusinessManager;
import com.open.common.log.Logger;
import com.open.common.login.LoginManager;
import com.open.opensdk.OpenSDK_Api;
import com.open.opensdk.api.bean.PaaSStreamUrlChannelTalk;
import com.open.opensdk.api.bean.PaaSStreamUrlDeviceTalk;
import com.open.opensdk.api.bean.PaaSStreamUrlFilePlayback;
import com.open.opensdk.api.bean.PaaSStreamUrlReal;
import com.open.opensdk.api.bean.PaaSStreamUrlTimePlayback;
import com.open.opensdk.api.bean.PaaSStreamUrlVisualTalk;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.client.ClientEnvironment;
import com.open.opensdk.api.client.ProxyServerParameter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for native stream tasks; also resolves play addresses through the REST, PaaS and P2P services.
 */
@Deprecated
public abstract class RunnableRest {
    private static final String TAG = "OpenSDK RunnableRest";

    /**
     * Hands a task object to native code together with a string key and two int options;
     * subclasses supply the work in `run`.
     */
    public static native void addTask(RunnableRest runnable, String key, int strategy, int mode);
    public abstract void run(long costTime);

    public static native boolean getBreakPoint(long timeAddr);

    private static String mTmpToken = "";
    private static long mCurrentTimeStamp = 0;
    static {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The legacy connectivity broadcast carries a `NetworkInfo` extra under
                // "networkInfo"; an intent without it is ignored.
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                if (networkInfo == null) {
                    return;
                }
                if(networkInfo.isConnected()){
                    Logger.d(TAG, "Network Connected"+intent.getAction());
                } else{
                    Logger.d(TAG, "Network disConnected"+intent.getAction());
                }
            }
        };
        ClientEnvironment.getContext().registerReceiver(receiver,new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static final int STRAGET_DEFAULT  = 0;
    public static final int STRAGET_START  = 1;
    public static final int STRAGET_STOP   = 2;
    public static final int STRAGET_SEEK   = 3;
    public static final int STRAGET_RESUME = 4;
    public static final int STRAGET_PAUSE = 5;
    public static int HTTP_OK                 = 200;
    public static String HTTP_DESC_SUCCESS    = "success";
    public static String HTTP_DESC_FAIL       = "fail";

    /**
     * Created lazily by `getDeviceStatus` with the default encrypt type, platform and stream port
     * of a fresh `Device`. The values read from the server response go only into the returned
     * `Device`, not into this field.
     */
    public Device m_deviceInfo = null;
    /**
     * Error code of the last request on this instance. It is "0" when reset, or the server's
     * business code, or the HTTP status as text, or "-1000" when an exception was caught. Only
     * `getDeviceStatus`, `getPlayAddress` and `getPlayAddressOpt` reset it to "0"; the PaaS
     * methods leave it as it was on success.
     */
    protected String mErrorCode = "0";

    /**
     * Shared by all instances; static initialisers run in textual order, so `createBusiness` runs
     * once, after the receiver block above.
     */
    private static BusinessManager mBusiness = new BusinessManager();
    static {
        mBusiness.createBusiness("");
    }

    /**
     * Returns true for every domain, so the guard at the top of each P2P method always enters its
     * body.
     */
    public static boolean checkServerConfig(String domain) {
        return true;
    }

    private static final int MAX_RECORDFILE_NUM = 200;

    private static String mCloudRecordDomain = "";
    private static String mCloudRecordEncryptDomain = "";
    private static final String DEFAULT_CLOUD_RECORD_DOMAIN = "www.cloudrecord.example";

    private static final int DEVICE_ALARM_PERIOD = 365 * 24 * 60 * 60;

    private static int MOTION_DETECT_WAITTIME = 10000;


    // 根据登录模块的错误号生成错误代码字符串
    private String generateLoginErrNo(String id) {
        // `LoginManager` fills a 5-byte buffer and its length slot, but only the int result is
        // used. That number is offset by 20000 and zero-padded to five digits: err 3 gives
        // "NT20003", err 0 gives "NT20000" and err -1 gives "NT19999".
        byte[] errno = new byte[5];
        int[] errnoLen = new int[1];
        errnoLen[0] = 5;
        int err = LoginManager.getInstance().getErrNo(id, errno, errnoLen);
        int iError = 20000;
        iError += err;
        return String.format(Locale.US, "NT%05d", iError);
    }

    private static final int BUFFER_LEN = 4096;

    /**
     * Result of `parseAddress`: host, port and whether the scheme is HTTPS. It is a non-static
     * inner class, so each instance belongs to a `RunnableRest`.
     */
    private class AddressInfo {
        public String host;
        public int port;
        boolean isHttps;

        @Override
        public String toString() {
            return "AddressInfo{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    ", isHttps=" + isHttps +
                    '}';
        }
    }

    private AddressInfo parseAddress(String url) {
        AddressInfo info = new AddressInfo();
        boolean isHttps = false;
        boolean hasHead = false;
        if (url.startsWith("https://")) {
            hasHead = true;
            isHttps = true;
            int index = url.indexOf("https://");
            url = url.substring(index + "https://".length());
        } else if (url.startsWith("http://")) {
            hasHead = true;
            int index = url.indexOf("http://");
            url = url.substring(index + "http://".length());
        }

        int port = -1;
        String host = null;
        // The host ends at the first colon while the port starts after the last one. A non-numeric
        // tail such as "443/live" throws `NumberFormatException`, which the PaaS callers catch and
        // report as "-1000".
        if (url.contains(":")) {
            host = url.substring(0, url.indexOf(":"));
            port = Integer.parseInt(url.substring(url.lastIndexOf(":") + 1));
        } else if (hasHead) {
            host = url;
            if (isHttps) {
                port = 443;
            } else {
                port = 80;
            }
        }
        if (!hasHead) {  // url中不包含协议前缀
            if (80 == port) {
                isHttps = false;
            } else if (443 == port) {
                isHttps = true;
            } else {
                System.out.println("error address");
                // Every PaaS caller turns this null into a thrown exception, leaving `mErrorCode`
                // at "-1000".
                return null;
            }
        }
        info.host = host;
        info.port = port;
        info.isHttps = isHttps;
        return info;
    }

    private String removeHttpPrefix(String url) {
        if (url.startsWith("https://")) {
            return url.substring("https://".length());
        }
        if (url.startsWith("http://")) {
            return url.substring("http://".length());
        }
        return url;
    }

    /**
     * Writes a body of the form {"result":{"msg":…,"code":…}} plus the HTTP code and description
     * onto a response. It then calls parse(0) so the parsed fields follow the new body.
     */
    private void setResponseInfo(BaseResponse response, int code, String desc, String msg, String retCode) {
        response.setBody("{\"result\":{\"msg\":\"" + msg + "\",\"code\":\"" + retCode + "\"}}");
        response.setCode(code);
        response.setDesc(desc);
        response.parse(0);
    }

    /**
     * Returns the MD5 digest of the string's bytes, taken in the platform default charset, as 32
     * lowercase hex digits. Bytes below 16 get a leading zero, so 0x0A becomes "0a" rather than
     * "a". Returns null only when MD5 is unavailable.
     */
    protected String encryptHex(String strbFile) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(strbFile.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder md5StrBuff = new StringBuilder(bytes.length * 2);
            for (byte aByte : bytes) {
                int copyByte = aByte & 0xFF;
                String value = copyByte < 16 ? "0" : "";
                value += Integer.toHexString(copyByte);
                md5StrBuff.append(value);
            }
            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passed as the timeout to every `OpenSDK_Api.request` call in this class.
     */
    private static final int DMS_TIMEOUT = 60000;

    /**
     * 获取设备状态
     *
     * @param token     AccessToken
     * @param deviceId  设备ID
     * @return 设备信息，请求失败时错误码保存在mErrorCode中
     */
    protected Device getDeviceStatus(String token, String deviceId) {
        // On every failure path the returned `Device` still holds its default values, so callers
        // must check `mErrorCode` to tell an empty answer from a real one.
        mErrorCode = "0";
        Device info = new Device();

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.data.token = token;
        deviceInfo.data.deviceId = deviceId;

        // Only the first call on an instance creates `m_deviceInfo`; later calls leave it
        // untouched.
        if (null == m_deviceInfo) {
            m_deviceInfo = new Device();
            m_deviceInfo.encryptType = info.encryptType;
            m_deviceInfo.platForm = info.platForm;
            m_deviceInfo.streamPort = info.streamPort;
        }

        try {
            // The cast expects the bean's own Response type; any other type throws
            // `ClassCastException` and ends in "-1000".
            DeviceInfo.Response response = (DeviceInfo.Response) OpenSDK_Api.request(deviceInfo, DMS_TIMEOUT);
            if (response.getCode() == 200) {
                String apiRetCode = response.getApiRetCode();
                // Both "0" and "200" count as business success here; unlike in the PaaS methods,
                // an empty code does not.
                if (apiRetCode.equals("0") || apiRetCode.equals("200")) {
                    // A success with no data still copies the business code into `mErrorCode`, so
                    // a caller sees "0" or "200" there along with a default `Device`.
                    if (null == response.data) {
                        Logger.w(TAG, "(DeviceEncrypt)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg() + ", ！NO_Encrypt！");
                        mErrorCode = response.getApiRetCode();
                        return info;
                    }

                    // These checks run in order and each later match overwrites the earlier one,
                    // so AH (4) beats TCM (3), which beats HSEncrypt or platform 0/1 (1). An
                    // ability string holding both HSEncrypt and AH yields 4. `contains` is a
                    // substring test, so any ability name that includes "AH" also matches.
                    if (response.data.ability.contains("HSEncrypt")) {
                        info.setEncryptType(1);
                    }

                    if ((response.data.platForm == 0) || (response.data.platForm == 1)) {
                        info.setEncryptType(1);
                    }

                    if (response.data.ability.contains("TCM")) {
                        info.setEncryptType(3);
                    }

                    if (response.data.ability.contains("AH")) {
                        info.setEncryptType(4);
                    }

                    // The remaining fields are copied as given, including the login name and
                    // password that the P2P methods later place in their device JSON.
                    info.setEncryptMode(response.data.encryptMode);
                    info.setPlatForm(response.data.platForm);
                    info.setDevLoginName(response.data.devLoginName);
                    info.setDevLoginPassword(response.data.devLoginPassword);
                    info.setStreamPort(response.data.streamPort);
                    info.setAbility(response.data.ability);
                    Logger.d(TAG, "(DeviceEncrypt)Request True, EncryptType ：" + info.encryptType + ", Mode : " + response.data.encryptMode);

                } else {
                    Logger.w(TAG, "(DeviceEncrypt)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg() + ", ！NO_Encrypt！");
                    mErrorCode = response.getApiRetCode();
                }
            } else {
                Logger.w(TAG, "(DeviceEncrypt)HTTP Code : " + response.getCode() + ", Msg ：" + response.getDesc() + ", ！NO_Encrypt！");
                mErrorCode = String.valueOf(response.getCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // "-1000" marks any thrown exception, such as a failed cast or a null field in the
            // response.
            mErrorCode = "-1000";
        }
        return info;
    }

    /**
     * Sends a `TransferStream` request built from the arguments. It returns the server's url on
     * HTTP 200 with business code "0" or "200". Otherwise it returns null, with `mErrorCode`
     * holding the business code, the HTTP status or "-1000".
     */
    protected String getPlayAddress(String appendUrl, String token, String deviceId, boolean ahEncrypt, String design, String talkType) {
        mErrorCode = "0";
        TransferStream transferStream = new TransferStream();
        transferStream.data.token = token;
        transferStream.data.appendUrl = appendUrl;
        transferStream.data.deviceId = deviceId;
        transferStream.data.ahEncrypt = ahEncrypt;
        transferStream.data.design = design;
        transferStream.data.talkType = talkType;

        try {
            TransferStream.Response response = (TransferStream.Response) OpenSDK_Api.request(transferStream, DMS_TIMEOUT);
            if (response.getCode() == 200) {
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200")) {
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url ：" + response.data.url);
                    return response.data.url;
                } else {
                    Logger.w(TAG, "(PlayAddress)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg());
                    mErrorCode = response.getApiRetCode();
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + response.getCode() + ", Msg ：" + response.getDesc());
                mErrorCode = String.valueOf(response.getCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
        }
        return null;
    }

    protected String getPlayAddressOpt(String token, String deviceId, String channelId, String streamId, String requestType, String deviceType, String type, String design, String assistStream, String recordId, String startTime, String endTime, boolean ssl, int keepalive, String webInfo, String talkType) {
        String urlPlayInfo = null;
        mErrorCode = "0";
        GetRtspUrl getRtspUrl = new GetRtspUrl();
        try {
            // `webInfo` is parsed before any request is built, so a malformed string or any
            // missing key read below throws and ends with "-1000".
            JSONObject webInfoJson = new JSONObject(webInfo);
            String tempUrl = webInfoJson.getString("streamEntryAddr");
            String[] vecUrl = tempUrl.split(":");

            getRtspUrl.data.token = token;
            getRtspUrl.data.deviceId = deviceId;
            getRtspUrl.data.streamId = streamId;
            getRtspUrl.data.requestType = requestType;
            getRtspUrl.data.channelId = channelId;
            getRtspUrl.data.type = type;
            getRtspUrl.data.assistStream = assistStream;
            getRtspUrl.data.design = design;
            getRtspUrl.data.deviceType = deviceType;
            getRtspUrl.data.recordId = recordId;
            getRtspUrl.data.startTime = startTime;
            getRtspUrl.data.endTime = endTime;
            getRtspUrl.data.talkType = talkType;
            // For type "RTSV1" the encrypt value from `webInfo` is copied as is. For other types
            // only "2" is sent, rewritten as "1"; any other value leaves encrypt at the bean's
            // default.
            if (type.equals("RTSV1")) {
                getRtspUrl.data.encrypt = (webInfoJson.getString("encrypt"));
            } else if (webInfoJson.getString("encrypt").equals("2")) {
                getRtspUrl.data.encrypt = ("1");
            }

            getRtspUrl.data.duration = (webInfoJson.getString("duration"));
            getRtspUrl.data.owner = (webInfoJson.getString("owner"));
            getRtspUrl.data.ownerType = (webInfoJson.getString("ownerType"));
            getRtspUrl.data.project = (webInfoJson.getString("project"));
            getRtspUrl.data.rtspToken = (webInfoJson.getString("rtspToken"));
            getRtspUrl.data.skipAuth = (webInfoJson.getString("skipAuth"));
            getRtspUrl.data.timeLimit = (webInfoJson.getBoolean("timeLimit"));
            getRtspUrl.data.videoLimit = (webInfoJson.getInt("videoLimit"));
            getRtspUrl.data.windowNum = (webInfoJson.getString("windowNum"));

            // The proxy takes host and port from `streamEntryAddr`, https or http from ssl, and
            // the caller's keepalive.
            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(vecUrl[0]);
            parameter.setPort(Integer.valueOf(vecUrl[1]));
            parameter.setKeepAlive(keepalive);
            parameter.setProtocol(ssl ? "https" : "http");
            GetRtspUrl.Response response = (GetRtspUrl.Response) OpenSDK_Api.request(getRtspUrl, DMS_TIMEOUT, parameter);
            if (response.getCode() == 200) {
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200")) {
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url ：" + response.data.url);
                    return response.data.url;
                } else {
                    Logger.w(TAG, "(PlayAddress)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg());
                    mErrorCode = response.getApiRetCode();
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + response.getCode() + ", Msg ：" + response.getDesc());
                mErrorCode = String.valueOf(response.getCode());
            }

        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
        }
        // `urlPlayInfo` is never assigned, so every path that reaches here returns null.
        return urlPlayInfo;
    }

    /**
     * Asks the PaaS stream service at `streamEntryAddr` for a real-time pull URL over TCP. Both
     * the proxy protocol and protoType (0 HTTP, 1 HTTPS) follow the scheme that `parseAddress`
     * derived. Returns the first URL without its http(s) prefix, or null.
     */
    protected String getPaasStreamUrlReal(String paasAccessToken, String videoStream, String scheme, String encryptType, String paasChannelId, String paasInfo) {
        Logger.d(TAG, "getPaasStreamUrlReal...");
        // `mErrorCode` is not reset in this method, so after a success it keeps the value the
        // previous call on this instance left.
        String urlPlayInfo = null;
        ArrayList<String> transports = new ArrayList<>();
        transports.add("TCP");
        try {
            // A parse failure or a null address both end in the catch below, with `mErrorCode`
            // "-1000".
            AddressInfo addressInfo = parseAddress((new JSONObject(paasInfo)).getString("streamEntryAddr"));
            if (addressInfo == null) {
                throw new Exception("address is error\n");
            }
            String protocol = "HTTP";
            int protoType = 0;
            if (addressInfo.isHttps) {
                protoType = 1;
                protocol = "HTTPS";
            }

            PaaSStreamUrlReal paaSStreamUrlReal = new PaaSStreamUrlReal();
            // Fields set to constants here, such as streamType "normal", urlType "pull" and TCP
            // transport, are the same on every call.
            paaSStreamUrlReal.data.videoStream = videoStream;
            paaSStreamUrlReal.data.streamType = "normal";
            paaSStreamUrlReal.data.scheme = scheme;
            paaSStreamUrlReal.data.transports = transports;
            paaSStreamUrlReal.data.urlType = "pull";
            paaSStreamUrlReal.data.packtype = "";
            paaSStreamUrlReal.data.duration = 172800L;
            paaSStreamUrlReal.data.locationEnable = false;

            paaSStreamUrlReal.data.userCode = "test_userCode";
            paaSStreamUrlReal.data.taskId = "test_taskId";
            paaSStreamUrlReal.data.fastopen = true;
            paaSStreamUrlReal.data.ivssCode = "test_ivssCode";
            paaSStreamUrlReal.data.clientIp = "test_clientIp";
            paaSStreamUrlReal.data.clientType = "test_clientType";
            paaSStreamUrlReal.data.encryptType = encryptType;

            // Channel id, token, protoType and accessSource are set on the request object itself
            // rather than in its data.
            paaSStreamUrlReal.paasChannelId = paasChannelId;
            paaSStreamUrlReal.paasAccessToken = paasAccessToken;
            paaSStreamUrlReal.protoType = protoType;
            paaSStreamUrlReal.accessSource = "paas";
            paaSStreamUrlReal.setKeepAlive(1);

            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(addressInfo.host);
            parameter.setPort(addressInfo.port);
            parameter.setKeepAlive(1);
            parameter.setProtocol(protocol);
            PaaSStreamUrlReal.Response response = (PaaSStreamUrlReal.Response) OpenSDK_Api.request(paaSStreamUrlReal, DMS_TIMEOUT, parameter);
            if (response.getCode() == 200) {
                // The body is parsed into data explicitly before the business code is read. An
                // empty code counts as success, as do "0" and "200".
                response.parseData(new JSONObject(response.getBody()));
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200") || apiRetCode.isEmpty()) {
                    // Only the first URL is used; an empty list throws here and is reported as
                    // "-1000".
                    urlPlayInfo = response.data.urls.get(0).resource;
                    urlPlayInfo = removeHttpPrefix(urlPlayInfo);
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url ：" + urlPlayInfo);
                } else {
                    Logger.w(TAG, "(getPaasStreamUrlReal)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg());
                    mErrorCode = response.getApiRetCode();
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + response.getCode() + ", Msg ：" + response.getDesc());
                mErrorCode = String.valueOf(response.getCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
        }
        return urlPlayInfo;
    }

    /**
     * @brief Get the paas visual talk url
     *
     * @param paasAccessToken    Paas token
     * @param videoStream        Paas video stream
     * @param scheme             Paas protocol
     * @param encryptType        Encryption type
     * @param paasChannelId      Paas channel id
     * @param paasInfo           Paas information
     * @return Visual talk url
     */
    protected String getPaasStreamUrlVisualTalk(String paasAccessToken, String videoStream, String scheme, String encryptType, String paasChannelId, String paasInfo) {
        // Same flow as `getPaasStreamUrlReal` with a visual talk bean. Unlike it, an empty URL
        // list is checked explicitly and returns null with "-1000", and exceptions are logged
        // rather than printed. `mErrorCode` is likewise not reset on success.
        Log.d(TAG, "getPaasStreamUrlVisualTalk: videoStream-" + videoStream);
        String urlPlayInfo = null;
        PaaSStreamUrlVisualTalk visualTalkRequest = new PaaSStreamUrlVisualTalk();

        ArrayList<String> transports = new ArrayList<>();
        transports.add("TCP");

        try {
            JSONObject paasInfoJson = new JSONObject(paasInfo);
            String addrStr = paasInfoJson.getString("streamEntryAddr");
            AddressInfo info = parseAddress(addrStr);
            if (info == null) {
                Logger.d(TAG, "address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String protocol = "HTTP";
            int protoType = 0;
            if (info.isHttps) {
                protoType = 1;
                protocol = "HTTPS";
            }
            visualTalkRequest.data.taskId = "test_taskId";
            visualTalkRequest.data.ivssCode = "test_ivssCode";
            visualTalkRequest.data.clientIp = "test_clientIp";
            visualTalkRequest.data.duration = 172800L;
            visualTalkRequest.data.videoStream = videoStream;
            visualTalkRequest.data.streamType = "normal";
            visualTalkRequest.data.transports = transports;
            visualTalkRequest.data.domainEnable = false;
            visualTalkRequest.data.encryptType = encryptType;
            visualTalkRequest.data.scheme = scheme;
            visualTalkRequest.data.userCode = "test_userCode";
            visualTalkRequest.data.fastopen = true;
            visualTalkRequest.data.clientType = "test_clientType";

            visualTalkRequest.paasChannelId = paasChannelId;
            visualTalkRequest.paasAccessToken = paasAccessToken;
            visualTalkRequest.protoType = protoType;
            visualTalkRequest.accessSource = "paas";

            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(info.host);
            parameter.setPort(info.port);
            parameter.setKeepAlive(1);
            parameter.setProtocol(protocol);
            PaaSStreamUrlVisualTalk.Response response = (PaaSStreamUrlVisualTalk.Response) OpenSDK_Api.request(visualTalkRequest, DMS_TIMEOUT, parameter);
            if (response.getCode() == 200) {
                response.parseData(new JSONObject(response.getBody()));
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200") || apiRetCode.isEmpty()) {
                    if (response.data.urls.isEmpty()) {
                        mErrorCode = "-1000";
                        Logger.d(TAG, "response url size is zero\n");
                        return urlPlayInfo;
                    }
                    urlPlayInfo = response.data.urls.get(0).resource;
                    urlPlayInfo = removeHttpPrefix(urlPlayInfo);
                    Logger.d(TAG, "get url seccess: " + urlPlayInfo);
                } else {
                    Logger.w(TAG, "(getPaasStreamUrlVisualTalk)Business Code : " + response.getApiRetCode() + ", Msg ：" + response.getApiRetMsg());
                    mErrorCode = response.getApiRetCode();
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + response.getCode() + ", Msg ：" + response.getDesc());
                mErrorCode = String.valueOf(response.getCode());
            }
        } catch (Exception e) {
            Logger.d(TAG, "getPaasStreamUrlVisualTalk " + e.toString());
            mErrorCode = "-1000";
        }
        return urlPlayInfo;
    }

    /**
     * @param paasAccessToken paas平台申请的token
     * @param channelIndex 通道号，小于0时为设备对讲
     * @param paasChannelId PaaS平台的通道ID
     * @param encryptType 加密类型
     * @param scheme 协议
     * @param paasInfo PAAS STREAM服务地址信息
     * @return TALK URL
     */
    public String getPaasTalkUrl(String paasAccessToken, int channelIndex, String paasChannelId, String encryptType, String scheme, String paasInfo) {
        // One proxy parameter serves both kinds of talk request. `channelIndex` picks the request
        // type, and the same test later picks which typed response to parse and read, so the three
        // tests must stay in step.
        Logger.d(TAG, "getPaasTalkUrl: ");
        String urlPlayInfo = null;

        try {
            JSONObject paasInfoJson = new JSONObject(paasInfo);
            String addrStr = paasInfoJson.getString("streamEntryAddr");
            AddressInfo info = parseAddress(addrStr);
            if (info == null) {
                throw new Exception("address is error\n");
            }
            String protocol = "HTTP";
            if (info.isHttps) {
                protocol = "HTTPS";
            }
            BaseResponse response = null;
            PaaSStreamUrlDeviceTalk.Response deviceTalkResponse = null;
            PaaSStreamUrlChannelTalk.Response channelTalkResponse = null;

            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(info.host);
            parameter.setPort(info.port);
            parameter.setKeepAlive(1);
            parameter.setProtocol(protocol);
            // Channel talk addresses the channel as `paasChannelId`, a dash and the index, so
            // "abc" with 2 gives "abc-2". Device talk uses `paasChannelId` unchanged. Both send
            // G711a audio at 8000 Hz, 16 bits, over TCP.
            if (channelIndex >= 0) {
                // 通道对讲
                PaaSStreamUrlChannelTalk channelTalk = new PaaSStreamUrlChannelTalk();
                String chnId = paasChannelId + "-" + channelIndex;

                channelTalk.data.duration = 172800L;
                channelTalk.data.encryptType = encryptType;
                channelTalk.data.scheme = scheme;
                channelTalk.data.clientIp = "test_clientIp";
                channelTalk.data.urlType = "pull";
                channelTalk.data.clientType = "test_clientType";
                channelTalk.data.domainEnable = false;
                channelTalk.data.locationEnable = false;    //for audiotalk
                channelTalk.data.encodeType = "G711a";
                channelTalk.data.sampleRate = 8000;
                channelTalk.data.bits = 16;
                channelTalk.data.transport = "TCP";
                channelTalk.paasChannelId = chnId;
                channelTalk.paasAccessToken = paasAccessToken;
                channelTalk.accessSource = "paas";
                channelTalk.setKeepAlive(1);
                channelTalk.protoType = (info.isHttps) ? 1 : 0;

                channelTalkResponse = (PaaSStreamUrlChannelTalk.Response) OpenSDK_Api.request(channelTalk, DMS_TIMEOUT, parameter);
                response = channelTalkResponse;
            } else {
                // 设备对讲
                PaaSStreamUrlDeviceTalk deviceTalk = new PaaSStreamUrlDeviceTalk();

                deviceTalk.data.duration = 172800L;
                deviceTalk.data.encryptType = encryptType;
                deviceTalk.data.scheme = scheme;
                deviceTalk.data.clientIp = "test_clientIp";
                deviceTalk.data.urlType = "pull";
                deviceTalk.data.clientType = "test_clientType";
                deviceTalk.data.domainEnable = false;
                deviceTalk.data.locationEnable = false;    //for audiotalk
                deviceTalk.data.encodeType = "G711a";
                deviceTalk.data.sampleRate = 8000;
                deviceTalk.data.bits = 16;
                deviceTalk.data.transport = "TCP";
                deviceTalk.paasChannelId = paasChannelId;
                deviceTalk.paasAccessToken = paasAccessToken;
                deviceTalk.accessSource = "paas";
                deviceTalk.setKeepAlive(1);
                deviceTalk.protoType = (info.isHttps) ? 1 : 0;

                deviceTalkResponse = (PaaSStreamUrlDeviceTalk.Response) OpenSDK_Api.request(deviceTalk, DMS_TIMEOUT, parameter);
                response = deviceTalkResponse;
            }
            // `response` refers to whichever typed response was filled, so the HTTP and business
            // codes are read the same way for both branches while the data comes from the typed
            // one.
            if (response.getCode() == 200) {
                if (channelIndex < 0) {
                    deviceTalkResponse.parseData(new JSONObject(deviceTalkResponse.getBody()));
                } else {
                    channelTalkResponse.parseData(new JSONObject(channelTalkResponse.getBody()));
                }
                String apiRetCode = response.getApiRetCode();
                // Talk responses carry a single resource rather than a list, so there is no
                // first-element step here.
                if (apiRetCode.equals("0") || apiRetCode.equals("200") || apiRetCode.isEmpty()) {
                    if (channelIndex < 0) {
                        urlPlayInfo = deviceTalkResponse.data.resource;
                    } else {
                        urlPlayInfo = channelTalkResponse.data.resource;
                    }
                    urlPlayInfo = removeHttpPrefix(urlPlayInfo);
                    Logger.d(TAG, "get url success, url: " + urlPlayInfo);
                } else {
                    mErrorCode = response.getApiRetCode();
                    Logger.d(TAG, "getPaasTalkUrl: request error, code: " + mErrorCode +
                            " msg: " + response.getApiRetMsg());
                }
            } else {
                mErrorCode = String.valueOf(response.getCode());
                Logger.d(TAG, "getPaasTalkUrl: http error, code: " + response.getCode());
            }
        } catch (Exception e) {
            Logger.d(TAG, "getPaasTalkUrl: " + e.toString());
            mErrorCode = "-1000";
        }
        return urlPlayInfo;
    }

    /**
     * 按时间获取历史录像播放链接
     * @param paasAccessToken paas平台申请的token
     * @param paasChannelId PaaS平台的通道ID
     * @param encryptType 历史录像播放加密类型
     * @param scheme 历史录像播放协议
     * @param localBeginTime 本地开始时间
     * @param localEndTime 本地结束时间
     * @param paasInfo paas平台信息
     * @return 历史录像视频播放url
     */
    protected String getPaasStreamUrlTimePlayback(String paasAccessToken, String paasChannelId, String encryptType, String scheme,
                       String localBeginTime, String localEndTime, String paasInfo) {
        // Requests a main-stream pull URL for device storage between `localBeginTime` and
        // `localEndTime`, while beginTime and endTime are sent as empty strings. Returns the
        // resource without its http(s) prefix, or null with `mErrorCode` set. On success
        // `mErrorCode` is left as it was.
        String urlPlayInfo = null;
        PaaSStreamUrlTimePlayback playbackRequest = new PaaSStreamUrlTimePlayback();
        AddressInfo info;
        try {
            JSONObject paasInfoJson = new JSONObject(paasInfo);
            String addrStr = paasInfoJson.getString("streamEntryAddr");
            info = parseAddress(addrStr);
            if (info == null) {
                Logger.d(TAG, "address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String protocol = "HTTP";
            int protoType = 0;
            if (info.isHttps) {
                protoType = 1;
                protocol = "HTTPS";
            }

            playbackRequest.data.duration = 172800L;
            playbackRequest.data.urlType = "pull";
            playbackRequest.data.fullFrame = true;
            playbackRequest.data.subtype = "main";
            playbackRequest.data.localBeginTime = localBeginTime;
            playbackRequest.data.localEndTime = localEndTime;
            playbackRequest.data.transport = "TCP";
            playbackRequest.data.encryptType = encryptType;
            playbackRequest.data.scheme = scheme;
            playbackRequest.data.recordType = "normal";
            playbackRequest.data.location = "device";
            playbackRequest.data.locationEnable = false;
            playbackRequest.data.beginTime = "";
            playbackRequest.data.endTime = "";
            playbackRequest.data.domainEnable = false;
            playbackRequest.data.packtype = "";

            playbackRequest.data.clientType = "test_clientType";
            playbackRequest.data.clientIp = "test_clientIp";
            playbackRequest.data.userCode = "test_userCode";

            playbackRequest.paasChannelId = paasChannelId;
            playbackRequest.paasAccessToken = paasAccessToken;
            playbackRequest.accessSource = "paas";
            playbackRequest.setKeepAlive(1);
            playbackRequest.protoType = protoType;

            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(info.host);
            parameter.setPort(info.port);
            parameter.setKeepAlive(1);
            parameter.setProtocol(protocol);
            // Host, port and protocol all come from the `streamEntryAddr` that `parseAddress`
            // split above.
            PaaSStreamUrlTimePlayback.Response response = (PaaSStreamUrlTimePlayback.Response) OpenSDK_Api.request(playbackRequest, DMS_TIMEOUT, parameter);
            if (response.getCode() == 200) {
                response.parseData(new JSONObject(response.getBody()));
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200") || apiRetCode.isEmpty()) {
                    urlPlayInfo = response.data.resource;
                    urlPlayInfo = removeHttpPrefix(urlPlayInfo);
                } else {
                    mErrorCode = response.getApiRetCode();
                    Logger.d(TAG, "getPaasStreamUrlTimePlayback: request error, code: " + mErrorCode +
                                " msg: " + response.getApiRetMsg());
                }
            } else {
                mErrorCode = String.valueOf(response.getCode());
                Logger.d(TAG, "getPaasStreamUrlTimePlayback: http error, code: " + response.getCode());
            }
        } catch (Exception e) {
            Log.d(TAG, "getPaasStreamUrlTimePlayback: " + e.toString());
            mErrorCode = "-1000";
        }
        return urlPlayInfo;
    }

    /**
     * 获取paas历史文件播放地址
     * @param paasAccessToken         paas平台申请的token
     * @param encryptType             历史录像播放加密类型
     * @param scheme                  历史录像播放协议
     * @param file                    录像文件
     * @param paasChannelId           PaaS平台的通道ID
     * @param paasInfo                paas平台信息
     * @return 历史录像视频播放url
     */
    protected String getPaasStreamUrlFilePlayback(String paasAccessToken, String encryptType, String scheme,
                                                  String file, String paasChannelId, String paasInfo)
    {
        // Same flow as time playback, but it names a recorded file instead of a time range; the
        // file string is sent as given.
        String urlPlayInfo = null;
        PaaSStreamUrlFilePlayback filePlaybackRequest = new PaaSStreamUrlFilePlayback();
        try {
            JSONObject paasInfoJson = new JSONObject(paasInfo);
            String addrStr = paasInfoJson.getString("streamEntryAddr");
            AddressInfo info = parseAddress(addrStr);
            if (info == null) {
                Logger.d(TAG, "address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String protocol = "HTTP";
            int protoType = 0;
            if (info.isHttps) {
                protoType = 1;
                protocol = "HTTPS";
            }

            filePlaybackRequest.data.encryptType = encryptType;
            filePlaybackRequest.data.scheme = scheme;
            filePlaybackRequest.data.file = file;
            filePlaybackRequest.data.transport = "TCP";

            filePlaybackRequest.data.subtype = "main";

            filePlaybackRequest.data.clientIp = "test_clientIp";
            filePlaybackRequest.data.duration = 172800L;
            filePlaybackRequest.data.domainEnable = false;

            filePlaybackRequest.data.urlType = "pull";
            filePlaybackRequest.data.recordType = "normal";
            filePlaybackRequest.data.clientType = "test_clientType";
            filePlaybackRequest.data.fullFrame = true;
            filePlaybackRequest.data.userCode = "test_userCode";
            filePlaybackRequest.data.packtype = "";

            filePlaybackRequest.paasChannelId = paasChannelId;
            filePlaybackRequest.paasAccessToken = paasAccessToken;
            filePlaybackRequest.accessSource = "paas";
            filePlaybackRequest.setKeepAlive(1);
            filePlaybackRequest.protoType = protoType;

            ProxyServerParameter parameter = new ProxyServerParameter();
            parameter.setHost(info.host);
            parameter.setPort(info.port);
            parameter.setKeepAlive(1);
            parameter.setProtocol(protocol);
            PaaSStreamUrlFilePlayback.Response response = (PaaSStreamUrlFilePlayback.Response) OpenSDK_Api.request(filePlaybackRequest, DMS_TIMEOUT, parameter);
            if (response.getCode() == 200) {
                response.parseData(new JSONObject(response.getBody()));
                String apiRetCode = response.getApiRetCode();
                if (apiRetCode.equals("0") || apiRetCode.equals("200") || apiRetCode.isEmpty()) {
                    urlPlayInfo = response.data.resource;
                    urlPlayInfo = removeHttpPrefix(urlPlayInfo);
                } else {
                    mErrorCode = response.getApiRetCode();
                    Logger.d(TAG, "getPaasStreamUrlFilePlack: request error, code: " + mErrorCode +
                                " msg: " + response.getApiRetMsg());
                }
            } else {
                mErrorCode = String.valueOf(response.getCode());
                Logger.d(TAG, "getPaasStreamUrlFilePlack: http error, code: " + response.getCode());
            }
        } catch (Exception e) {
            Logger.d(TAG, "getPaasStreamUrlFilePlack: " + e.toString());
            mErrorCode = "-1000";
        }
        return urlPlayInfo;
    }

    /**
     * Builds the device JSON with `String.format`, using `JSONObject.quote` so serial, user and
     * password appear as escaped JSON strings, e.g. {"Sn":"ABC","Type":0,"Port":…}. The port sent
     * is the device's stream port, and `getP2PPort` gets 15 * 1000 as its second argument.
     */
    protected String getEasy4ipP2PPlayAddress(String domain, String sn, int chn, int substream, Device deviceInfo){
        if (checkServerConfig(domain)) {
            String initString = String.format(Locale.US,
                    "{\"Sn\":%s,\"Type\":%d,\"Port\":%d,\"User\":%s,\"Pwd\":%s}",
                    JSONObject.quote(sn), 0, deviceInfo.getStreamPort(),
                    JSONObject.quote(deviceInfo.getDevLoginName()), JSONObject.quote(deviceInfo.getDevLoginPassword()));
            int nput = 15 * 1000;
            int port = LoginManager.getInstance().getP2PPort(initString, nput);
            String p2p = null;
            if(0 != port) {
                p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/cam/realmonitor?channel=%d&subtype=%d",
                        port, (chn + 1), substream);
                if (deviceInfo.getEncryptType() != 0) {
                    p2p = p2p + "&encrypt=1";
                }
                p2p += "&proto=Private3";
                return p2p;
            }
        }
        return null;
    }

    /**
     * Returns the handle `LoginManager` gives for the serial, or 0 if the guard fails. Here sn is
     * formatted directly between quotes rather than through `JSONObject.quote`.
     */
    protected long getNetsdk(String domain, String sn, int chn) {
        if (checkServerConfig(domain)) {
            String initString = String.format(Locale.US,
                "{\"Sn\":\"%s\", \"Type\":0}",sn);
            return LoginManager.getInstance().getNetSDKHandler(initString, false, 15 * 1000);
        }
        return 0;
    }

    /**
     * The device-side port is the device's port if non-zero, else its stream port, else 37777; a
     * device with both at 0 gives 37777. The URL is fixed to channel 1, substream 0, and has no
     * proto parameter, unlike the channel overload.
     */
    protected String getEasy4ipP2PPlayAddress(String domain, String sn, Device deviceInfo){
        if (checkServerConfig(domain)) {
            String p2p = null;
            int port = deviceInfo.getPort();
            if (0 == port) {
                if (0 != deviceInfo.getStreamPort()) {
                    port = deviceInfo.getStreamPort();
                } else {
                    port = 37777;
                }
            }
            String initString = String.format(Locale.US,
                    "{\"Sn\":%s, \"Type\":0,\"Port\":%d,\"User\":%s, \"Pwd\":%s}",
                    JSONObject.quote(sn), port,
                    JSONObject.quote(deviceInfo.getDevLoginName()), JSONObject.quote(deviceInfo.getDevLoginPassword()));
            int nput = 15 * 1000;
            // `port` is reused: from here on it holds the local port `LoginManager` returned, not
            // the device port.
            port = LoginManager.getInstance().getP2PPort(initString, nput);

            if (0 != port) {
                p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/cam/realmonitor?channel=1&subtype=0", port);
                if (deviceInfo.getEncryptType() != 0) {
                    p2p += "&encrypt=1";
                }
                return p2p;
            }
        }
        return null;
    }

    /**
     * Times are epoch milliseconds formatted as yyyy_MM_dd_HH_mm_ss in the default time zone; with
     * UTC, 0 becomes "1970_01_01_00_00_00". A new `SimpleDateFormat` is made per call because that
     * class is not thread-safe.
     */
    protected String getEasy4ipP2pPlayAddress(String domain, String sn, int chn, long timeStart, long timeEnd, Device deviceInfo) {
        if (checkServerConfig(domain)) {
            String initString = String.format(Locale.US,
                    "{\"Sn\":%s,\"Type\":%d,\"Port\":%d,\"User\":%s,\"Pwd\":%s}",
                    JSONObject.quote(sn), 0, deviceInfo.getStreamPort(),
                    JSONObject.quote(deviceInfo.getDevLoginName()), JSONObject.quote(deviceInfo.getDevLoginPassword()));
            int nput = 15 * 1000;
            int port = LoginManager.getInstance().getP2PPort(initString, nput);
            if (0 != port) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
                String strBeginTime = format.format(new Date(timeStart));
                String strEndTime = format.format(new Date(timeEnd));
                String p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/cam/playback?channel=%d&starttime=%s&endtime=%s",
                        port, (chn + 1), strBeginTime, strEndTime);
                if (deviceInfo.getEncryptType() != 0) {
                    p2p += "&encrypt=1";
                }
                return p2p;
            }
        }
        return null;
    }

    /**
     * The device-side port is chosen first. RTSP (type 0) uses the device's RTSP port or 554. Any
     * other type uses its HTTP port, else 8086 when the ability string lacks "RTSV2", else 554.
     * That port goes into the JSON that `LoginManager` maps to a local port.
     */
    protected String getP2PPlayAddress(String domain, String sn, int chn, int encrypt, int substream, int type, Device deviceInfo) {
        if (checkServerConfig(domain)) {
            int port;
            if (type == 0){
                port = 554;
                if (0 != deviceInfo.getRtspPort()){
                    port = deviceInfo.getRtspPort();
                }
            } else {
                port = 554;
                if (0 != deviceInfo.getHttpPort()){
                    port = deviceInfo.getHttpPort();
                } else {
                    if (!deviceInfo.getAbility().contains("RTSV2")){
                        port = 8086;
                    }
                }
            }
            // The same device object is registered through `addDevices` as a one-element array,
            // then passed alone to `getP2PPort` with 1 as its second argument. A `JSONException`
            // while filling it is only printed, and the object is used as far as it was filled.
            JSONArray deviceArray = new JSONArray();
            JSONObject deviceJson = new JSONObject();
            try {
                deviceJson.put("Sn", sn);
                deviceJson.put("Type", 1);
                deviceJson.put("Port", port);
                deviceJson.put("User", deviceInfo.getDevLoginName());
                deviceJson.put("Pwd", deviceInfo.getDevLoginPassword());
                deviceArray.put(deviceJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginManager.getInstance().addDevices(deviceArray.toString());
            port = LoginManager.getInstance().getP2PPort(deviceJson.toString(), 1);
            Logger.d(TAG, " realPlay getP2PPort  : " + port);
            String p2p = null;
            if(0 != port){
                if (type == 0){
                    p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/cam/realmonitor?channel=%d&subtype=%d",
                            port, (chn + 1), substream);
                    if (encrypt != 0){
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", encrypt);
                    }
                    p2p += "&proto=Private3";
                    Logger.d(TAG, "realPlay p2purl for rtsp : " + p2p);
                }else{
                    p2p = String.format(Locale.US, "127.0.0.1:%d/live/realmonitor.xav?channel=%d&subtype=%d",
                            port, (chn + 1), substream);
                    if (1 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", 2);
                    } else if (3 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", 3);
                    }
                    p2p += "&proto=Private3";
                    Logger.d(TAG, "realPlay p2purl for http : " + p2p);
                }
                return p2p;
            }
        }
        return null;
    }

    /**
     * Same port choice as the real-time overload, but keyed on "PBSV2"; registration and the local
     * port request follow the same steps, with 1 as the second argument.
     */
    protected String getP2PPlayAddress(String domain, String sn, int chn, int encrypt, long timeStart, long timeEnd, int type, Device deviceInfo) {
        if (checkServerConfig(domain)) {
            int port = 0;
            if (type == 0){
                port = 554;
                if (0 != deviceInfo.getRtspPort()){
                    port = deviceInfo.getRtspPort();
                }
            } else {
                port = 554;
                if (0 != deviceInfo.getHttpPort()){
                    port = deviceInfo.getHttpPort();
                } else {
                    if (!deviceInfo.getAbility().contains("PBSV2")){
                        port = 8086;
                    }
                }
            }
            JSONArray deviceArray = new JSONArray();
            JSONObject deviceJson = new JSONObject();
            try {
                deviceJson.put("Sn", sn);
                deviceJson.put("Type", 1);
                deviceJson.put("Port", port);
                deviceJson.put("User", deviceInfo.getDevLoginName());
                deviceJson.put("Pwd", deviceInfo.getDevLoginPassword());
                deviceArray.put(deviceJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginManager.getInstance().addDevices(deviceArray.toString());
            port = LoginManager.getInstance().getP2PPort(deviceJson.toString(), 1);

            if(0 != port){
                // Start and end are epoch milliseconds rendered in the default time zone, so both
                // sides of the tunnel must agree on local time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
                Date beginTime = new Date(timeStart);
                String strBeginTime = format.format(beginTime);
                Date endTime = new Date(timeEnd);
                String strEndTime = format.format(endTime);
                String p2p = null;
                // RTSP playback adds encrypt=1 for any non-zero encrypt, while HTTP maps 1 to 2
                // and 3 to 3. Neither form adds the proto parameter.
                if (type == 0){
                    p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/cam/playback?channel=%d&starttime=%s&endtime=%s",
                            port, (chn + 1), strBeginTime, strEndTime);
                    if (encrypt != 0) {
                        p2p = p2p + "&encrypt=1";
                    }
                    Logger.d(TAG, " p2purl for rtsp playback : " + p2p);
                }else{
                    p2p = String.format(Locale.US, "127.0.0.1:%d/vod/playback.xav?channel=%d&starttime=%s&endtime=%s",
                            port, (chn + 1), strBeginTime, strEndTime);
                    if (1 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", 2);
                    } else if (3 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", 3);
                    }
                    Logger.d(TAG, " p2purl for http playback : " + p2p);
                }
                return p2p;
            }
        }
        return null;
    }


    /**
     * Plays a named file: the filename is appended right after the local host and port.
     * `getP2PPort` gets 5 * 1000 here instead of 1, and the port choice matches the time-range
     * overload.
     */
    protected String getP2PPlayAddress(String domain, String sn, int encrypt, String filename, int type, Device deviceInfo) {
        if (checkServerConfig(domain)) {
            int port = 0;
            int nput = 0;
            if (type == 0){
                port = 554;
                if (0 != deviceInfo.getRtspPort()){
                    port = deviceInfo.getRtspPort();
                }
            } else {
                port = 554;
                if (0 != deviceInfo.getHttpPort()){
                    port = deviceInfo.getHttpPort();
                } else {
                    if (!deviceInfo.getAbility().contains("PBSV2")){
                        port = 8086;
                    }
                }
            }
            JSONArray deviceArray = new JSONArray();
            JSONObject deviceJson = new JSONObject();
            try {
                deviceJson.put("Sn", sn);
                deviceJson.put("Type", 1);
                deviceJson.put("Port", port);
                deviceJson.put("User", deviceInfo.getDevLoginName());
                deviceJson.put("Pwd", deviceInfo.getDevLoginPassword());
                deviceArray.put(deviceJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LoginManager.getInstance().addDevices(deviceArray.toString());
            nput = 5 * 1000;
            port = LoginManager.getInstance().getP2PPort(deviceJson.toString(), nput);
            Logger.d(TAG, " localPlayBack getP2PPort  : " + port);
            String p2p = null;
            if(0 != port){
                if (type == 0){
                    p2p = String.format(Locale.US, "rtsp://127.0.0.1:%d/", port);
                    p2p = p2p + filename;
                    if (encrypt != 0) {
                        p2p = p2p + String.format(Locale.US, "&encrypt=%d", encrypt);
                    }
                    Logger.d(TAG, " local playback p2purl for rtsp : " + p2p);
                }
                else{
                    p2p = String.format(Locale.US, "127.0.0.1:%d/vod/playback.xav/", port);
                    p2p = p2p + filename;
                    if (1 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "?&encrypt=%d", 2);
                    } else if (3 == encrypt) {
                        p2p = p2p + String.format(Locale.US, "?&encrypt=%d", 3);
                    }
                    Logger.d(TAG, " local playback p2purl for http : " + p2p);
                }
                return p2p;
            }
        }
        return null;
    }
}
