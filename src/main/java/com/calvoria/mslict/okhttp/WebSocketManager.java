/*
 * Wraps one OkHttp WebSocket for an account session: connect builds the request and registers a
 * listener that turns the socket's events into WebSocketCallback calls, sendAuth writes the auth
 * frame, and disconnect closes with the normal code 1000. Text frames are checked for the auth
 * reply before being passed on, while binary frames, closes and failures go straight to the
 * callback. The webSocket field is shared by these three methods, so sendAuth needs connect to
 * have run first.
 */
package com.calvoria.mslict.okhttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One account WebSocket over OkHttp. After the connection opens, the caller sends its credentials
 * with sendAuth, {"type":"auth","uid","token","lsUtk"}; the server's {"type":"auth","code":0}
 * is the auth success, any other code an auth failure with its "msg". Every other message is
 * handed on as it is; the callbacks run on OkHttp's WebSocket thread.
 */
public class WebSocketManager {
    /**
     * Shared by every instance, so all sockets reuse one client; the 30-second ping keeps idle
     * sockets alive and lets OkHttp fail a socket whose peer stops answering.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();

    private final WebSocketCallback callback;
    /**
     * Holds the socket returned by connect even before it opens, and is set again on open; it
     * stays unset if connect rejected the URL.
     */
    private WebSocket webSocket;

    public interface WebSocketCallback {
        void onConnected();
        void onAuthSuccess();
        void onAuthFailed(String msg);
        void onMessage(String text);
        void onMessage(ByteString bytes);
        void onDisconnected(int code, String reason);
        void onError(String error);
    }

    public WebSocketManager(WebSocketCallback callback) {
        this.callback = callback;
    }

    /**
     * A URL OkHttp cannot parse is reported through onError instead of being thrown, and no socket
     * is created.
     */
    public void connect(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            callback.onError(e.getMessage());
            return;
        }
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                webSocket = ws;
                callback.onConnected();
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                try {
                    JSONObject msg = new JSONObject(text);
                    // Only a JSON object whose type is auth is consumed here; a missing code
                    // counts as -1, so {"type":"auth"} alone is a failure with an empty msg.
                    if ("auth".equals(msg.optString("type"))) {
                        if (msg.optInt("code", -1) == 0) {
                            callback.onAuthSuccess();
                        } else {
                            callback.onAuthFailed(msg.optString("msg"));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // not JSON: an ordinary message
                }
                // Reached for text that is not JSON and for JSON of any other type; for example
                // {"type":"push"} goes to onMessage unchanged.
                callback.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                callback.onMessage(bytes);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the server's close with the same code so the close handshake completes
                // and onClosed follows.
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                callback.onDisconnected(code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                // String.valueOf turns a null message into the text "null", so onError always gets
                // a string.
                callback.onError(String.valueOf(t.getMessage()));
            }
        });
    }

    public void sendAuth(String uid, String token, String lsUtk) {
        try {
            JSONObject auth = new JSONObject();
            auth.put("type", "auth");
            auth.put("uid", uid);
            auth.put("token", token);
            auth.put("lsUtk", lsUtk);
            webSocket.send(auth.toString());
        } catch (JSONException e) {
            callback.onError(e.getMessage());
        }
    }

    public void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, "closed by the app");
        }
    }
}
