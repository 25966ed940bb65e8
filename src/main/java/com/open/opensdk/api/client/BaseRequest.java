/*
 * Builds and signs the HTTP requests of the client: a subclass fills method, URI and body through
 * buildApi, then setHeadvalue turns that state plus global ClientEnvironment values into headers
 * on an HttpURLConnection. The body is shaped by which access token field is set, and the header
 * scheme is chosen by whether a device id is present. Signing uses two HMAC-SHA256 variants (hex
 * and Base64) and MD5-based signatures over timestamp, nonce and body. Subclasses supply build,
 * which is expected to call buildApi, and createResponse, which pairs the request with its parser.
 */
package com.open.opensdk.api.client;

import android.text.TextUtils;

import com.open.opensdk.api.utils.Base64;
import com.open.opensdk.api.utils.BaseLogger;
import com.open.opensdk.api.utils.Utils;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest {
    /**
     * Set from reqId by buildApi before any failure check, so it is updated even when buildApi
     * returns false.
     */
    private int apiId;
    private String method = "POST";
    private String contentType = "application/json";
    /**
     * Stays empty until buildApi or setUri assigns it; the paas-token branch of buildApi never
     * touches it.
     */
    private String uri = "";
    private String body = "";
    private int isKeepAlive = 0;
    private String deviceId = "";
    private String dctUrl = "";
    private String dctToken = "";
    private String dctDevId = "";

    /**
     * A non-empty value sends buildApi into the raw-body branch with a URI of uriPrefix + siid,
     * unless paasAccessToken is also set, which wins.
     */
    public String iotAccessToken = "";
    /**
     * Checked first in buildApi; when non-empty the body is passed through unchanged and the URI
     * is left as it was.
     */
    public String paasAccessToken = "";
    public String paasDeviceId = "";
    public String paasChannelId = "";

    public String accessSource = "lc";
    public String host = "";
    public int port = 0;
    /**
     * Prefix joined directly to siid or deviceId in buildApi, e.g. "/openapi/" + "getList" gives
     * "/openapi/getList".
     */
    public String uriPrefix = "/openapi/";
    public int protoType = -1;

    private int nReqIndex = 0;
    private int nPriority = 1;

    /**
     * These names serve both as real header names in setHeadvalue and, lowercased, as keys in the
     * string signed by getTempStringSign, so a change here alters both sides together.
     */
    final String SIGN_HEADER_CONTENT_TYPE = "Content-type";
    final String SIGN_HEADER_X_TIME = "X-DD-Time";
    final String SIGN_HEADER_X_NONCE = "X-DD-Nonce";
    final String SIGN_HEADER_X_VERSION = "X-DD-Version";
    final String SIGN_HEADER_X_SIGNATURE = "X-DD-Signature";
    final String SIGN_HEADER_X_DEVICE_ID = "X-DD-Device-Id";
    final String SIGN_HEADER_X_CLIENT_ID = "X-DD-Client-Id";


    /**
     * Returns the MAC as lowercase hex, two characters per byte, so 64 characters for SHA-256; a
     * byte 0x0a becomes "0a" through the leading-zero check. Any failure is printed and yields
     * null rather than throwing. Key and data use the platform default charset.
     */
    public static String HmacSHA256(String data, String key) {
        String HMAC_SHA256 = "HmacSHA256";
        String res = null;
        try {
            Mac mac = Mac.getInstance(HMAC_SHA256);
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), HMAC_SHA256);
            mac.init(keySpec);
            byte[] array = mac.doFinal(data.getBytes());
            StringBuilder sb = new StringBuilder(array.length * 2);
            for (byte item : array) {
                int byteVal = item & 0xff;
                if (byteVal < 0x10) sb.append("0");
                sb.append(Integer.toHexString(byteVal));
            }
            res = sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Shifts the local calendar back by zone and DST offset so its fields read as UTC, then
     * formats it by hand. At UTC+8, local 08:05:09 becomes 00:05:09 and gives "...T000509Z".
     * Single-digit fields get a leading zero. The SimpleDateFormat parse only validates the
     * result; a parse failure returns null.
     */
    private static String getCurUTCTimeStr() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        StringBuffer dateStr = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MILLISECOND, -(cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        dateStr.append(year);
        if (month < 10) dateStr.append("0");
        dateStr.append(month);
        if (day < 10) dateStr.append("0");
        dateStr.append(day);
        dateStr.append("T");
        if (hour < 10) dateStr.append("0");
        dateStr.append(hour);
        if (minute < 10) dateStr.append("0");
        dateStr.append(minute);
        if (second < 10) dateStr.append("0");
        dateStr.append(second);
        dateStr.append("Z");

        try {
            format.parse(dateStr.toString());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return dateStr.toString();
    }

    /**
     * Expects body to be the SHA-256 hex of the request body, not the body itself. An empty
     * signKey returns "" with no signature.
     */
    private String getTempStringSign(String body, String timestamp, String nonce, String devId, String uri, String method, String signKey) {
        if (TextUtils.isEmpty(signKey)) {
            BaseLogger.d("getTempStringSign signKey is empty.so return .\r\n");
            return "";
        }
        BaseLogger.d("getTempStringSign sha256 body:" + body);
        String contentType = getContentType();
        BaseLogger.d("getTempStringSign getTempStringSign signKey is set.");
        List<String> rawList = new ArrayList<>();
        rawList.add("url:" + uri);
        rawList.add("method:" + method);
        rawList.add("content-sha256:" + body);
        rawList.add(SIGN_HEADER_CONTENT_TYPE.toLowerCase(Locale.US) + ":" + contentType);
        rawList.add(SIGN_HEADER_X_VERSION.toLowerCase(Locale.US) + ":" + ClientEnvironment.getAppVersion());
        rawList.add(SIGN_HEADER_X_TIME.toLowerCase(Locale.US) + ":" + timestamp);
        rawList.add(SIGN_HEADER_X_NONCE.toLowerCase(Locale.US) + ":" + nonce);
        rawList.add(SIGN_HEADER_X_DEVICE_ID.toLowerCase(Locale.US) + ":" + devId);
        rawList.add(SIGN_HEADER_X_CLIENT_ID.toLowerCase(Locale.US) + ":" + "app");
        // Sorting fixes the order of the signed lines no matter how they were added:
        // content-sha256, content-type, method, url, then the x-dd-* entries alphabetically. Both
        // sides of the signature must use the same order.
        Collections.sort(rawList);
        String result = TextUtils.join("\n", rawList.toArray());
        BaseLogger.d("getTempStringSign raw result:" + result);
        String resWithHMAC = HmacSHA256(result, signKey);
        BaseLogger.d("getTempStringSign toHMACSHA256 result:" + resWithHMAC);
        return resWithHMAC;
    }

    /**
     * Unlike HmacSHA256, this returns the raw MAC bytes Base64-encoded and lets exceptions
     * propagate to the caller.
     */
    private static String hmacSHA256Base64(String data, String key) throws Exception {
        // get an hmac_sha256 key from the raw key bytes
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");

        // get an hmac_sha256 Mac instance and initialize it with the sha256 key
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        sha256_HMAC.init(signingKey);

        byte[] resBytes = sha256_HMAC.doFinal(data.getBytes());

        return new String(Base64.encode(resBytes));
    }

    public BaseRequest() {

    }

    public int getApiId() { return apiId; }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public String getDctDevId() {
        return dctDevId;
    }

    public String getDctToken() {
        return dctToken;
    }

    public String getDctUrl() {
        return dctUrl;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Text form of the same six x-lc-* headers that setHeadvalue sets, each as "name:value" joined
     * by CRLF with no trailing CRLF.
     */
    public String getHeadvalue() {
        StringBuffer sb = new StringBuffer();
        sb.append("x-lc-mac:").append(ClientEnvironment.getClientMac()).append("\r\n");
        sb.append("x-lc-clientType:").append(ClientEnvironment.getClientType()).append("\r\n");
        sb.append("x-lc-os:").append(ClientEnvironment.getClientVersion()).append("\r\n");
        sb.append("x-lc-sdkVersion:").append(ClientEnvironment.getSdkVersion()).append("\r\n");
        sb.append("x-lc-apiVer:").append(ClientEnvironment.getApiVersion()).append("\r\n");
        sb.append("x-lc-safeCode:").append(ClientEnvironment.getClientSafeCode());
        return sb.toString();
    }

    public int getIndex() {
        return nReqIndex;
    }

    public int getKeepAlive() {
        return isKeepAlive;
    }

    public String getMethod() {
        return method;
    }

    /**
     * The date comes from getCurUTCTimeStr, so a formatting failure there is appended as the text
     * "null".
     */
    public String getPaasHeadvalue(String apikey) {
        StringBuffer sb = new StringBuffer();
        sb.append("X-LC-Date:").append(getCurUTCTimeStr()).append("\r\n");
        sb.append("X-LC-Version:1.0").append("\r\n");
        sb.append("X-Subject-Token:").append(apikey);
        return sb.toString();
    }

    public int getPriority() {
        return nPriority;
    }

    /**
     * Timestamp is in seconds here, unlike the millisecond timestamp in setHeadvalue. Only the MD5
     * of "time:…,nonce:…,appSecret:…" goes into the result, never the secret. The JSON is built by
     * string concatenation, so the values are not escaped.
     */
    public String getSystem(String taskBody) {
        StringBuilder token = new StringBuilder();
        String time = Long.toString(System.currentTimeMillis() / 1000);
        String nonce = Utils.randomString(32);
        token.append("time:").append(time).append(",nonce:")
                .append(nonce).append(",appSecret:")
                .append(ClientEnvironment.getAppSecret());

        StringBuilder lastToken = new StringBuilder();
        lastToken.append("{\"ver\":\"").append(ClientEnvironment.getSysVersion());
        lastToken.append("\",\"sign\":\"").append(Utils.md5hex(token.toString()));
        lastToken.append("\",\"appId\":\"").append(ClientEnvironment.getAppId());
        lastToken.append("\",\"time\":\"").append(time);
        lastToken.append("\",\"nonce\":\"").append(nonce);
        lastToken.append("\"}");
        return lastToken.toString();
    }

    public String getUri() {
        return uri;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDctDevId(String devid) {
        this.dctDevId = devid;
    }

    public void setDctToken(String token) {
        this.dctToken = token;
    }

    public void setDctUrl(String url) {
        this.dctUrl = url;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Always adds the x-lc-*, user and x-pcs-* headers, then one of two signing schemes. The
     * x-pcs-client-ua value is the Base64 of serial_number, and the same encoded value is signed
     * by signSaas4dcloud with signUedSrcStr as the first signed line.
     */
    public void setHeadvalue(HttpURLConnection conn, String conSign, String signKey, String serial_number, String signUedSrcStr) throws Exception {
        conn.addRequestProperty("x-lc-mac", ClientEnvironment.getClientMac());
        conn.addRequestProperty("x-lc-clientType", ClientEnvironment.getClientType());
        conn.addRequestProperty("x-lc-os", ClientEnvironment.getClientVersion());
        conn.addRequestProperty("x-lc-sdkVersion", ClientEnvironment.getSdkVersion());
        conn.addRequestProperty("x-lc-apiVer", ClientEnvironment.getApiVersion());
        conn.addRequestProperty("x-lc-safeCode", ClientEnvironment.getClientSafeCode());

        conn.addRequestProperty("openUserId", ClientEnvironment.getOpenUserId());
        conn.addRequestProperty("appSource", ClientEnvironment.getAppSource());

        String ua = Base64.encode(serial_number.getBytes());
        conn.addRequestProperty("x-pcs-username", conSign);
        conn.addRequestProperty("x-pcs-client-ua", ua);
        String pcsSignature = signSaas4dcloud(conSign, signKey, ua, signUedSrcStr);
        conn.addRequestProperty("x-pcs-signature", pcsSignature);

        // One timestamp and nonce are shared by the headers and the signatures in either branch;
        // generating them separately would break verification.
        String timestamp = Long.toString(System.currentTimeMillis());
        String nonce = Utils.randomString(32).toLowerCase(Locale.US);

        // A device id from either ClientEnvironment or this request selects the X-DD signing
        // scheme; with neither, the cos-request-* MD5 scheme is used.
        final boolean iotMode = !TextUtils.isEmpty(ClientEnvironment.getDolynkDeviceId()) || !TextUtils.isEmpty(getDeviceId());
        if (!iotMode) {
            String cosRequestSign = signSaas4Cos(getBody(), timestamp, nonce, ClientEnvironment.getCosSignKey());
            conn.addRequestProperty("cos-request-timestamp", timestamp);
            conn.addRequestProperty("cos-request-nonce", nonce);
            conn.addRequestProperty("cos-request-version", ClientEnvironment.getCosReqVer());
            conn.addRequestProperty("cos-request-sign", cosRequestSign);

            if (!TextUtils.isEmpty(ClientEnvironment.getAuthorization()))
                conn.addRequestProperty("Authorization", ClientEnvironment.getAuthorization());
            if (!TextUtils.isEmpty(ClientEnvironment.getTerminalCompanyId()))
                conn.addRequestProperty("companyId", ClientEnvironment.getTerminalCompanyId());
        } else {
            BaseLogger.d("BaseReques  DolynkDeviceId is not empty.\r\n");
            String uri = getUri();
            String DCTUOLD_URI_SPLIT = "gateway";
            // Keeps only the part after the first "gateway" for signing, e.g.
            // "/a/gateway/api/list" becomes "/api/list"; a URI without it is signed whole.
            int x = uri.indexOf(DCTUOLD_URI_SPLIT);
            if (x != -1) {
                uri = uri.substring(x + DCTUOLD_URI_SPLIT.length());
            }

            String method = getMethod();
            BaseLogger.d("BaseRequest signKey is " + (TextUtils.isEmpty(ClientEnvironment.getCosSignKey()) ? "empty" : "set") + ".\r\n");
            // The body hash is computed here and passed in, matching the content-sha256 line that
            // getTempStringSign builds.
            String hSHA256Hex = Utils.hSHA256Hex(getBody());
            String sign = getTempStringSign(hSHA256Hex, timestamp, nonce, ClientEnvironment.getPhoneId(), uri, method, ClientEnvironment.getCosSignKey());
            BaseLogger.d("BaseRequest getTempStringSign Body:" + getBody());
            conn.addRequestProperty("cos-request-version", ClientEnvironment.getCosReqVer());
            conn.addRequestProperty(SIGN_HEADER_X_TIME, timestamp);
            conn.addRequestProperty(SIGN_HEADER_X_NONCE, nonce);
            conn.addRequestProperty(SIGN_HEADER_X_VERSION, ClientEnvironment.getAppVersion());
            conn.addRequestProperty(SIGN_HEADER_X_DEVICE_ID, ClientEnvironment.getPhoneId());
            conn.addRequestProperty(SIGN_HEADER_X_SIGNATURE, sign);
            conn.addRequestProperty(SIGN_HEADER_X_CLIENT_ID, "app");

            if (!TextUtils.isEmpty(ClientEnvironment.getDolynkToken())) {
                conn.addRequestProperty("Authorization", ClientEnvironment.getDolynkToken());
            }
        }
    }

    /**
     * Picks one of three body layouts by token: a paas token sends bodyParams as is; an iot token
     * sends it raw under uriPrefix + siid; otherwise it builds a JSON envelope. A siid of "pass"
     * is replaced by the "method" field of bodyParams. Any JSONException returns false, and the
     * stored body stays as before.
     */
    public boolean buildApi(String siid, String bodyParams, int reqId, String flag) {
        BaseLogger.i("BaseRequest buildApi 000 : uriPrefix[" + uriPrefix + "] method[" + siid + "] uri[" + uri + "] data[" + bodyParams + "]");
        StringBuilder body = new StringBuilder("");
        apiId = reqId;
        if (!TextUtils.isEmpty(paasAccessToken)) {
            BaseLogger.i("BaseRequest buildApi 000.1");
            body.append(bodyParams);
            BaseLogger.i("BaseRequest buildApi 000.2 body[" + body + "]");
        } else if (!TextUtils.isEmpty(iotAccessToken)) {
            BaseLogger.i("BaseRequest buildApi 666");
            if (siid.equals("pass")) {
                try {
                    siid = new JSONObject(bodyParams).getString("method");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            body.append(bodyParams);
            BaseLogger.i("BaseRequest buildApi 777 body[" + body + "]");
            setUri(uriPrefix + siid);
        } else {
            BaseLogger.i("BaseRequest buildApi 111");
            body.append("{");
            if (!TextUtils.isEmpty(deviceId)) {
                BaseLogger.i("BaseRequest buildApi 222");
                // The literal "command" as deviceId routes to a fixed URI and adds a productType
                // field; any other id becomes part of the URI. The URI is already set before a
                // "pass" lookup can fail.
                if (deviceId.equals("command")) {
                    setUri("/action/command");
                    body.append("\"productType\":\"dl\",");
                } else
                    setUri(uriPrefix + deviceId);
                if (siid.equals("pass")) {
                    try {
                        siid = new JSONObject(bodyParams).getString("method");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // Produces {"path":"/siid","method":<this.method>,"body":<bodyParams>}; bodyParams
                // is inserted unquoted, so it must itself be valid JSON.
                body.append("\"path\":\"/").append(siid).append("\",\"method\":\"")
                        .append(this.method).append("\",\"body\":").append(bodyParams)
                        .append("}");
            } else {
                BaseLogger.i("BaseRequest buildApi 333");
                // Only flag "T" adds the request id and the getSystem signature block, and each
                // such call bumps the Client counter.
                if (flag.equals("T")) {
                    body.append("\"id\":\"").append(reqId).append("\",\"system\":");
                    Client.addCount();
                    body.append(getSystem(bodyParams)).append(",");
                }
                if (siid.equals("deviceCmdTransfer")) {
                    BaseLogger.i("BaseRequest buildApi 444");
                    try {
                        // Requires the keys realData, token, deviceId and method, or getString
                        // throws and false is returned. The local deviceId hides the field of the
                        // same name.
                        JSONObject json = new JSONObject(bodyParams);
                        String data = json.getString("realData");
                        String token = json.getString("token");
                        String deviceId = json.getString("deviceId");
                        String methodTmp = json.getString("method");
                        body.append("\"params\"").append(":{\"data\":").append(data).append(",\"channelIds\":[0],");
                        body.append("\"deviceId\":\"").append(deviceId).append("\",");
                        StringBuilder sURL = new StringBuilder(methodTmp);
                        // Inserts "/" + deviceId at index 7 of the method string, e.g.
                        // "abcdefgXYZ" with device "D1" gives "abcdefg/D1XYZ". A method shorter
                        // than 7 characters throws StringIndexOutOfBoundsException, which is not
                        // caught here.
                        StringBuilder url = sURL.insert(7, "/" + deviceId);
                        body.append("\"url\":\"").append(url.toString()).append("\",");
                        body.append("\"token\":\"").append(token).append("\"");
                        // Closes the params object; the outer envelope is closed below after both
                        // siid branches.
                        body.append("}");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {
                    BaseLogger.i("BaseRequest buildApi 555");
                    body.append("\"params\":").append(bodyParams);
                }
                BaseLogger.i("BaseRequest buildApi 666 body[" + body + "]");
                body.append("}");
                setUri(uriPrefix + siid);
            }
        }
        BaseLogger.i("BaseRequest buildApi 888 body[" + body + "]");
        setBody(body.toString());
        return true;
    }

    /**
     * A null JSONObject is sent as "{}", so the string overload always gets a JSON object text.
     */
    public boolean buildApi(String siid, JSONObject bodyParams, int reqId, String flag) {
        boolean result = false;
        if (bodyParams == null) {
            result = buildApi(siid, "{}", reqId, flag);
        } else {
            result = buildApi(siid, bodyParams.toString(), reqId, flag);
        }
        return result;
    }

    public abstract boolean build(int reqId);

    public abstract BaseResponse createResponse();

    public void setIndex(int nReqIndex) {
        this.nReqIndex = nReqIndex;
    }

    public void setKeepAlive(int isKeepAlive) {
        this.isKeepAlive = isKeepAlive;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPriority(int priority) {
        this.nPriority = priority;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * description:对body、timestamp、nonce等参数进行加密
     * 按照约定的加密算法，生成cos-request-sign参数
     * 最终加密公式如下:
     * cos-request-sign = md5("timestamp=" + timestamp + "&nonce=" + nonce + "&body=" + md5(body) + "&key=" + key)
     *
     * param body         http request请求body
     * param timestamp    http request请求header里“cos-request-timestamp”的值
     * param nonce        http request请求header里“cos-request-nonce”的值
     * param key          签名key
     */
    public String signSaas4Cos(String body, String timestamp, String nonce, String key) {
        // The key enters only the outer MD5 input, so it never appears in headers.
        StringBuffer original = new StringBuffer();
        original.append("timestamp=").append(timestamp).append("&nonce=").append(nonce);
        original.append("&body=").append(Utils.md5hex(body)).append("&key=").append(key);
        return Utils.md5hex(original.toString());
    }

    /**
     * An empty signKey gives "" without hashing; a null one throws at length(). Each of the three
     * signed lines ends in "\n", including the last.
     */
    public String signSaas4dcloud(String conSign, String signKey, String ua, String url) throws Exception {
        if (signKey.length() == 0) return "";
        StringBuilder stringToSign = new StringBuilder();
        stringToSign.append(url).append("\n");
        stringToSign.append("x-pcs-username:").append(conSign).append("\n");
        stringToSign.append("x-pcs-client-ua:").append(ua).append("\n");

        String result = hmacSHA256Base64(stringToSign.toString(), signKey);

        return result;
    }
}
