/*
 * Stand-in for the app stores' developer APIs (the HUAWEI, OPPO, vivo and Xiaomi stores), hosts that
 * the project does not rebuild: a plain HTTP server on 127.0.0.1 that holds one app (its package,
 * the name under which the store lists it, a version, and whether that version is released) and
 * answers the requests of the store helpers. The app reaches it through the setting
 * mslict.storeApi=http://127.0.0.1:<port> (AppStart's "server" line sets it). Run alone:
 *   java -cp target/test-classes com.calvoria.mslict.appstore.StoreStandIn <port> <version> released|review <name>
 */
package com.calvoria.mslict.appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StoreStandIn {
    final HttpServer server;
    final String pkg;
    final String name;
    public volatile String version;
    public volatile boolean released;
    // one store: its token and app id stay the same for every instance in this process
    static final String token = UUID.randomUUID().toString();
    static final String appId = "10" + Math.abs(UUID.randomUUID().hashCode() % 100000);

    public StoreStandIn(int port, String pkg, String name, String version, boolean released) throws IOException {
        this.pkg = pkg;
        this.name = name;
        this.version = version;
        this.released = released;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** For AppStart's line "server com.calvoria.mslict.appstore.StoreStandIn <version> released|review". */
    public StoreStandIn(String arg) throws IOException {
        this(0, "com.calvoria.mslict", "LifeSmart", arg.split("\\s+")[0], arg.endsWith("released"));
        System.setProperty("mslict.storeApi", url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("store <- " + ex.getRequestMethod() + " " + ex.getRequestURI());
        boolean bearer = ("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"));
        JSONObject out = new JSONObject();
        int status = 200;
        try {
            switch (path) {
                case "/api/oauth2/v1/token": { // HUAWEI
                    JSONObject req = new JSONObject(body);
                    // Only the grant type and a non-empty client id are checked here, and the
                    // client secret is not read at all; the store's token service checks the
                    // client's credentials.
                    if (!"client_credentials".equals(req.optString("grant_type")) || req.optString("client_id").isEmpty()) {
                        status = 400;
                        break;
                    }
                    // The same process-wide token is handed out each time, and no request checks
                    // it against expires_in, so it never lapses here.
                    out.put("access_token", token).put("expires_in", 172800);
                    break;
                }
                case "/api/publish/v2/appid-list":
                    out.put("ret", ret(bearer));
                    if (bearer && pkg.equals(q.get("packageName"))) {
                        out.put("appids", new JSONArray().put(new JSONObject().put("key", name).put("value", appId)));
                    }
                    break;
                case "/api/publish/v2/app-info":
                    out.put("ret", ret(bearer && appId.equals(q.get("appId"))));
                    if (bearer && appId.equals(q.get("appId"))) {
                        out.put("appInfo", new JSONObject().put("versionNumber", version).put("releaseState", released ? 0 : 2));
                    }
                    break;
                case "/developer/v1/token": // OPPO
                    // Any client id and secret receive the token here, since only their presence
                    // is checked; the store checks them.
                    boolean client = q.containsKey("client_id") && q.containsKey("client_secret");
                    out.put("errno", client ? 0 : 1);
                    if (client) out.put("data", new JSONObject().put("access_token", token));
                    break;
                case "/resource/v1/app/info": {
                    // The api_sign parameter only has to be present here and is not verified
                    // against the request, as a signed store API does.
                    boolean ok = token.equals(q.get("access_token")) && pkg.equals(q.get("pkg_name")) && q.containsKey("api_sign");
                    out.put("errno", ok ? 0 : 1);
                    if (ok) {
                        out.put("data", new JSONObject().put("pkg_name", pkg).put("version_name", version)
                                .put("state", released ? "1" : "2").put("is_freeze", "0").put("audit_status", released ? "111" : "1"));
                    }
                    break;
                }
                case "/router/rest": { // vivo
                    // As with the OPPO request, the sign parameter only has to be present here and
                    // is not verified.
                    boolean ok = "app.query.details".equals(q.get("method")) && pkg.equals(q.get("packageName")) && q.containsKey("sign");
                    out.put("code", ok ? 0 : 1);
                    if (ok) {
                        out.put("data", new JSONObject().put("packageName", pkg).put("versionName", version)
                                .put("status", released ? 3 : 2).put("saleStatus", released ? 1 : 0));
                    }
                    break;
                }
                case "/devupload/dev/query": { // Xiaomi
                    JSONObject req = new JSONObject(new JSONObject(body).getString("RequestData"));
                    boolean ok = released && pkg.equals(req.optString("packageName"));
                    out.put("result", ok ? 0 : 1);
                    if (ok) out.put("packageInfo", new JSONObject().put("packageName", pkg).put("versionName", version));
                    break;
                }
                default:
                    status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    static JSONObject ret(boolean ok) throws Exception {
        return new JSONObject().put("code", ok ? 0 : 401).put("msg", ok ? "success" : "unauthorized");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    public static void main(String[] args) throws Exception {
        StoreStandIn s = new StoreStandIn(Integer.parseInt(args[0]), "com.calvoria.mslict", args[3], args[1], "released".equals(args[2]));
        System.out.println("store stand-in at " + s.url() + " holds " + s.version + (s.released ? " (released)" : " (in review)"));
    }
}
