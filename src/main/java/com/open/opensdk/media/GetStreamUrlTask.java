package com.open.opensdk.media;

import android.util.Log;

import com.open.common.log.Logger;
import com.open.common.login.LoginManager;
import com.open.opensdk.OpenSDK_Api;
import com.open.opensdk.api.OpenSDK_Api_Impl;
import com.open.opensdk.api.bean.ControlMovePTZ;
import com.open.opensdk.api.bean.ControlPTZ;
import com.open.opensdk.api.bean.LCGenerateRecordUrlById;
import com.open.opensdk.api.bean.PaaSGenerateRecordUrlById;
import com.open.opensdk.api.bean.PaaSPTZMove;
import com.open.opensdk.api.bean.PaaSStreamUrlChannelTalk;
import com.open.opensdk.api.bean.PaaSStreamUrlDeviceTalk;
import com.open.opensdk.api.bean.PaaSStreamUrlFilePlayback;
import com.open.opensdk.api.bean.PaaSStreamUrlReal;
import com.open.opensdk.api.bean.PaaSStreamUrlTimePlayback;
import com.open.opensdk.api.bean.PaaSStreamUrlVisualTalk;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.client.ProxyServerParameter;
import com.open.opensdk.media.entity.OpenGenerateRecordUrlById;
import com.open.opensdk.utils.HttpUtil;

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
 * Its run method is empty, so handing an instance to a thread does no work; every URL or PTZ
 * result comes from a direct call. The instance holds the last error code, the last encryption
 * mode and the P2P timeout between calls, so one instance shared by threads would mix those
 * values.
 */
public class GetStreamUrlTask implements Runnable {

    private static final String TAG = "OpenSDK GetPlayUrl";

    private static final String DEFAULT_CLOUD_RECORD_DOMAIN = "";

    /**
     * Starts as "0". Only getPlayAddress, getLCCloudM3U and getPlayAddressOpt set it back to "0"
     * at entry. Every other method writes it only on failure, so after a success in those methods
     * it can still hold a code from an earlier failed call. Values are HTTP statuses, server
     * business codes, or "-1000" for local failures such as bad JSON, a bad address or an
     * exception.
     */
    protected String mErrorCode = "0";
    /**
     * Empty until a PaaS stream or talk URL call succeeds. Such a call then sets it to
     * "NotEncrypt" or, when the response carries one, to the server's encryptionMode. A failed
     * call leaves the previous value in place.
     */
    protected String mEncryptionMode = "";

    private static String mCloudRecordDomain = DEFAULT_CLOUD_RECORD_DOMAIN;
    private static String mCloudRecordEncryptDomain = DEFAULT_CLOUD_RECORD_DOMAIN;
    /**
     * Read only by the private getP2PPort, and so only by the four getP2P* URL builders. The
     * getP2PPlayAddress overloads and the methods further down pass their own fixed timeouts to
     * LoginManager instead.
     */
    private int P2PTimeout = 100;

    /**
     * Passed as the timeout to every OpenSDK_Api and OpenSDK_Api_Impl request in this class.
     */
    private static final int DMS_TIMEOUT = 60000;

    /**
     * Holds the result of parseAddress. It is an inner class, so it is created only from an
     * instance of the enclosing class. When parseAddress returns one, host is set and port is
     * either the explicit port or 80/443.
     */
    protected class AddressInfo {
        public String host;
        public int port;
        public boolean isHttps;

        @Override
        public String toString() {
            return "AddressInfo{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    ", isHttps=" + isHttps +
                    '}';
        }
    }

    /**
     * Returns true for any argument, null included, so every builder guarded by this check goes on
     * to the P2P port lookup.
     */
    public static boolean checkServerConfig(String config) {
        return true;
    }

    /**
     * Clamps negative input to zero and keeps every other value as given, so -5 becomes 0 and 3000
     * stays 3000. The new value applies to later calls of the four getP2P* builders.
     */
    public void setP2PTimeout(int timeoutMs) {
        if (timeoutMs < 0) {
            P2PTimeout = 0;
        } else {
            P2PTimeout = timeoutMs;
        }
    }

    /**
     * Hands LoginManager a 5-byte buffer with its length in a one-element array, adds 20000 to the
     * returned number and formats it as "NT" plus at least five zero-padded digits. For example, a
     * return of 5 gives "NT20005" and a return of -1 gives "NT19999".
     */
    private String generateLoginErrNo(String config) {
        byte[] buffer = new byte[5];
        int[] bufferLen = {5};
        return String.format(Locale.US,
                "NT%05d",
                20000
                        + LoginManager.getInstance().getErrNo(
                        config, buffer, bufferLen));
    }

    /**
     * Left empty, so running this Runnable has no effect.
     */
    @Override
    public void run() { }

    /**
     * Asks the developer platform for a cloud record's playlist URL and token over HttpUtil, using
     * urlBase as the base address. No streamInfo or proxy is involved here. The int channelId is
     * sent as its decimal string, so 0 becomes "0".
     */
    public M3UData getCloudM3U(
            String devId,
            int channelId,
            String recordId,
            String recordRegionId,
            String recordPath,
            String urlBase) {
        M3UData data = new M3UData();

        HttpUtil util = new HttpUtil(urlBase);

        OpenGenerateRecordUrlById.Request req = new OpenGenerateRecordUrlById.Request();
        req.setDeviceId(devId);
        req.setChannelId(String.valueOf(channelId));
        req.setRecordPath(recordPath);
        req.setRecordRegionId(recordRegionId);
        req.setRecordId(recordId);

        String rsp = util.requestDeveloperPlatform(
                "/open-api/api-aiot/device/generateRecordUrlById",
                req.toString());

        Logger.d(TAG, "getCloudStreamUrl response: " + rsp);

        // A null body means the HTTP exchange itself failed, and that is reported like other local
        // failures, as "-1000".
        if (rsp == null) {
            Logger.d(TAG, "get cloud m3u request error");
            mErrorCode = "-1000";
            return null;
        }
        // Success needs a "data" object holding both "url" and "token". If any one of the three is
        // missing, the method returns null with "-1000".
        try {
            JSONObject json = new JSONObject(rsp);
            if (json.has("data")) {
                JSONObject data_json = json.getJSONObject("data");
                if (data_json.has("url")) {
                    data.url = data_json.getString("url");
                }
                else {
                    Logger.d(TAG, "get cloud m3u request fail - not m3u");
                    mErrorCode = "-1000";
                    return null;
                }

                if (data_json.has("token")) {
                    data.token = data_json.getString("token");
                }
                else {
                    Logger.d(TAG, "get cloud m3u request fail - not token");
                    mErrorCode = "-1000";
                    return null;
                }
            }
            else {
                Logger.d(TAG, "get cloud m3u request fail");
                mErrorCode = "-1000";
                return null;
            }
        }
        catch (JSONException ex) {
            Logger.e(TAG, ex.toString());
            mErrorCode = "-1000";
            return data;
        }

        return data;
    }

    protected String getEncryptionMode() {
        return mEncryptionMode;
    }

