/*
 * Stand-in for the IoT cloud that the cloud SDK's API client calls: a plain HTTP server on
 * 127.0.0.1 (a free port) that points the client at itself through the system property
 * "iot.api.url". It answers each POST from a list of routes, given as JSON text or a file:
 * {"routes": [{"path": "/thing/service/invoke", "params": {"identifier": "RemoteOpen"},
 * "code": 200, "data": {...}, "message": "..."}]}. The first route whose path matches and whose
 * "params" all equal the request's answers {"code", "data", "message"} (code 200 unless given);
 * no route answers code 404. Each request is printed as "cloud <- PATH PARAMS" and kept.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IoTCloudServer implements AutoCloseable {
    /** Each request: {"path", "params", "request"}. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final JSONArray routes;
    private final HttpServer server;

    public IoTCloudServer(String routesJsonOrFile) throws Exception {
        String text = routesJsonOrFile.trim().startsWith("{") ? routesJsonOrFile
                : new String(Files.readAllBytes(Paths.get(routesJsonOrFile)), StandardCharsets.UTF_8);
        routes = new JSONObject(text).getJSONArray("routes");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] out;
            try (InputStream in = exchange.getRequestBody()) {
                out = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                out = new JSONObject(Collections.singletonMap("code", 500)).toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(IoTAPIClient.API_URL_PROPERTY, url);
        System.out.println("cloud on " + url);
    }

    JSONObject answer(String path, JSONObject body) throws Exception {
        JSONObject params = body.optJSONObject("params");
        if (params == null) params = new JSONObject();
        requests.add(new JSONObject().put("path", path).put("params", params).put("request", body.optJSONObject("request")));
        System.out.println("cloud <- " + path + " " + params);
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            if (!path.equals(route.optString("path")) || !matches(route.optJSONObject("params"), params)) continue;
            JSONObject a = new JSONObject().put("code", route.optInt("code", 200));
            if (route.has("data")) a.put("data", route.get("data"));
            if (route.has("message")) a.put("message", route.get("message"));
            return a;
        }
        return new JSONObject().put("code", 404).put("message", "no such API: " + path);
    }

    private static boolean matches(JSONObject want, JSONObject params) {
        if (want == null) return true;
        for (Iterator<String> it = want.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = params.opt(k);
            if (v == null || !String.valueOf(want.opt(k)).equals(String.valueOf(v))) return false;
        }
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
