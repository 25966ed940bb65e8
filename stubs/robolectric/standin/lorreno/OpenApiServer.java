/*
 * Stand-in for the LeCheng open platform and its stream servers on 127.0.0.1: an HTTP server
 * answering POST /openapi/<method> from a JSON list of routes, each
 * {"method":M,"match":{param:value,...},"code":C,"data":{...}}; the first route whose method is M and
 * whose match values all equal the request's params answers {"result":{"code":C,"msg":"","data":D}}
 * (code "0" is success). A request no route answers gets 404. Each request is printed as
 * "open api <- <method> <params>". Started by the start's
 * "server standin.lorreno.OpenApiServer <port> <routes file>" line, or by a test; initialize is then
 * given http://127.0.0.1:<port> as the platform's host.
 */
package standin.lorreno;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OpenApiServer {
    /** Each request: "method params". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final JSONArray routes;

    /** The start's "server" line: "<port> <routes file>". */
    public OpenApiServer(String arg) throws Exception {
        this(Integer.parseInt(arg.trim().split("\\s+")[0]),
                new JSONArray(new String(Files.readAllBytes(Paths.get(arg.trim().split("\\s+")[1])), StandardCharsets.UTF_8)));
    }

    public OpenApiServer(int port, JSONArray routes) throws Exception {
        this.routes = routes;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/openapi/", exchange -> {
            String method = exchange.getRequestURI().getPath().substring("/openapi/".length());
            JSONObject params;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
                params = new JSONObject(body.toString("UTF-8")).optJSONObject("params");
            } catch (Exception e) {
                params = null;
            }
            if (params == null) params = new JSONObject();
            String line = method + " " + params;
            requests.add(line);
            System.out.println("open api <- " + line);
            JSONObject route = find(method, params);
            byte[] answer = new byte[0];
            int status = 404;
            if (route != null) {
                try {
                    JSONObject result = new JSONObject().put("code", route.optString("code", "0")).put("msg", "")
                            .put("data", route.optJSONObject("data") == null ? new JSONObject() : route.getJSONObject("data"));
                    answer = new JSONObject().put("result", result).toString().getBytes(StandardCharsets.UTF_8);
                    status = 200;
                } catch (Exception ignored) {
                }
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private JSONObject find(String method, JSONObject params) {
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.optJSONObject(i);
            if (route == null || !method.equals(route.optString("method"))) continue;
            JSONObject match = route.optJSONObject("match");
            boolean ok = true;
            if (match != null) {
                for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!match.optString(key).equals(params.optString(key))) ok = false;
                }
            }
            if (ok) return route;
        }
        return null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