    /**
     * Sends a directional PTZ move to the host named by streamInfo's streamEntryAddr. Returns 0 on
     * success, the HTTP status when it is not 200, the business code parsed as an int when it is
     * not "0" or "200", and -1 when anything throws. That includes a missing streamEntryAddr, an
     * unparsable address, or a business code that Integer.parseInt rejects.
     */
    public int controlLCMovePTZ(
            String token,
            String devId,
            int channelId,
            String direction,
            int pTZDuration,
            String streamInfo) {
        ControlMovePTZ req = new ControlMovePTZ();

        try {
            JSONObject json = new JSONObject(streamInfo);
            // parseAddress returns null when an address has no scheme and its port is neither 80
            // nor 443. Throwing here sends that case to the catch block, which reports -1.
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                Logger.d(TAG,"address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            boolean https = info.isHttps;

            // Duration and channel travel as strings: a 2-second move on channel 0 sends duration
            // "2" and channelId "0". The direction string is passed through unchanged as
            // operation.
            req.data.token = token;
            req.data.operation = direction;
            req.data.deviceId = devId;
            req.data.channelId = String.valueOf(channelId);
            req.data.duration = String.valueOf(pTZDuration);

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            // Goes through OpenSDK_Api_Impl.request with the proxy built above, so the command
            // reaches the streamEntryAddr host rather than a default endpoint.
            ControlPTZ.Response rsp = (ControlPTZ.Response) OpenSDK_Api_Impl.request(req, DMS_TIMEOUT, proxyServerParameter);

            if (rsp.getCode() != 200) {
                Logger.d(TAG, "PTZ request error: " + rsp.getCode());
                return rsp.getCode();
            }

            // Either "0" or "200" is accepted as a business success. No body parsing is done here
            // before reading the code.
            if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200")) {
                Logger.d(TAG, "request for ptz success");
            } else {
                Logger.d(TAG, "request for ptz failed, error code: " + rsp.getApiRetCode());
                return Integer.parseInt(rsp.getApiRetCode());
            }
        } catch (Exception ex) {
            Logger.d(TAG,"getPaasStreamUrlFilePlack: " + ex.toString());
            mErrorCode = "-1000";
            return -1;
        }

        return 0;
    }

