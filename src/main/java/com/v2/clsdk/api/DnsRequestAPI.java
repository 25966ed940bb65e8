/*
 * Asks the DNS server for the addresses of a list of services, using a signed JSON POST.
 * getGlobalDomains builds the body, getSign forms a canonical string from the same request id,
 * mac, version, product key and timestamp, and hmac signs it. The signing key is derived from
 * product_secret and the current UTC date, so the signature only matches within the same UTC day.
 * The base-class signing and DES hooks return null, because this API uses getSign instead.
 */
package com.v2.clsdk.api;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clsdk.api.model.GetGlobalDomainsResult;
import com.v2.clsdk.common.codec.digest.DigestUtils;
import com.v2.clsdk.common.codec.digest.HmacUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DnsRequestAPI extends BaseRequestWrapper {

    private static final String TAG = "DnsRequestAPI";

    private static final String URL_DNS_ADDRESS = "/service/global/address";

    public static DnsRequestAPI createDnsRequest(BaseConfiguration configuration) {
        return new DnsRequestAPI(configuration);
    }

    private DnsRequestAPI(BaseConfiguration configuration) {
        mConfig = configuration;
    }

    /**
     * Returns null if building the JSON fails. Otherwise it returns whatever request parses from
     * the server reply. The services array must not be null, because it is looped over directly.
     */
    public GetGlobalDomainsResult getGlobalDomains(String requestId, String mac, String appVersion, String[] services) {
        JSONObject params = new JSONObject();
        long timeMillis = System.currentTimeMillis();
        String productKey = (String) mConfig.getValue("product_key");
        try {
            params.put("request_id", requestId);
            // The same timeMillis goes into both the body and the signed string, so the server can
            // recompute the signature from the body.
            params.put("timestamp", String.valueOf(timeMillis));
            JSONObject getDomains = new JSONObject();
            getDomains.put("product_key", productKey);
            getDomains.put("device_unique", mac);
            getDomains.put("version", appVersion);
            JSONArray serviceArray = new JSONArray();
            for (String service : services) {
                serviceArray.put(service);
            }
            getDomains.put("services", serviceArray);
            String sign = getSign(requestId, mac, timeMillis, productKey, appVersion);

            params.put("request_address", getDomains);
            params.put("sign", sign);
            return request(mDns.getDnsServer(), URL_DNS_ADDRESS, params.toString(), GetGlobalDomainsResult.class, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getSign(String requestId, String mac, long timestamp, String key, String version) {
        String signStr;

        try {
            String secret = (String) mConfig.getValue("product_secret");
            // For example, requestId r1, key pk, mac m, version 1.0 and time 123 give
            // id=r1&key=pk&mac=m&ver=1.0&time=123. The field order here must match the server's.
            signStr = String.format("id=%s&key=%s&mac=%s&ver=%s&time=%d", requestId, key, mac, version, timestamp);
            signStr = hmac(secret, signStr, "dns-server");
        } catch (IOException e) {
            // With sign null, org.json's put removes the key, so the request goes out without a
            // "sign" field.
            signStr = null;
            e.printStackTrace();
        }
        return signStr;
    }

    /**
     * This is a three-step derivation: kAuth = HMAC-SHA256(secret, UTC yyyyMMdd), then kSigning =
     * HMAC-SHA256(kAuth, salt), then the result is the hex HMAC-SHA256 of SHA-256(signStr). The
     * IOException comes from getBytes with a named charset.
     */
    private String hmac(String secret, String signStr, String salt) throws IOException {
        byte[] kAuth = HmacUtils.hmacSha256(secret, getUTCTimeStr());
        byte[] kSigning = null;
        kSigning = HmacUtils.hmacSha256(kAuth, salt.getBytes("utf-8"));
        byte[] hashPayload = DigestUtils.sha256(signStr);
        return HmacUtils.hmacSha256Hex(kSigning, hashPayload);
    }

    /**
     * Subtracting the zone and DST offsets makes formatting in the local zone yield the UTC date.
     * For example, at 03:00 local time in UTC+8, stepping back 8 hours lands on the previous
     * calendar day, which is the UTC day.
     */
    private static String getUTCTimeStr() {
        Calendar rightNow = Calendar.getInstance();
        int offset = rightNow.get(Calendar.ZONE_OFFSET) + rightNow.get(Calendar.DST_OFFSET);
        rightNow.add(Calendar.MILLISECOND, -offset);
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd");
        return dateFormater.format(rightNow.getTime());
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
