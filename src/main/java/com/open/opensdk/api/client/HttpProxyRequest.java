/*
 * Sends one HTTP or HTTPS call per request invocation and hands back its status, message and UTF-8
 * body text as an HttpProxyResponse, or null when any step throws. HTTPS connections get a TLS
 * context built on PlatformX509TrustManager and a CertificateHostnameVerifier check. The
 * connection most recently opened is kept in a field so that close can disconnect it.
 * createConnection only checks the host and opens nothing, so a request can follow it at any time.
 */
package com.open.opensdk.api.client;

import com.open.opensdk.api.utils.BaseLogger;
import com.open.opensdk.api.utils.ssl.CertificateHostnameVerifier;
import com.open.opensdk.api.utils.ssl.PlatformX509TrustManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A request over the stream entry's long link (Client.requestOnceEx): an HTTP(S) call to the URL
 * given, with the headers of the block the request built ("Key:Value" lines split by CRLF).
 */
public class HttpProxyRequest {

    /**
     * Shared by every instance, so setUrlPrefix changes it for all of them; request only writes it
     * into its debug line.
     */
    private static String sUrlPrefix = "/openapi/";

    private final String host;
    private final int port;
    private final int protoType;
    private final String accessSource;
    /**
     * Holds only the most recent request's connection; close disconnects that one.
     */
    private HttpURLConnection connection;

    /**
     * @param host         "host:port" or a bare host
     * @param protoType    0 http, 1 https
     * @param accessSource "lc" or "paas"
     */
    public HttpProxyRequest(String host, int port, int protoType, String accessSource) {
        this.host = host;
        this.port = port;
        this.protoType = protoType;
        this.accessSource = accessSource;
    }

    /** The URI prefix of the open-API calls that go over the long link. */
    public static void setUrlPrefix(String prefix) {
        sUrlPrefix = prefix;
    }

    /** True when there is a host to connect to; the connection itself opens with the request. */
    public boolean createConnection() {
        return host != null && !host.isEmpty();
    }

    public HttpProxyResponse request(String url, String method, String contentType, String headers, String body,
                                     boolean isGzip, int timeout, int keepAlive, int index, int priority) {
        BaseLogger.d("HttpProxyRequest(" + accessSource + ", prefix " + sUrlPrefix + ") " + method + " " + url);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered. If getInstance answers
                // null, SSLContext falls back to the default trust managers.
                context.init(null, PlatformX509TrustManager.getInstance(), null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier(CertificateHostnameVerifier.getInstance());
            }
            // The timeout is in milliseconds and applies to the connect and to each read. Zero or
            // a negative value keeps the connection's defaults.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", contentType);
            // Only 1 asks for keep-alive; any other value sends "close".
            connection.setRequestProperty("Connection", keepAlive == 1 ? "keep-alive" : "close");
            if (isGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (headers != null) {
                // A name must come before the first colon, so lines without one, or starting with
                // one, are skipped. The value keeps any later colons, so "X-Time: 12:30" sets
                // X-Time to "12:30". A header given here replaces the Content-Type or Connection
                // set above.
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            // A body is written only for a non-GET method with non-empty text.
            if (body != null && !body.isEmpty() && !method.equals("GET")) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // This call sends the request and waits for the status line.
            int code = connection.getResponseCode();
            // A status of 400 or more is read from the error stream. That stream can be null, and
            // then the body is an empty string.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            // Decompression follows the server's Content-Encoding, whether or not isGzip asked for
            // it.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpProxyResponse(code, connection.getResponseMessage(), text.toString("UTF-8"));
        } catch (Exception e) {
            BaseLogger.e("HttpProxyRequest " + url + " failed: " + e);
            // Any failure, a refused certificate included, ends here, so callers must handle a
            // null response.
            return null;
        }
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
            // Clearing the field makes a second close do nothing.
            connection = null;
        }
    }
}