    /**
     * Sends a continuous PTZ move with horizontal, vertical and zoom values to the streamEntryAddr
     * host. The PaaS channel id is the device id, a dash and the channel number, e.g. "DEV1" and 2
     * give "DEV1-2". Return values follow controlLCMovePTZ: 0 on success, the HTTP status or
     * numeric business code on failure, and -1 on any exception.
     */
    public int controlPaaSMovePTZ(
            String paasAccessToken,
            String paasDeviceId,
            int channelId,
            int pTZDuration,
            double horizontal,
            double vertical,
            double zoom,
            String streamInfo) {
        PaaSPTZMove req = new PaaSPTZMove();

        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            boolean https = info.isHttps;

            if (https) {
                req.data.horizontal = horizontal;
                req.data.vertical = vertical;
                req.data.zoom = zoom;
            } else {
                req.data.horizontal = horizontal;
                req.data.vertical = vertical;
                req.data.zoom = zoom;
            }
            req.data.duration = pTZDuration;
            req.paasAccessToken = paasAccessToken;
            req.paasChannelId = paasDeviceId + "-" + channelId;

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            PaaSPTZMove.Response rsp = (PaaSPTZMove.Response) OpenSDK_Api_Impl.request(req, DMS_TIMEOUT, proxyServerParameter);

            // On HTTP 200 the body is parsed into the response with parseData before the business
            // code is read. The accepted codes are wider than in the LC variant: "0", "200", an
            // empty string and "Success" all count as success.
            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));
                if (rsp.getApiRetCode().equals("0")
                        || rsp.getApiRetCode().equals("200")
                        || rsp.getApiRetCode().isEmpty()
                        || rsp.getApiRetCode().equals("Success")) {
                    return 0;
                } else {
                    Logger.d(TAG, "request failed" + rsp.getApiRetCode());
                    return Integer.parseInt(rsp.getApiRetCode());
                }
            } else {
                Logger.d(TAG, "paas ptz request failed");
                return rsp.getCode();
            }
        } catch (Exception ex) {
            Logger.d(TAG,"controlPaaSMovePTZ: " + ex.toString());
            mErrorCode = "-1000";
            return -1;
        }
    }

    /**
     * Returns -1 without asking LoginManager when the device has no positive P2P port. Source type
     * 3 maps to p2pServerType 0, source type 1 maps to 1, and any other type sends -1. The device
     * is described by a JSON string of serial, Type 1, port, login name, password and that server
     * type. The result is whatever port LoginManager.getP2PPort returns within the given timeout.
     */
    private int getP2PPort(DevicePlayInfo info, int timeout) {
        int port = info.getP2pPort();
        if (port <= 0) {
            return -1;
        }
        int p2pServerType = -1;
        if (info.getSourceType() == 3) {
            p2pServerType = 0;
        }
        if (info.getSourceType() == 1) {
            p2pServerType = 1;
        }
        String p2pConfig = "{\"Sn\":\"" + info.getDeviceId() + "\",\"Type\":1,\"Port\":" + info.getP2pPort() + ",\"User\":\"" + info.getLoginName() +
                "\",\"Pwd\":\"" + info.getLoginPassword() + "\",\"p2pServerType\":" + p2pServerType + "}";
        return LoginManager.getInstance().getP2PPort(p2pConfig, timeout);
    }

    public String getP2PStreamUrlReal(DevicePlayInfo info, int channel, String walletType, String type, int push) {
        int p2p_port = getP2PPort(info, P2PTimeout);
        if (p2p_port <= 0) {
            Logger.d(TAG, "get p2p port failed");
            return null;
        }
        String prefix = "";
        if (walletType.equals("RTSP")) {
            prefix += "rtsp://127.0.0.1:" + p2p_port + "/cam/realmonitor?channel=" + (channel+1) + "&subtype=" + push;
        }
        if (walletType.equals("RTSV1")) {
            if (type.equals("first")) { prefix += "127.0.0.1:" + p2p_port + "/live/realmonitor.xav?channel=" + (channel+1) + "&subtype=" + push; }
            if (type.equals("second")) { prefix += "127.0.0.1:" + p2p_port + "/live/visualtalk.xav?channel=" + (channel+1) + "&subtype=" + push; }
        }
        // A positive device encryption type is appended as-is, e.g. 2 adds "&encrypt=2". Zero or
        // negative values add nothing.
        if (info.getEncryptType() > 0) {
            prefix += "&encrypt=" + info.getEncryptType();
        }
        return prefix;
    }

    /**
     * Same as getP2PStreamUrlReal except that RTSV1 "first" points at talk.xav. After the encrypt
     * suffix, talkLevel "channel" adds "&level=2" and talkType "call" adds "&talktype=call", in
     * that order. talkLevel and talkType must be non-null, because equals is called on them.
     */
    public String getP2PTalkUrl(DevicePlayInfo info, int channel, String walletType, String type, int push, String talkLevel, String talkType) {
        int p2p_port = getP2PPort(info, P2PTimeout);
        if (p2p_port <= 0) {
            Logger.d(TAG, "get p2p port failed");
            return null;
        }
        String prefix = "";
        if (walletType.equals("RTSP")) {
            prefix += "rtsp://127.0.0.1:" + p2p_port + "/cam/realmonitor?channel=" + (channel+1) + "&subtype=" + push;
        }
        if (walletType.equals("RTSV1")) {
            if (type.equals("first")) { prefix += "127.0.0.1:" + p2p_port + "/live/talk.xav?channel=" + (channel+1) + "&subtype=" + push; }
            if (type.equals("second")) { prefix += "127.0.0.1:" + p2p_port + "/live/visualtalk.xav?channel=" + (channel+1) + "&subtype=" + push; }
        }
        if (info.getEncryptType() > 0) {
            prefix += "&encrypt=" + info.getEncryptType();
        }
        if (talkLevel.equals("channel")) {
            prefix += "&level=2";
        }
        if (talkType.equals("call")) {
            prefix += "&talktype=call";
        }
        return prefix;
    }

    public String getP2PPlaybackByFile(DevicePlayInfo info, String walletType, String file) {
        int p2p_port = getP2PPort(info, P2PTimeout);
        if (p2p_port <= 0) {
            Logger.d(TAG, "get p2p port failed");
            return null;
        }
        String prefix = "";
        if (walletType.equals("RTSP")) {
            prefix += "rtsp://127.0.0.1:" + p2p_port + "/" + file;
        }
        if (walletType.equals("RTSV1")) {
            prefix += "127.0.0.1:" + p2p_port + "/vod/playback.xav/" + file;
        }
        if (info.getEncryptType() > 0) {
            prefix += "?encrypt=" + info.getEncryptType();
        }
        return prefix;
    }

    /**
     * startTime and endTime are inserted into the query verbatim, so the caller must already
     * supply them in the device's expected format. record is sent as subtype, and the channel is
     * shifted by one as in the live builders.
     */
    public String getP2PPlaybackByTime(DevicePlayInfo info, int channel, String walletType, int record, String startTime, String endTime) {
        int p2p_port = getP2PPort(info, P2PTimeout);
        if (p2p_port <= 0) {
            Logger.d(TAG, "get p2p port failed");
            return null;
        }
        String prefix = "";
        if (walletType.equals("RTSP")) {
            prefix += "rtsp://127.0.0.1:" + p2p_port + "/cam/playback?channel=" + (channel+1) + "&subtype=" + record + "&starttime=" + startTime + "&endtime=" + endTime;
        }
        if (walletType.equals("RTSV1")) {
            prefix += "127.0.0.1:" + p2p_port + "/vod/playback.xav?channel=" + (channel+1) + "&subtype=" + record + "&starttime=" + startTime + "&endtime=" + endTime;
        }
        if (info.getEncryptType() > 0) {
            prefix += "&encrypt=" + info.getEncryptType();
        }
        return prefix;
    }

    /**
     * Requests a PaaS cloud-record playlist from the streamEntryAddr host. The HTTP status is the
     * only check: on 200 the body is parsed and url and token are copied from data.data with no
     * business-code test. A non-200 status is stored in mErrorCode and null is returned.
     */
    public M3UData getPaasCloudM3U(
            String paasAccessToken,
            String streamInfo,
            String devId,
            String channelId,
            String recordRegionId,
            String recordPath
    ) {
        M3UData data = null;

        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                Logger.d(TAG,"address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            // protoType travels inside the request as 1 for HTTPS and 0 for HTTP, alongside the
            // proxy protocol string set below.
            int protoType = info.isHttps ? 1 : 0;

            String paasChannelId = devId + "-" + channelId;

            PaaSGenerateRecordUrlById req = new PaaSGenerateRecordUrlById();
            req.data.deviceId = devId;
            req.data.channelId = channelId;
            req.data.region = recordRegionId;
            req.data.recordPath = recordPath;
            req.paasChannelId = paasChannelId;
            req.paasAccessToken = paasAccessToken;
            req.accessSource = "paas";
            req.setKeepAlive(1);
            req.protoType = protoType;

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            PaaSGenerateRecordUrlById.Response rsp = (PaaSGenerateRecordUrlById.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);

            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));
                data = new M3UData();
                data.url = rsp.data.data.url;
                data.token = rsp.data.data.token;
            } else {
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.d(TAG, "getPaasCloudM3U: http error, code: " + rsp.getCode());
                return null;
            }
        } catch (Exception ex) {
            Logger.d(TAG, "getPaasCloudM3U: " + ex.toString());
            mErrorCode = "-1000";
            return data;
        }
        return data;
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lower-case hex
     * digits, or null if the MD5 digest is unavailable.
     */
    public String encryptHex(String message) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(message.getBytes());
            // Convert to hex
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff". Values
                // below 0x10 get a leading zero, so 0x0a becomes "0a" and every byte fills exactly
                // two characters.
                if ((b & 0xFF) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a live URL through a P2P tunnel for a Device. The type argument chooses RTSP (0) or
     * the private HTTP form (anything else). The device port starts at 554. For RTSP a non-zero
     * RTSP port replaces it. Otherwise a non-zero HTTP port replaces it, or 8086 is used when the
     * ability string lacks "RTSV2". For example, type 1 with HTTP port 0 and ability "RTSV2" keeps
     * 554. getAbility must be non-null on that path.
     */
    public String getP2PPlayAddress(String accessId, String devId, int channelId, int encryptType, int subType, int type, Device device) {
        if(!checkServerConfig(accessId))
            return null;
        int os_port = 554;
        if (type == 0) {
            if (device.getRtspPort() != 0) {
                os_port = device.getRtspPort();
            }
        } else {
            if (device.getHttpPort() != 0) {
                os_port = device.getHttpPort();
            } else {
                if (!device.getAbility().contains("RTSV2")) {
                    os_port = 8086;
                }
            }
        }
        // JSONObject escapes the values, unlike the hand-built strings elsewhere. A JSONException
        // is only printed, and the method goes on with whatever fields were already put.
        JSONArray mDevices = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Sn", devId);
            jsonObject.put("Type", 1);
            jsonObject.put("Port", os_port);
            jsonObject.put("User", device.getDevLoginName());
            jsonObject.put("Pwd", device.getDevLoginPassword());
            mDevices.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //add device
        LoginManager.getInstance().addDevices(mDevices.toString());
        // The timeout passed to LoginManager is 1 here, independent of setP2PTimeout.
        int timeout = 1;
        int p2p_port = LoginManager.getInstance().getP2PPort(jsonObject.toString(), timeout);
        Logger.d(TAG, " realPlay getP2PPort  : " + p2p_port);
        // Only a port of 0 stops the build here. Other return values are used as the port.
        if (p2p_port == 0) {
            return null;
        }
        int channel = channelId + 1;
        String p2p_addr = "";
        String realplay_url = "";
        if (type == 0) {
            realplay_url = "rtsp://127.0.0.1:" + p2p_port + "/cam/realmonitor?channel=" + channel + "&subtype=" + subType;
            realplay_url += (encryptType == 0 ? "" : ("&encrypt=" + encryptType));
            realplay_url += "&proto=Private3";
            Logger.d(TAG, "realPlay p2purl for rtsp : " + realplay_url);
        } else {
            // The HTTP form renumbers encryption: encryptType 1 is sent as encrypt=2, 3 stays 3,
            // and any other value (2 included) adds no encrypt parameter.
            p2p_addr = "127.0.0.1:" + p2p_port + "/live/realmonitor.xav?channel=" + channel + "&subtype=" + subType;
            if (encryptType == 1) {
                p2p_addr += "&encrypt=2";
            } else if (encryptType == 3) {
                p2p_addr += "&encrypt=3";
            }
            realplay_url = p2p_addr + "&proto=Private3";
            Logger.d(TAG, "realPlay p2purl for http : " +realplay_url);
        }
        return realplay_url;
    }

    /**
     * Time-range playback through the same P2P registration as the live overload, except that the
     * HTTP port fallback tests for "PBSV2". startTime and stopTime are epoch milliseconds. This
     * overload sends no subtype and no proto parameter.
     */
    public String getP2PPlayAddress(String accessId, String devId, int channelId, int encryptType, long startTime, long stopTime, int type, Device device) {
        if(!checkServerConfig(accessId))
            return null;
        int os_port = 554;
        if (type == 0) {
            if (device.getRtspPort() != 0) {
                os_port = device.getRtspPort();
            }
        } else {
            if (device.getHttpPort() != 0) {
                os_port = device.getHttpPort();
            } else {
                if (!device.getAbility().contains("PBSV2")) {
                    os_port = 8086;
                }
            }
        }
        JSONArray mDevices = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Sn", devId);
            jsonObject.put("Type", 1);
            jsonObject.put("Port", os_port);
            jsonObject.put("User", device.getDevLoginName());
            jsonObject.put("Pwd", device.getDevLoginPassword());
            mDevices.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //add device
        LoginManager.getInstance().addDevices(mDevices.toString());
        int timeout = 1;
        int p2p_port = LoginManager.getInstance().getP2PPort(jsonObject.toString(), timeout);
        if (p2p_port == 0) {
            return null;
        }
        int channel = channelId + 1;
        String p2p_addr = "";
        String replay_url = "";
        // SimpleDateFormat uses the device's default time zone, so the same instant can give
        // different strings on different phones. With a UTC zone, startTime 0 becomes
        // "1970_01_01_00_00_00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        if (type == 0) {
            replay_url = "rtsp://127.0.0.1:" + p2p_port + "/cam/playback?channel=" + channel + "&starttime=" + format.format(new Date(startTime)) + "&endtime=" + format.format(new Date(stopTime));
            // The RTSP branch sends encrypt=1 for every non-zero encryptType, whereas the HTTP
            // branch below maps 1 to 2 and 3 to 3.
            replay_url += (encryptType == 0 ? "" : "&encrypt=1");
            Logger.d(TAG, " p2purl for rtsp playback : " + replay_url);
        } else {
            p2p_addr = "127.0.0.1:" + p2p_port + "/vod/playback.xav?channel=" + channel + "&starttime=" + format.format(new Date(startTime)) + "&endtime=" + format.format(new Date(stopTime));
            if (encryptType == 1) {
                p2p_addr += "&encrypt=2";
            } else if (encryptType == 3) {
                p2p_addr += "&encrypt=3";
            }
            replay_url = p2p_addr;
            Logger.d(TAG, " p2purl for http playback : " + replay_url);
        }
        return replay_url;
    }

    /**
     * Playback of a named record, where rtspStr is appended as the path after the port. The port
     * rules match the time-range overload, and LoginManager gets a 5000 timeout here. The RTSP
     * branch appends "&encrypt=" straight after rtspStr, so any "?" must already be part of
     * rtspStr. The HTTP branch adds "?&encrypt=" itself.
     */
    public String getP2PPlayAddress(String accessId, String devId, int encryptType, String rtspStr, int type, Device device) {
        if (!checkServerConfig(accessId))
            return null;
        int os_port = 554;
        if (type == 0) {
            if (device.getRtspPort() != 0) {
                os_port = device.getRtspPort();
            }
        } else {
            if (device.getHttpPort() != 0) {
                os_port = device.getHttpPort();
            } else {
                if (!device.getAbility().contains("PBSV2")) {
                    os_port = 8086;
                }
            }
        }
        JSONArray mDevices = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Sn", devId);
            jsonObject.put("Type", 1);
            jsonObject.put("Port", os_port);
            jsonObject.put("User", device.getDevLoginName());
            jsonObject.put("Pwd", device.getDevLoginPassword());
            mDevices.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //add device
        LoginManager.getInstance().addDevices(mDevices.toString());
        int p2p_port = LoginManager.getInstance().getP2PPort(jsonObject.toString(), 5000);
        Logger.d(TAG, " localPlayBack getP2PPort  : " + p2p_port);
        if (p2p_port == 0) {
            return null;
        }
        String p2p_addr = "";
        String replay_url = "";
        if (type == 0) {
            replay_url = "rtsp://127.0.0.1:" + p2p_port + "/" + rtspStr;
            replay_url += (encryptType == 0 ? "" : "&encrypt=" + encryptType);
            Logger.d(TAG, " local playback p2purl for rtsp : " + replay_url);
        } else {
            p2p_addr = "127.0.0.1:" + p2p_port + "/vod/playback.xav/" + rtspStr;
            if (encryptType == 1) {
                p2p_addr += "?&encrypt=2";
            } else if (encryptType == 3) {
                p2p_addr += "?&encrypt=3";
            }
            replay_url = p2p_addr;
            Logger.d(TAG, " local playback p2purl for http : " + replay_url);
        }
        return replay_url;
    }

    /**
     * Gets a PaaS talk URL from the streamEntryAddr host. A non-negative channelId asks for
     * channel talk with paasChannelId "device-channel", e.g. "DEV1-0". A negative one asks for
     * device talk keyed by the device id alone. Both requests send the same fixed audio settings:
     * G711a, 8000 Hz, 16 bits, TCP, and a duration of 172800.
     */
    public String getPaasTalkUrl(String paasAccessToken, int channelId, String devId, String encryptType, String scheme, String streamInfo, String encryptionMode) {
        Logger.d(TAG, "getPaasTalkUrl: ");
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            PaaSStreamUrlChannelTalk.Response channelTalk = null;
            PaaSStreamUrlDeviceTalk.Response deviceTalk = null;

            // Exactly one of channelTalk and deviceTalk is filled, and rsp points at it. The
            // branches below test channelId again so that each parses and reads that same object.
            BaseResponse rsp;

            // A non-negative channel requests channel talk, otherwise device talk
            if (channelId >= 0) {
                PaaSStreamUrlChannelTalk req = new PaaSStreamUrlChannelTalk();
                String paasChannelId = devId + "-" + channelId;
                req.data.duration = 172800;
                req.data.encryptType = encryptType;
                req.data.scheme = scheme;
                req.data.encryptionMode = encryptionMode;
                req.data.clientIp = "test_clientIp";
                req.data.urlType = "pull";
                req.data.clientType = "test_clientType";
                req.data.domainEnable = false;
                req.data.locationEnable = false;
                req.data.encodeType = "G711a";
                req.data.sampleRate = 8000;
                req.data.bits = 16;
                req.data.transport = "TCP";

                req.paasChannelId = paasChannelId;
                req.paasAccessToken = paasAccessToken;
                req.accessSource = "paas";
                req.setKeepAlive(1);
                req.protoType = info.isHttps ? 1 : 0;

                channelTalk = (PaaSStreamUrlChannelTalk.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);
                rsp = channelTalk;
            } else {
                PaaSStreamUrlDeviceTalk req = new PaaSStreamUrlDeviceTalk();
                req.data.duration = 172800;
                req.data.encryptType = encryptType;
                req.data.scheme = scheme;
                req.data.encryptionMode = encryptionMode;
                req.data.clientIp = "test_clientIp";
                req.data.urlType = "pull";
                req.data.clientType = "test_clientType";
                req.data.domainEnable = false;
                req.data.locationEnable = false;
                req.data.encodeType = "G711a";
                req.data.sampleRate = 8000;
                req.data.bits = 16;
                req.data.transport = "TCP";

                req.paasChannelId = devId;
                req.paasAccessToken = paasAccessToken;
                req.accessSource = "paas";
                req.setKeepAlive(1);
                req.protoType = info.isHttps ? 1 : 0;

                deviceTalk = (PaaSStreamUrlDeviceTalk.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);
                rsp = deviceTalk;
            }

            String url = null;
            if (rsp.getCode() == 200) {
                if (channelId < 0) {
                    deviceTalk.parseData(new JSONObject(deviceTalk.getBody()));
                } else {
                    channelTalk.parseData(new JSONObject(channelTalk.getBody()));
                }
                // "0", "200" or an empty business code count as success. Any other code is stored
                // in mErrorCode and null is returned.
                if (rsp.getApiRetCode().equals("0")
                        || rsp.getApiRetCode().equals("200")
                        || rsp.getApiRetCode().isEmpty()
                ) {
                    // mEncryptionMode is first reset to "NotEncrypt", so a response without
                    // encryptionMode never inherits the value left by an earlier call.
                    if (channelId < 0) {
                        url = deviceTalk.data.resource;
                        mEncryptionMode = "NotEncrypt";
                        if (deviceTalk.data.encryptionMode != null) {
                            mEncryptionMode = deviceTalk.data.encryptionMode;
                        }
                    } else {
                        url = channelTalk.data.resource;
                        mEncryptionMode = "NotEncrypt";
                        if (channelTalk.data.encryptionMode != null) {
                            mEncryptionMode = channelTalk.data.encryptionMode;
                        }
                    }
                    url = removeHttpPrefix(url);
                    Logger.d(TAG, "get url success, url: " + url);
                } else {
                    mErrorCode = rsp.getApiRetCode();
                    Logger.d(TAG, "getPaasTalkUrl: request error, code: " + rsp.getApiRetCode() + " msg: " + rsp.getApiRetMsg());
                    return null;
                }
            } else {
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.d(TAG, "getPaasTalkUrl: http error, code: " + rsp.getCode());
                return null;
            }
            return url;
        }catch (Exception ex){
            Logger.d(TAG, "getPaasTalkUrl: " + ex.toString());
            mErrorCode = "-1000";
            return null;
        }
    }

    /**
     * Gets a PaaS live-stream URL for paasChannelId from the streamEntryAddr host, with TCP as the
     * only transport and pull as the URL type. On success the first entry of data.urls supplies
     * the URL and encryption mode. An empty list throws IndexOutOfBoundsException and ends as
     * "-1000" with null.
     */
    public String getPaasStreamUrlReal(
            String paasAccessToken,
            String videoStream,
            String scheme,
            String encryptType,
            String paasChannelId,
            String streamInfo,
            String encryptionMode) {
        Logger.d(TAG, "getPaasStreamUrlReal...");
        ArrayList<String> transports = new ArrayList<>();
        transports.add("TCP");
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            boolean https = info.isHttps;
            PaaSStreamUrlReal req = new PaaSStreamUrlReal();

            req.data.videoStream = videoStream;
            req.data.streamType = "normal";
            req.data.scheme = scheme;
            req.data.transports = transports;
            req.data.urlType = "pull";
            req.data.packtype = "";
            req.data.encryptionMode = encryptionMode;

            // test case params
            req.data.duration = 172800;
            req.data.locationEnable = false;
            req.data.userCode = "test_userCode";
            req.data.taskId = "test_taskId";
            req.data.fastopen = true;
            req.data.ivssCode = "test_ivssCode";
            req.data.clientIp = "test_clientIp";
            req.data.clientType = "test_clientType";

            req.data.encryptType = encryptType;

            req.paasChannelId = paasChannelId;
            req.paasAccessToken = paasAccessToken;
            // protoType mirrors the address scheme, 1 for HTTPS and 0 for HTTP, and the proxy
            // below uses the matching protocol string.
            req.protoType = https ? 1 : 0;

            req.accessSource = "paas";

            req.setKeepAlive(1);

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);
            PaaSStreamUrlReal.Response rsp = (PaaSStreamUrlReal.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);

            String url = null;
            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));

                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200") || rsp.getApiRetCode().isEmpty()
                ) {
                    url = rsp.data.urls.get(0).resource;
                    mEncryptionMode = "NotEncrypt";
                    if (rsp.data.urls.get(0).encryptionMode != null) {
                        mEncryptionMode = rsp.data.urls.get(0).encryptionMode;
                    }
                    url = removeHttpPrefix(url);
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url \uff1a" + url);
                } else {
                    mErrorCode = rsp.getApiRetCode();
                    Logger.w(TAG, "(getPaasStreamUrlReal)Business Code : " + rsp.getApiRetCode() + ", Msg \uff1a" + rsp.getApiRetMsg());
                    return null;
                }
            } else {
                // A non-200 HTTP status is stored as its decimal string, e.g. 401 becomes "401".
                // The URL is then discarded.
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + rsp.getCode() + ", Msg \uff1a" + rsp.getDesc());
                return null;
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
            return null;
        }
    }

    private String removeHttpPrefix(String url) {
        if (url.startsWith("https://")) {
            return url.substring(8);
        }
        if (url.startsWith("http://")) {
            return url.substring(7);
        }
        return url;
    }

    /**
     * Fills a response by hand: the body is a small JSON with result.msg and result.code, followed
     * by the HTTP code and description. parse(0) runs last, after body, code and desc are all in
     * place.
     */
    private void setResponseInfo(BaseResponse response, int code, String desc, String msg, String resultCode) {
        response.setBody("{\"result\":{\"msg\":\"" + msg + "\",\"code\":\"" + resultCode + "\"}}");
        response.setCode(code);
        response.setDesc(desc);
        response.parse(0);
    }

    // Splits an address into host, port and scheme; without a scheme only ports 80 and 443 are accepted
    protected AddressInfo parseAddress(String addressInfo) {
        // Each branch below sets port, so it is always assigned before use. host stays null only
        // on the path that returns null.
        AddressInfo info = new AddressInfo();
        String host = null;
        int port;
        boolean isHttps;
        boolean hasScheme;

        if (addressInfo.startsWith("https://")) {
            addressInfo = addressInfo.substring("https://".length());
            hasScheme = true;
            isHttps = true;
        } else if (addressInfo.startsWith("http://")) {
            addressInfo = addressInfo.substring("http://".length());
            hasScheme = true;
            isHttps = false;
        } else {
            hasScheme = false;
            isHttps = false;
        }

        if (addressInfo.contains(":")) {
            host = addressInfo.substring(0, addressInfo.indexOf(":"));
            port = Integer.parseInt(addressInfo.substring(addressInfo.lastIndexOf(":") + 1));
        } else {
            if (hasScheme) {
                host = addressInfo;
                if (isHttps) {
                    port = 443;
                } else {
                    port = 80;
                }
            } else {
                port = -1;
            }
        }

        // Without a scheme, the port alone sets the protocol: "h:80" is HTTP and "h:443" is HTTPS.
        // Any other port, or a bare host with port -1, is rejected with null.
        if (!hasScheme) {
            if (port == 80) {
                isHttps = false;
            } else if (port == 443) {
                isHttps = true;
            } else {
                System.out.println("error address");
                return null;
            }
        }
        info.host = host;
        info.port = port;
        info.isHttps = isHttps;

        return info;
    }

    /**
     * Wraps the streamInfo lookup and parseAddress in one call. It returns null after logging when
     * the JSON is bad, streamEntryAddr is missing, or the address is rejected.
     */
    protected AddressInfo parseStreamInfo(String streamInfo) {
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                throw new Exception("address is error\n");
            }
            return info;
        } catch (Exception ex) {
            Logger.e(TAG, ex.getMessage());
        }
        return null;
    }

    /**
     * Gets a PaaS playback URL for a time range on the device's own storage. The caller's times go
     * into localBeginTime and localEndTime while beginTime and endTime are sent empty. subtype,
     * scheme, encryption type and encryption mode are passed through. A success with business code
     * "0", "200" or empty returns the resource without its http(s) prefix and updates
     * mEncryptionMode.
     */
    public String getPaasStreamUrlTimePlayback(
            String paasAccessToken,
            String paasChannelId,
            String encryptType,
            String scheme,
            String beginTime,
            String endTime,
            String streamInfo,
            String subtype,
            String encryptionMode) {
        PaaSStreamUrlTimePlayback req = new PaaSStreamUrlTimePlayback();
        String url = null;
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                Logger.d(TAG,"address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            int protoType = info.isHttps ? 1 : 0;

            // The fixed values sent with every time-playback request are: duration 172800, pull
            // URL type, full frames, TCP, normal recordings, and location "device" with location
            // lookup off.
            req.data.duration = 172800;
            req.data.urlType = "pull";
            req.data.fullFrame = true;
            req.data.subtype = subtype;
            req.data.localBeginTime = beginTime;
            req.data.localEndTime = endTime;
            req.data.transport = "TCP";
            req.data.encryptType = encryptType;
            req.data.scheme = scheme;
            req.data.encryptionMode = encryptionMode;
            req.data.recordType = "normal";
            req.data.location = "device";
            req.data.locationEnable = false;
            req.data.beginTime = "";
            req.data.endTime = "";
            req.data.domainEnable = false;
            req.data.packtype = "";
            req.data.clientType = "test_clientType";
            req.data.clientIp = "test_clientIp";
            req.data.userCode = "test_userCode";

            req.paasChannelId = paasChannelId;
            req.paasAccessToken = paasAccessToken;
            req.accessSource = "paas";
            req.setKeepAlive(1);
            req.protoType = protoType;

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            PaaSStreamUrlTimePlayback.Response rsp = (PaaSStreamUrlTimePlayback.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);

            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));
                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200") || rsp.getApiRetCode().isEmpty()) {
                    url = rsp.data.resource;
                    url = removeHttpPrefix(url);
                    mEncryptionMode = "NotEncrypt";
                    if (rsp.data.encryptionMode != null) {
                        mEncryptionMode = rsp.data.encryptionMode;
                    }
                } else {
                    mErrorCode = rsp.getApiRetCode();
                    Logger.d(TAG, "getPaasStreamUrlTimePlayback: request error, code: " + rsp.getApiRetCode() + " msg: " + rsp.getApiRetMsg());
                    return null;
                }
            } else {
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.d(TAG, "getPaasStreamUrlTimePlayback: http error, code: " + rsp.getCode());
                return null;
            }
        } catch (Exception ex) {
            Log.d(TAG, "getPaasStreamUrlTimePlayback: " + ex.toString());
            mErrorCode = "-1000";
            return url;
        }
        return url;
    }

    /**
     * Gets a PaaS playback URL for one recorded file. The file name, subtype, scheme and
     * encryption settings are passed through. startTime is sent as controlInfo.relativeStartTime
     * and relativeEndTime is fixed at -1. Success handling matches the time playback: business
     * code "0", "200" or empty, with the http(s) prefix stripped and mEncryptionMode refreshed.
     */
    public String getPaasStreamUrlFilePlayback(
            String paasAccessToken,
            String encryptType,
            String scheme,
            String file,
            String paasChannelId,
            String streamInfo,
            String subtype,
            int startTime,
            String encryptionMode) {
        PaaSStreamUrlFilePlayback req = new PaaSStreamUrlFilePlayback();
        String url = null;
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                Logger.d(TAG,"address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            int protoType = info.isHttps ? 1 : 0;

            req.data.encryptType = encryptType;
            req.data.scheme = scheme;
            req.data.encryptionMode = encryptionMode;
            req.data.file = file;
            req.data.transport = "TCP";
            req.data.subtype = subtype;
            req.data.clientIp = "test_clientIp";
            req.data.duration = 172800;
            req.data.domainEnable = false;
            req.data.urlType = "pull";
            req.data.recordType = "normal";
            req.data.clientType = "test_clientType";
            req.data.fullFrame = true;
            req.data.userCode = "test_userCode";
            req.data.packtype = "";
            req.data.controlInfo.relativeStartTime = startTime;
            req.data.controlInfo.relativeEndTime = -1;

            req.paasChannelId = paasChannelId;
            req.paasAccessToken = paasAccessToken;
            req.accessSource = "paas";
            req.setKeepAlive(1);
            req.protoType = protoType;

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);

            // A non-200 status returns null with the status in mErrorCode. A 200 status is parsed
            // with parseData before the business code is read.
            PaaSStreamUrlFilePlayback.Response rsp = (PaaSStreamUrlFilePlayback.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);
            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));

                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200") || rsp.getApiRetCode().isEmpty()) {
                    url = rsp.data.resource;
                    url = removeHttpPrefix(url);
                    mEncryptionMode = "NotEncrypt";
                    if (rsp.data.encryptionMode != null) {
                        mEncryptionMode = rsp.data.encryptionMode;
                    }
                } else {
                    mErrorCode = rsp.getApiRetCode();
                    Logger.d(TAG, "getPaasStreamUrlFilePlack: request error, code: " + rsp.getApiRetCode() + " msg: " + rsp.getApiRetMsg());
                    return null;
                }
            } else {
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.d(TAG, "getPaasStreamUrlFilePlack: http error, code: " + rsp.getCode());
                return null;
            }
        } catch (Exception ex) {
            Logger.d(TAG,"getPaasStreamUrlFilePlack: " + ex.toString());
            mErrorCode = "-1000";
            return url;
        }
        return url;
    }

    /**
     * Gets a PaaS visual-talk URL for paasChannelId with TCP as the only transport. Unlike
     * getPaasStreamUrlReal, an empty data.urls list is checked and reported as "-1000" rather than
     * left to throw. This request object gets no setKeepAlive call, though the proxy parameter
     * still sets keep-alive to 1.
     */
    public String getPaasStreamUrlVisualTalk(
            String paasAccessToken,
            String videoStream,
            String scheme,
            String encryptType,
            String paasChannelId,
            String streamInfo,
            String encryptionMode) {
        Log.d(TAG, "getPaasStreamUrlVisualTalk: videoStream-" + videoStream);
        PaaSStreamUrlVisualTalk req = new PaaSStreamUrlVisualTalk();
        ArrayList<String> transports = new ArrayList<>();
        transports.add("TCP");
        String url = null;
        try {
            JSONObject json = new JSONObject(streamInfo);
            AddressInfo info = parseAddress(json.getString("streamEntryAddr"));
            if (info == null) {
                Logger.d(TAG,"address in streamInfo is error\n");
                throw new Exception("address is error\n");
            }
            String proto = info.isHttps ? "HTTPS" : "HTTP";
            int protoType = info.isHttps ? 1 : 0;

            req.data.taskId = "test_taskId";
            req.data.ivssCode = "test_ivssCode";
            req.data.clientIp = "test_clientIp";
            req.data.duration = 172800;
            req.data.videoStream = videoStream;
            req.data.streamType = "normal";
            req.data.transports = transports;
            req.data.domainEnable = false;
            req.data.encryptType = encryptType;
            req.data.scheme = scheme;
            req.data.encryptionMode = encryptionMode;
            req.data.userCode = "test_userCode";
            req.data.fastopen = true;
            req.data.clientType = "test_clientType";

            req.paasChannelId = paasChannelId;
            req.paasAccessToken = paasAccessToken;
            req.protoType = protoType;
            req.accessSource = "paas";

            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info.host);
            proxyServerParameter.setPort(info.port);
            proxyServerParameter.setKeepAlive(1);
            proxyServerParameter.setProtocol(proto);
            PaaSStreamUrlVisualTalk.Response rsp = (PaaSStreamUrlVisualTalk.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);
            if (rsp.getCode() == 200) {
                rsp.parseData(new JSONObject(rsp.getBody()));
                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200") || rsp.getApiRetCode().isEmpty()
                ) {
                    // Only the first URL entry is used, and any further entries are ignored.
                    if (!rsp.data.urls.isEmpty()) {
                        url = rsp.data.urls.get(0).resource;
                        url = removeHttpPrefix(url);
                        mEncryptionMode = "NotEncrypt";
                        if (rsp.data.urls.get(0).encryptionMode != null) {
                            mEncryptionMode = rsp.data.urls.get(0).encryptionMode;
                        }
                        Logger.d(TAG, "get url seccess: " + url);
                    } else {
                        mErrorCode = "-1000";
                        Logger.d(TAG, "response url size is zero\n");
                        return null;
                    }
                } else {
                    mErrorCode = rsp.getApiRetCode();
                    Logger.w(TAG, "(getPaasStreamUrlVisualTalk)Business Code : " + rsp.getApiRetCode() + ", Msg \uff1a" + rsp.getApiRetMsg());
                    return null;
                }
            } else {
                mErrorCode = String.valueOf(rsp.getCode());
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + rsp.getCode() + ", Msg \uff1a" + rsp.getDesc());
                return null;
            }
        } catch (Exception ex) {
            Logger.d(TAG,"getPaasStreamUrlVisualTalk " + ex.toString());
            mErrorCode = "-1000";
            return url;
        }
        return url;
    }

    /**
     * Requests a play address through TransferStream with no proxy parameter, so the request goes
     * wherever OpenSDK_Api.request sends it by default. mErrorCode is reset to "0" first. The
     * result is data.url as returned, with no scheme stripping. A business code other than "0" or
     * "200" is stored as the error, and so is a non-200 HTTP status.
     */
    public String getPlayAddress(String appendUrl, String token, String deviceId, boolean ahEncrypt, String design, String talkType) {
        TransferStream req = new TransferStream();
        mErrorCode = "0";
        req.data.token = token;
        req.data.appendUrl = appendUrl;
        req.data.deviceId = deviceId;
        req.data.ahEncrypt = ahEncrypt;
        req.data.design = design;
        req.data.talkType = talkType;
        try {
            TransferStream.Response rsp = (TransferStream.Response) OpenSDK_Api.request(req, DMS_TIMEOUT);

            if (rsp.getCode() == 200) {
                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200")) {
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url \uff1a" + rsp.data.url);
                    return rsp.data.url;
                } else {
                    Logger.w(TAG, "(PlayAddress)Business Code : " + rsp.getApiRetCode() + ", Msg \uff1a" + rsp.getApiRetMsg());
                    mErrorCode = rsp.getApiRetCode();
                    return null;
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + rsp.getCode() + ", Msg \uff1a" + rsp.getDesc());
                mErrorCode = String.valueOf(rsp.getCode());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
        }
        return null;
    }

    /**
     * Asks for a cloud record's playlist URL and token through LCGenerateRecordUrlById with the
     * default endpoint and an empty type. It resets mErrorCode to "0", returns a filled M3UData on
     * HTTP 200 with business code "0" or "200", and otherwise returns null with the HTTP or
     * business code stored.
     */
    public M3UData getLCCloudM3U(
            String token,
            String devId,
            String channelId,
            String recordId,
            String recordRegionId) {
        M3UData data = null;
        mErrorCode = "0";
        LCGenerateRecordUrlById req = new LCGenerateRecordUrlById();

        req.data.token = token;
        req.data.recordId = recordId;
        req.data.deviceId = devId;
        req.data.channelId = channelId;
        req.data.recordRegionId = recordRegionId;
        req.data.type = "";

        try {
            LCGenerateRecordUrlById.Response rsp = (LCGenerateRecordUrlById.Response) OpenSDK_Api.request(req, DMS_TIMEOUT);

            if (rsp.getCode() == 200) {
                Logger.d(TAG, rsp.toString());
                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200")) {
                    Logger.d(TAG, "(CloudPlayAddress)Request True : 0, Url \uff1a" + rsp.data.url);
                    data = new M3UData();
                    data.url = rsp.data.url;
                    data.token = rsp.data.token;
                } else {
                    Logger.w(TAG, "(CloudPlayAddress)Business Code : " + rsp.getApiRetCode() + ", Msg \uff1a" + rsp.getApiRetMsg());
                    mErrorCode = rsp.getApiRetCode();
                    return null;
                }
            } else {
                Logger.w(TAG, "(CloudPlayAddress)HTTP Code : " + rsp.getCode() + ", Msg \uff1a" + rsp.getDesc());
                mErrorCode = String.valueOf(rsp.getCode());
                return null;
            }
        } catch (Exception e) {
            Logger.d(TAG, e.toString());
            mErrorCode = "-1000";
        }
        return data;
    }

    /**
     * Requests an RTSP-style URL through GetRtspUrl. Most of the request comes from streamInfo,
     * which must hold encrypt, duration, owner, ownerType, project, rtspToken, skipAuth, timeLimit
     * (boolean), videoLimit (int) and windowNum. A missing key throws and ends as "-1000". The
     * protocol comes from the ssl flag and keep-alive from long_connection, not from the address.
     */
    public String getPlayAddressOpt(String token, String deviceId, String channelId, String streamId, String requestType, String deviceType, String type, String design, String assistStream, String recordId, String startTime, String endTime, boolean ssl, int long_connection, String streamInfo, String talkType) {
        GetRtspUrl req = new GetRtspUrl();
        mErrorCode = "0";
        try {
            JSONObject json = new JSONObject(streamInfo);
            String[] info = json.getString("streamEntryAddr").split(":");
            req.data.token = token;
            req.data.deviceId = deviceId;
            req.data.streamId = streamId;
            req.data.requestType = requestType;
            req.data.channelId = channelId;
            req.data.type = type;
            req.data.assistStream = assistStream;
            req.data.design = design;
            req.data.deviceType = deviceType;
            req.data.recordId = recordId;
            req.data.startTime = startTime;
            req.data.endTime = endTime;
            req.data.talkType = talkType;

            // For type "RTSV1" the encrypt value from streamInfo is copied as-is. For other types
            // only "2" is sent, and it is sent as "1", e.g. type "RTSP" with encrypt "2" sends
            // "1". Any other value leaves req.data.encrypt at whatever GetRtspUrl starts with.
            if (type.equals("RTSV1")) {
                req.data.encrypt = json.getString("encrypt");
            } else if (json.getString("encrypt").equals("2")) {
                req.data.encrypt = "1";
            }
            req.data.duration = json.getString("duration");
            req.data.owner = json.getString("owner");
            req.data.ownerType = json.getString("ownerType");
            req.data.project = json.getString("project");
            req.data.rtspToken = json.getString("rtspToken");
            req.data.skipAuth = json.getString("skipAuth");
            req.data.timeLimit = json.getBoolean("timeLimit");
            req.data.videoLimit = json.getInt("videoLimit");
            req.data.windowNum = json.getString("windowNum");
            ProxyServerParameter proxyServerParameter = new ProxyServerParameter();
            proxyServerParameter.setHost(info[0]);
            proxyServerParameter.setPort(Integer.valueOf(info[1]));
            proxyServerParameter.setKeepAlive(long_connection);
            proxyServerParameter.setProtocol((ssl)?"https":"http");
            GetRtspUrl.Response rsp = (GetRtspUrl.Response) OpenSDK_Api.request(req, DMS_TIMEOUT, proxyServerParameter);
            if (rsp.getCode() == 200) {
                if (rsp.getApiRetCode().equals("0") || rsp.getApiRetCode().equals("200")) {
                    Logger.d(TAG, "(PlayAddress)Request True : 0, Url \uff1a" + rsp.data.url);
                    return rsp.data.url;
                } else {
                    Logger.w(TAG, "(PlayAddress)Business Code : " + rsp.getApiRetCode() + ", Msg \uff1a" + rsp.getApiRetMsg());
                    mErrorCode = rsp.getApiRetCode();
                    return null;
                }
            } else {
                Logger.w(TAG, "(PlayAddress)HTTP Code : " + rsp.getCode() + ", Msg \uff1a" + rsp.getDesc());
                mErrorCode = String.valueOf(rsp.getCode());
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mErrorCode = "-1000";
        }
        return null;
    }

    /**
     * Builds a live RTSP URL through P2P using Type 0 and the device's stream port, without the
     * addDevices call that the getP2PPlayAddress overloads make. LoginManager gets 15000 as the
     * timeout. type is sent as subtype and the channel is shifted by one. Any non-zero device
     * encryption adds "&encrypt=1", and the URL ends with "&proto=Private3". A port of 0 returns
     * null.
     */
    public String getEasy4ipP2PPlayAddress(String config, String devId, int channelId, int type, Device device) {
        if(checkServerConfig(config))
        {
            int os_port;
            os_port = device.getStreamPort();
            // The device JSON is built by string concatenation, so the serial, login name and
            // password are inserted exactly as given.
            String devInfo;
            devInfo = "{\"Sn\":\"" + devId + "\",\"Type\":0" + ",\"Port\":" + os_port + ",\"User\":\"" +
                    device.getDevLoginName() + "\",\"Pwd\":\"" + device.getDevLoginPassword() + "\"}";
            int timeout = 15000;
            int p2pPort = LoginManager.getInstance().getP2PPort(devInfo, timeout);
            String url = "";
            if(p2pPort != 0) {
                url = "rtsp://127.0.0.1:" + p2pPort + "/cam/realmonitor?channel=" + (channelId + 1) + "&subtype=" + type;
                url += (device.getEncryptType() == 0 ? "" : "&encrypt=1");
                url += "&proto=Private3";
                return url;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds an RTSP playback URL for a time range through the same Type 0 P2P lookup. Start and
     * end are epoch milliseconds formatted as yyyy_MM_dd_HH_mm_ss in the default time zone. Any
     * non-zero device encryption adds "&encrypt=1", and no proto parameter is added.
     */
    public String getEasy4ipP2pPlayAddress(String config, String devId, int channelId, long startTime, long endTime, Device device) {
        if(checkServerConfig(config))
        {
            int os_port;
            os_port = device.getStreamPort();
            String devInfo;
            devInfo = "{\"Sn\":\"" + devId + "\",\"Type\":0" + ",\"Port\":" + os_port + ",\"User\":\"" +
                    device.getDevLoginName() + "\",\"Pwd\":\"" + device.getDevLoginPassword() + "\"}";
            int timeout = 15000;
            int p2pPort = LoginManager.getInstance().getP2PPort(devInfo, timeout);
            String url = "";
            if(p2pPort != 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
                url = "rtsp://127.0.0.1:" + p2pPort + "/cam/playback?channel=" + (channelId + 1) + "&starttime=" + format.format(new Date(startTime)) +
                        "&endtime=" + format.format(new Date(endTime));
                url += (device.getEncryptType() == 0 ? "" : "&encrypt=1");
                return url;
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Builds an RTSP live URL fixed to channel 1, subtype 0. The device port is taken from
     * getPort, then from the stream port, then 37777 when both are 0; e.g. getPort 0 and stream
     * port 0 give 37777. A non-zero P2P port produces the URL with "&encrypt=1" for any non-zero
     * device encryption, and 0 returns null.
     */
    public String getEasy4ipP2PPlayAddress(String config, String devId, Device device) {
        if(checkServerConfig(config)) {
            int os_port;
            if(device.getPort() != 0) {
                os_port = device.getPort();
            } else {
                os_port = device.getStreamPort();
                if(os_port == 0) {
                    os_port = 37777;
                }
            }
            String devInfo;
            devInfo = "{\"Sn\":\"" + devId + "\", \"Type\":0" + ",\"Port\":" + os_port + ",\"User\":\"" +
                    device.getDevLoginName() + "\", \"Pwd\":\"" + device.getDevLoginPassword() + "\"}";
            int timeout = 15000;
            int p2pPort = LoginManager.getInstance().getP2PPort(devInfo, timeout);
            String url = "";
            if(p2pPort != 0) {
                url = "rtsp://127.0.0.1:" + p2pPort + "/cam/realmonitor?channel=1&subtype=0";
                url += (device.getEncryptType() == 0 ? "" : "&encrypt=1");
                return url;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the code left by the most recent call that wrote it, as a string: "0", an HTTP
     * status, a business code or "-1000".
     */
    public String getmErrorCode() {
        return mErrorCode;
    }

    /**
     * Asks LoginManager for a NetSDK handle for the serial devId, using a JSON of the serial and
     * Type 0, with is2Cu false and a 15000 timeout. The ret argument is not read. The result is 0
     * only if the config check fails; otherwise it is whatever LoginManager returns.
     */
    public long getNetsdk(String accessId, String devId, int ret) {
        long nNetHandle = 0;
        if(checkServerConfig(accessId)) {
            String configJson;
            boolean is2Cu = false;
            int timeOut = 15000;
            configJson = String.format(Locale.US,"{\"Sn\":\"%s\", \"Type\":0}", devId);
            nNetHandle = LoginManager.getInstance().getNetSDKHandler(configJson, is2Cu, timeOut);
        }
        return nNetHandle;
    }

    /**
     * Holds a cloud playlist URL and the token returned with it. It is an inner class, so
     * instances are created from within this object, as the M3U methods above do.
     */
    public class M3UData {
        public String url;
        public String token;
    }
}
