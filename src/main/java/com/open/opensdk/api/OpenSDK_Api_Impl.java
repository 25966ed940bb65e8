/*
 * Sends API requests either through one process-wide Client that is created lazily and configured
 * by setHost or setHostEx, or through a throwaway Client built from proxy parameters for a single
 * call. Configuration must come first: the two-argument request refuses to send while the shared
 * client has no host. The three-argument request falls back to the shared path when it gets no
 * proxy parameters, and returns null when their host is missing.
 */
package com.open.opensdk.api;

import com.open.common.log.Logger;
import com.open.opensdk.Loader;
import com.open.opensdk.api.client.BaseRequest;
import com.open.opensdk.api.client.BaseResponse;
import com.open.opensdk.api.client.Client;
import com.open.opensdk.api.client.ProxyServerParameter;
import com.open.opensdk.api.utils.Utils;

public class OpenSDK_Api_Impl {
    private static final String TAG = "OpenSDK_Api_Impl";

    /**
     * Built once when the class loads: 32 characters from Utils.randomString followed by the
     * current epoch milliseconds.
     */
    private static String terminalId = Utils.randomString(32) + System.currentTimeMillis();

    /**
     * Holder idiom: the JVM initializes this class on the first use of mClient, so the Client is
     * built and then Loader.init() runs, in that textual order, once and without explicit locking.
     */
    private static class SingletonHolder {

        private static Client mClient = new Client();

        static {
            Loader.init();
        }
    }

    private static boolean m_isAhInited = false;

    public static void setHost(String host, int port) {
        // Only the host changes here; the client's current protocol type is read back and passed
        // in again so it stays as it was.
        SingletonHolder.mClient.setHost(host, SingletonHolder.mClient.getProtoType());
        SingletonHolder.mClient.setPort(port);

    }

    /**
     * Sets the server host and port; lbHostName is not used.
     *
     * @param host       server host
     * @param lbHostName ignored
     * @param port       server port
     */
    public static void setHostEx(String host, String lbHostName, int port) {
        SingletonHolder.mClient.setHost(host, SingletonHolder.mClient.getProtoType());
        SingletonHolder.mClient.setPort(port);
    }

    public static BaseResponse request(BaseRequest reqBase, int type) throws Exception {
        if (SingletonHolder.mClient.getHost() == null) {
            Logger.e(TAG, "please call OpenSDK_Api.setHost()!!!!first");
            Logger.e(TAG, "Suggestion!!!, please call OpenSDK_Api.setHost() when app starts");
            throw new Exception("please call OpenSDK_Api.setHost() first");
        }
        return SingletonHolder.mClient.request(reqBase, type);
    }

    public static BaseResponse request(BaseRequest reqBase, int type, ProxyServerParameter serverParameter) throws Exception {
        if (serverParameter == null) {
            Logger.e(TAG, "request serverParameter is null!");
            return request(reqBase, type);
        }
        // Returns null instead of throwing, so callers of this overload must check the result.
        if (serverParameter.getHost() == null) {
            Logger.e(TAG, "request serverParameter host is null!");
            return null;
        }
        Logger.e(TAG, "request serverParameter：" + serverParameter.toString());
        // A fresh Client for this call only, so the shared client's host, port and protocol are
        // left untouched.
        Client client = new Client();
        // Host and port are joined, e.g. host "example.org" and port 8080 give "example.org:8080";
        // the port is also set on its own on the next line.
        client.setMediaHost(serverParameter.getHost() + ":" + serverParameter.getPort());
        client.setPort(serverParameter.getPort());
        // Any case of "http" maps to 0 and every other value to 1; the protocol must be non-null
        // here.
        client.setProtoType(serverParameter.getProtocol().equalsIgnoreCase("http") ? 0 : 1);
        // This writes onto the caller's own request object, so the keep-alive setting stays on
        // reqBase after the call.
        reqBase.setKeepAlive(serverParameter.getKeepAlive());
        return client.requestEx(reqBase, type);
    }

}
