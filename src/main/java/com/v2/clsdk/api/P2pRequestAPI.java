/*
 * Provides two logon lookups over HTTP. getXmppIPAddress posts signed JSON to the purchase server
 * and digs the XMPP address and port out of a nested reply. getLogonPrivs sends an XML request,
 * encrypted and gzipped with GZipUtils, as a URL-encoded form field to the XMPP domain, and maps
 * the XML reply. signature signs with product_secret through CoreServiceManager's MD5 V1 scheme.
 * The other base hooks return null.
 */
package com.v2.clsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CoreServiceManager;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.GZipUtils;
import com.v2.clsdk.model.LogonPrivInfoResult;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.model.LogonIPAndPort;
import com.v3.httpclient.http.CLResponse;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pRequestAPI extends BaseRequestWrapper {

    private static final String TAG = "P2pRequestAPI";

    private static final String LOGON_SERVER_ADDRESS = "/lookup/v1/address/get";
    private static final String LOGON_GET_PRIVS = "/tomcat-v1/homelink";
    private String XMPP_DOMAIN;

    public static P2pRequestAPI createUpnsRequest(BaseConfiguration configuration) {
        return new P2pRequestAPI(configuration);
    }

    private P2pRequestAPI(BaseConfiguration configuration) {
        mConfig = configuration;
    }

    public void setXmppDomain(String domain) {
        XMPP_DOMAIN = domain;
    }

    @Override
    public String signature(String arg) {
        return CoreServiceManager.getInstance().signatureWithMD5V1((String) mConfig.getValue("product_secret"), arg);
    }

    public LogonIPAndPort getXmppIPAddress(Context context) {
        try {
            JSONObject params = new JSONObject();
            params.put("client_id", mConfig.getValue("product_key"));
            params.put("type", 1);
            params.put("device_id", SessionDef.getSelfSrcId(context));
            // The signature is computed before "sign" is added, so it covers only client_id, type
            // and device_id, in that JSON form.
            String sign = signature(params.toString());
            params.put("sign", sign);
            CLResponse response = request(mDns.getPurchaseServer(), LOGON_SERVER_ADDRESS, params.toString());
            // Any non-zero SDK code, such as a transport failure, ends the lookup with null before
            // the body is read.
            if (response.getSdkCode() != 0) {
                return null;
            }
            String jsonResult = response.getMessage();
            if (!TextUtils.isEmpty(jsonResult)) {
                LogonIPAndPort result = null;
                JSONObject areaRet = new JSONObject(jsonResult);
                // optInt yields 0 for a missing failflag, so a reply without that field is treated
                // as success.
                int failFlag = areaRet.optInt("failflag");
                if (failFlag == 0) {
                    JSONObject dataJson = areaRet.optJSONObject("data");
                    if (dataJson != null) {
                        // The "xmpp" value is a JSON string nested inside the JSON, so it is
                        // parsed a second time.
                        String xmpp = dataJson.optString("xmpp");
                        if (!TextUtils.isEmpty(xmpp)) {
                            JSONObject  xmppJson = new JSONObject(xmpp);
                            String address = xmppJson.optString("address");
                            // A missing port yields 0. Only an empty address makes the result
                            // null.
                            int port = xmppJson.optInt("port");
                            if (!TextUtils.isEmpty(address)) {
                                result = new LogonIPAndPort();
                                result.ip = address;
                                result.port = port;
                                return result;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSON errors are caught and logged here, and they return null. Other exceptions
            // reach the caller.
            CLLog.d(TAG, "json exception " + e.toString());
        }
        return null;
    }

    public LogonPrivInfoResult getLogonPrivs() {
        String content = "";
        try {
            // The XML body carries the action getPrivs and the product_key from the configuration.
            String originalContent = String.format("<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
                    + "<ExtendInfo>"
                    + "<action>getPrivs</action>"
                    + "<productKey>%s</productKey>" + "</ExtendInfo>", mConfig.getValue("product_key"));
            //*************GZip加密并压缩******************
            byte[] sourceEncrypt = GZipUtils.encrypt(originalContent);
            String byteContent = GZipUtils.compressForGzip(sourceEncrypt);
            // The payload is encrypted, then compressed, then URL-encoded as the homelinkreq form
            // value. If any step throws, content stays empty and the request below is still made
            // with that empty body.
            content = String.format("homelinkreq=%s", URLEncoder.encode(byteContent));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return requestXmlSync(mDns.getXmppDomain(), LOGON_GET_PRIVS, content, LogonPrivInfoResult.class);
    }

    @Override
    public String signatureWithMD5V1(String plaintext) {
        return null;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }

    @Override
    public String signatureWithMD5(String plaintext) {
        return null;
    }

    @Override
    public String encryptWithDES(String plaintext) {
        return null;
    }

    @Override
    public String signatureWithRSA(String plaintext) {
        return null;
    }
}
