/*
 * Keeps the host and app id set at SDK start in volatile statics, so request threads see the
 * latest values, and builds a new Client for every request. The plain request needs the host set
 * first, or it throws. The variant with a server falls back to the platform host when no server or
 * server host is given, and it picks plain HTTP only when the server's protocol is "http" in any
 * letter case.
 */
package com.lorreno.opensdk.api;

import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.client.Client;
import com.open.opensdk.api.client.ProxyServerParameter;

/**
 * Sends the SDK's requests: to the open platform's host, or to a stream server the platform
 * named. "host" alone is HTTPS on 443; "http://host:port" is plain HTTP.
 */
public class LCOpenSDK_Api_Impl {
    private static volatile String host;
    private static volatile String appId = "";

    public static void setHost(String host) {
        LCOpenSDK_Api_Impl.host = host;
    }

    public static String getHost() {
        return host;
    }

    public static void setAppId(String appId) {
        LCOpenSDK_Api_Impl.appId = appId == null ? "" : appId;
    }

    public static String getAppId() {
        return appId;
    }

    public static BaseResponse request(BaseRequest request, int timeoutMs) throws Exception {
        if (host == null) {
            throw new Exception("please call LCOpenSDK_Api.initOpenApi() first");
        }
        Client client = new Client();
        // The stored platform host always goes out over HTTPS on port 443 here.
        client.setHost(host, Client.PROTO_HTTPS);
        client.setPort(443);
        return client.request(request, timeoutMs);
    }

    public static BaseResponse request(BaseRequest request, int timeoutMs, ProxyServerParameter server) throws Exception {
        if (server == null || server.getHost() == null) {
            return request(request, timeoutMs);
        }
        Client client = new Client();
        // Any other protocol, null included, means HTTPS.
        client.setHost(server.getHost(), "http".equalsIgnoreCase(server.getProtocol()) ? Client.PROTO_HTTP : Client.PROTO_HTTPS);
        client.setPort(server.getPort());
        return client.request(request, timeoutMs);
    }
}
