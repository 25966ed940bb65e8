/*
 * Sends a text record to a remote HTTP endpoint. Post DES-encrypts the content with the access
 * secret, passes the hex result through ZipUtil.compress, signs it and submits it as a form. The
 * signature is the MD5 hex of the secret followed by the sorted key=value pairs, built by
 * generateSignature and getMD5. The access key and secret are public statics that each call reads.
 */
package com.pelderex.MediaPlayer;

import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

class PostUtils {

    public static String ACCESSKEY = "YOUR_ACCESS_KEY";

    /**
     * The same value serves as the DES key in Post and as the prefix of every signature.
     */
    public static String ACCESSSECREY = "YOUR_ACCESS_SECRET";

    // MD5 over the secret followed by key=value pairs sorted by key, excluding "signature"
    public static String generateSignature(HashMap<String, Object> paramMap,
                                           String accessSecrey) {
        // Case-insensitive sorting puts "accessKey" before "content". For example, secret "S" with
        // accessKey "K" and content "X" gives "SaccessKey=Kcontent=X", which is then hashed. Null
        // values are skipped, and any "signature" entry is ignored, so the result is the same
        // after the signature is added to the map.
        List<String> keys = new ArrayList<String>(paramMap.keySet());
        Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder param = new StringBuilder(accessSecrey);
        for (String key : keys) {
            if ((paramMap.get(key) != null) && !key.equals("signature")) {
                param.append(key).append("=").append(paramMap.get(key));
            }
        }
        return getMD5(param.toString().getBytes());
    }

    public static String getMD5(byte[] source) {
        String s = null;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.update(source);
            byte tmp[] = md.digest();
            char str[] = new char[32];
            int k = 0;
            // MD5 yields 16 bytes, and each becomes two hex characters in the 32-character array.
            for (int i = 0; i < 16; i++) {
                byte byte0 = tmp[i];
                // The byte is sign-extended to int, but the mask after the shift keeps only the
                // high nibble: 0xAB gives 0xA here and 0xB on the next line, written "ab".
                str[(k++)] = hexDigits[(byte0 >>> 4 & 0xF)];
                str[(k++)] = hexDigits[(byte0 & 0xF)];
            }
            s = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null when the platform has no MD5 implementation.
        return s;
    }

    public static void Post(String content)
            throws Exception {
        // Null or empty content sends nothing.
        if ((content == null) || (content.length() == 0)) {
            return;
        }
        // The steps run in order: encrypt, hex-encode, then compress. The signature covers the
        // compressed text that is actually sent.
        DESUtil des = new DESUtil(ACCESSSECREY);
        content = des.encrypt(content);
        content = ZipUtil.compress(content);
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        HttpClient httpclient = null;
        HttpPost httppost = null;
        HttpEntity entity = null;
        String rtnMsg = null;
        paramMap.put("accessKey", ACCESSKEY);
        paramMap.put("content", content);
        String signature = generateSignature(paramMap, ACCESSSECREY);
        paramMap.put("signature", signature);
        httpclient = new DefaultHttpClient();
        httppost = new HttpPost("https://analytics.example/v1/acquisition/record");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("accessKey", ACCESSKEY));
        nvps.add(new BasicNameValuePair("content", content));
        nvps.add(new BasicNameValuePair("signature", signature));
        try {
            // The form carries the same three values as the signed map, encoded as UTF-8.
            httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            entity = response.getEntity();
            if (entity != null) {
                rtnMsg = EntityUtils.toString(entity, "UTF-8");
                Log.d("PostUtils", "httpPost success!! " + rtnMsg);
                System.out.println(rtnMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and then rethrown to the caller.
            throw e;
        } finally {
            // Abort runs only when a response entity was received, while the connection manager is
            // shut down on every path.
            if (entity != null) {
                httppost.abort();
            }
            httpclient.getConnectionManager().shutdown();
        }
    }
}
