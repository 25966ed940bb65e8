/*
 * Sends the SDK's HTTP requests on TaskExecutor threads and reports back on the main looper.
 * requestGet and requestPost resolve the address and pass it to request, which opens the
 * connection through open, writes any body and posts onStart, then onSuccess or onFailure, then
 * onFinish through deliverStart and deliver. RequestTask reuses open, resolve and the deliver
 * methods for downloads. A synchronized list holds downloads that wait for validation until
 * ValidateTask takes them.
 */
package sdk.internal.core.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.init.AppManager;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;
import com.jd.smartcloudmobilesdk.utils.Constant;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import sdk.internal.core.task.PendingDownload;
import sdk.internal.core.task.TaskExecutor;

/**
 * The SDK's HTTP transport. A path is sent to the server that Constant.SERVER_ADDRESS names, or to
 * the one the system property jd.smartcloud.server gives. An authorized request carries the app key
 * and the user's access token. Answers come on the main thread.
 */
public class HttpTransport {
    /**
     * When this system property is set and non-empty it replaces the built-in server list.
     */
    public static final String SERVER_PROPERTY = "jd.smartcloud.server";
    /**
     * Picked by the index Constant.SERVER_ADDRESS.
     */
    private static final String[] SERVERS = {"https://smartcloud.example", "https://box.smartcloud.example",
            "https://yft.smartcloud.example", "https://test.smartcloud.example"};
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by the class lock of the two synchronized methods below.
     */
    private static final List<PendingDownload> pendingDownloads = new ArrayList<>();

    /**
     * Only addresses starting with "/" get a server prefix: with server S, "/v1/x" becomes S +
     * "/v1/x"; a full address is returned unchanged.
     */
    public static String resolve(String url) {
        if (url.startsWith("/")) {
            String server = System.getProperty(SERVER_PROPERTY);
            if (TextUtils.isEmpty(server)) {
                server = SERVERS[Constant.SERVER_ADDRESS];
            }
            return server + url;
        }
        return url;
    }

    /**
     * Skips null values, URL-encodes keys and values as UTF-8 and joins them with &, in the map's
     * iteration order; {a: "x y", b: null} gives a=x+y, and a null or empty map gives "".
     */
    public static String toQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                try {
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * A random UUID without its dashes: 32 hex characters.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void savePendingDownload(PendingDownload download) {
        pendingDownloads.add(download);
    }

    /**
     * Copies and clears under the lock, so each queued download is handed out once.
     */
    public static synchronized List<PendingDownload> takePendingDownloads() {
        List<PendingDownload> list = new ArrayList<>(pendingDownloads);
        pendingDownloads.clear();
        return list;
    }

    /**
     * A null body makes request use GET; the query is joined with & when the address already has a
     * ?, else with ?, and an empty query adds nothing.
     */
    public static void requestGet(boolean authorized, String url, Map<String, String> headers, String query,
                                  ResponseCallback callback) {
        String full = resolve(url);
        if (!TextUtils.isEmpty(query)) {
            full += (full.contains("?") ? "&" : "?") + query;
        }
        request(authorized, full, headers, null, callback);
    }

    public static void requestPost(boolean authorized, String url, Map<String, String> headers, String body,
                                   ResponseCallback callback) {
        // A null body becomes "" so the request still goes out as a POST, with an empty body.
        request(authorized, resolve(url), headers, body == null ? "" : body, callback);
    }

    private static void request(final boolean authorized, final String url, final Map<String, String> headers,
                                final String body, final ResponseCallback callback) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliverStart(callback);
                try {
                    HttpURLConnection conn = open(url, authorized);
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        // A body starting with { is sent as JSON, anything else as a form.
                        conn.setRequestProperty("Content-Type", body.startsWith("{")
                                ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // Codes of 400 and up are read from the error stream so the server's text
                    // still reaches the callback.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String response = CommonUtil.getStringFromInputStream(in);
                    JLog.o(url + " -> " + code + " " + response);
                    // Only 200 counts as success; any other code, even 201 or 204, goes to
                    // onFailure as "HTTP <code> <text>".
                    deliver(callback, code == HttpURLConnection.HTTP_OK, code == HttpURLConnection.HTTP_OK
                            ? response : "HTTP " + code + " " + response);
                } catch (Exception e) {
                    // Any exception, from connecting to reading, becomes a failure carrying its
                    // toString.
                    deliver(callback, false, e.toString());
                }
            }
        });
    }

    /**
     * Sets 15 s connect and read timeouts and always the appKey header, adding accessToken only
     * when authorized; it does not connect yet, so callers can still set headers and the method.
     */
    public static HttpURLConnection open(String url, boolean authorized) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setRequestProperty("appKey", AppManager.getInstance().getAppKey());
        if (authorized) {
            conn.setRequestProperty("accessToken", AppManager.getInstance().getAccessToken());
        }
        return conn;
    }

    /**
     * Posted to the main looper, so onStart runs before the result that request posts later on the
     * same looper.
     */
    public static void deliverStart(final ResponseCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    /**
     * A null callback drops the result; otherwise onFinish follows onSuccess or onFailure in the
     * same main-thread task.
     */
    public static void deliver(final ResponseCallback callback, final boolean success, final String response) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onFailure(response);
                }
                callback.onFinish();
            }
        });
    }
}
