/*
 * Sends one JSON POST per call to the developer platform and returns the response body. The
 * constructor fixes scheme, host, port and token from OpenSDK_Api. Each request then adds fresh
 * trace-id, timestamp and nonce headers, writes the body as UTF-8 and reads the reply line by
 * line. Any IOException, including those raised for error status codes, is logged and turns into a
 * null result.
 */
package com.open.opensdk.utils;

import com.open.common.log.Logger;
import com.open.opensdk.OpenSDK_Api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HttpUtil {
    private static final String tag = "HttpUtil";
    /**
     * Connect and read timeouts in milliseconds, 5 seconds each, applied to every request.
     */
    private static int CONNECT_TIMEOUT = 5000;
    private static int READ_TIMEOUT = 5000;
    private boolean mIsHttps;
    private String mHost;
    private int mPort;
    private String mToken;

    /**
     * token is sent as the AppAccessToken header on every request. Host, port and scheme are read once
     * here; protocol type 1 selects https.
     */
    public HttpUtil(String token) {
        mHost = OpenSDK_Api.getDeveloperPlatformHost();
        mPort = OpenSDK_Api.getPort();
        mIsHttps = OpenSDK_Api.getProtoType() == 1;
        mToken = token;
    }

    public String requestDeveloperPlatform(String api, String json) {
        // The host is fetched again only as a null check; the URL itself is built from the host
        // read in the constructor.
        String host = OpenSDK_Api.getDeveloperPlatformHost();
        if (host == null) {
            return null;
        }
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        BufferedReader reader = null;
        String result = null;
        try {
            Logger.d(tag, "host: " + mHost + " port: " + mPort + " path: " + api);
            Logger.d(tag, "params: " + json);
            String protoType = mIsHttps ? "https" : "http";
            URL url = new URL(protoType, mHost, mPort, api);
            conn = (HttpURLConnection) url.openConnection();
            // Trace id and nonce are new random UUIDs and the timestamp is milliseconds since the
            // epoch, so each call carries its own values.
            String traceId = UUID.randomUUID().toString();
            String timestamp = Long.toString(System.currentTimeMillis());
            String nonce = UUID.randomUUID().toString();

            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // set http header
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Method", "POST");
            conn.setRequestProperty("Version", "v1");
            conn.setRequestProperty("AppAccessToken", mToken);
            conn.setRequestProperty("X-TraceId-Header", traceId);
            conn.setRequestProperty("Timestamp", timestamp);
            conn.setRequestProperty("Nonce", nonce);

            Logger.d(tag, "X-TraceId-Header: " + traceId);

            out = conn.getOutputStream();
            out.write(json.getBytes(StandardCharsets.UTF_8));
            in = conn.getInputStream();
            int statusCode = conn.getResponseCode();
            // Only status 200 yields a body; any other success code returns null.
            if (statusCode == 200) {
                reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
        } catch (IOException e) {
            Logger.e(tag, e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Logger.e(tag, e.toString());
            }
        }

        return result;
    }
}
