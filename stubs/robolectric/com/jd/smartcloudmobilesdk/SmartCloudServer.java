/*
 * Stand-in for the smart-home cloud that the JD smart-cloud SDK talks to (not part of the project):
 * a plain HTTP server on 127.0.0.1 that answers the SDK's requests from the accounts, devices and
 * scenes it is given, and prints each request it gets ("cloud <- POST /device/list ..."). Starting it
 * (the constructor or start()) points the SDK at it through the setting jd.smartcloud.server.
 */
package com.jd.smartcloudmobilesdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SmartCloudServer {
    static HttpServer server;
    static String base;
    /** {"user":{uid,user_nick,avatar}, "expires_in":s, "devices":[{feed_id,...,"streams":[...]}], "scenes":[...]} */
    static JSONObject data;
    /** token -> expiry in epoch seconds */
    static final Map<String, Long> tokens = new HashMap<>();
    static int issued;

    /** As the start's "server" line makes it. */
    public SmartCloudServer(String config) throws Exception {
        System.out.println(start(config));
    }

    public static synchronized String start(String config) throws Exception {
        if (server != null) server.stop(0);
        data = new JSONObject(config == null || config.isEmpty() ? "{}" : config);
        tokens.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", SmartCloudServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("jd.smartcloud.server", base);
        return base;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            System.out.println("cloud <- " + ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            String answer;
            synchronized (SmartCloudServer.class) {
                answer = answer(path, body, ex.getRequestHeaders().getFirst("accessToken"));
            }
            boolean html = answer.startsWith("<");
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static String answer(String path, String body, String token) throws Exception {
        Map<String, String> form = body.startsWith("{") ? new HashMap<>() : form(body);
        JSONObject json = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/app/validate":
                return ok(null);
            case "/oauth/token": {
                // Any non-empty code is exchanged for a fresh token here; the code itself is not
                // checked the way an OAuth server checks an authorization code.
                if (form.getOrDefault("code", "").isEmpty()) return error(2001, "no code");
                String t = "at-" + (++issued);
                long life = data.optLong("expires_in", 7200);
                tokens.put(t, now + life);
                return ok(new JSONObject().put("access_token", t).put("time", String.valueOf(now))
                        .put("expires_in", String.valueOf(life)));
            }
            default:
                // Any /h5/ path gets a one-line placeholder page here, with no access token
                // needed, instead of the device's own control page.
                if (path.startsWith("/h5/")) return "<html><body>device page " + path + "</body></html>";
        }
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || now > expiry) return error(1001, "access token expired");
        JSONArray devices = data.optJSONArray("devices");
        if (devices == null) data.put("devices", devices = new JSONArray());
        switch (path) {
            case "/device/list": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = new JSONObject(devices.getJSONObject(i).toString());
                    d.remove("streams");
                    list.put(d);
                }
                return ok(list);
            }
            case "/device/rename": {
                JSONObject d = device(devices, form.get("device_uuid"));
                if (d == null) return error(3001, "no such device");
                d.put("device_name", form.get("device_name"));
                return ok(true);
            }
            case "/device/unbind": {
                JSONObject d = device(devices, form.get("device_uuid"));
                if (d == null) return error(3001, "no such device");
                JSONArray rest = new JSONArray();
                for (int i = 0; i < devices.length(); i++) if (devices.get(i) != d) rest.put(devices.get(i));
                data.put("devices", rest);
                return ok(true);
            }
            case "/device/detail": {
                JSONObject d = device(devices, form.get("feed_id"));
                if (d == null) return error(3001, "no such device");
                JSONObject dev = new JSONObject(d.toString());
                dev.remove("streams");
                dev.put("access_key", "ak-" + d.optString("feed_id"));
                return ok(new JSONObject().put("device", dev)
                        .put("h5", new JSONObject().put("url", base + "/h5/" + d.optString("product_uuid") + "/index.html"))
                        .put("streams", d.optJSONArray("streams") == null ? new JSONArray() : d.optJSONArray("streams")));
            }
            case "/device/snapshot":
            case "/device/control": {
                JSONObject d = device(devices, json.optString("feed_id"));
                if (d == null) return error(3001, "no such device");
                JSONArray streams = d.optJSONArray("streams");
                if (streams == null) d.put("streams", streams = new JSONArray());
                JSONArray command = json.optJSONArray("command");
                for (int i = 0; command != null && i < command.length(); i++) {
                    JSONObject c = command.getJSONObject(i);
                    for (int j = 0; j < streams.length(); j++) {
                        if (streams.getJSONObject(j).optString("stream_id").equals(c.optString("stream_id"))) {
                            streams.getJSONObject(j).put("current_value", c.opt("current_value"));
                        }
                    }
                }
                return ok(new JSONObject().put("streams", streams));
            }
            case "/openapi/router": {
                String method = form.getOrDefault("method", "");
                JSONObject inner = method.endsWith(".userinfo.get") && data.has("user")
                        ? new JSONObject().put("code", 200).put("data", data.getJSONObject("user"))
                        : new JSONObject().put("code", 404);
                return new JSONObject().put(method.replace('.', '_') + "_response",
                        new JSONObject().put("result", inner.toString())).toString();
            }
            case "/ifttt/scenes":
                return ok(new JSONObject().put("scripts", data.optJSONArray("scenes") == null ? new JSONArray() : data.optJSONArray("scenes")));
            case "/ifttt/execute":
            case "/ifttt/logic/enable":
            // These three scene calls run, enable or disable nothing in this stub: the posted
            // "json" object is only echoed back as the result.
            case "/ifttt/logic/disable": {
                JSONObject p = json.optJSONObject("json");
                return p == null ? error(4001, "no scene") : ok(p);
            }
            default:
                return error(404, "no such api " + path);
        }
    }

    static JSONObject device(JSONArray devices, String id) throws Exception {
        for (int i = 0; id != null && i < devices.length(); i++) {
            JSONObject d = devices.getJSONObject(i);
            if (id.equals(d.optString("feed_id")) || id.equals(d.optString("device_id"))) return d;
        }
        return null;
    }

    static String ok(Object result) throws Exception {
        JSONObject o = new JSONObject().put("status", "0");
        if (result != null) o.put("result", result);
        return o.toString();
    }

    static String error(int code, String info) throws Exception {
        return new JSONObject().put("status", "1")
                .put("error", new JSONObject().put("errorCode", code).put("errorInfo", info)).toString();
    }

    static Map<String, String> form(String body) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toString("UTF-8");
    }
}
