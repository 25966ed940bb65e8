/*
 * Stand-in for the camera platform's stream server (the playInfo's streamEntryAddr) on 127.0.0.1:
 * it answers the URL requests of the SDK's long link (POST /media/delivery/{real|visualtalk|talk}
 * /channels|devices/<device>-<channel>) with one stream URL on itself, both as the answer's resource
 * and as its only urls entry: {"resource":U,"urls":[{"resource":U,"transport":"TCP"}]} with
 * U = "http://127.0.0.1:<port>/<kind>/<id>.xav"; any other path answers 404. Each request is
 * printed as "stream server <- METHOD PATH BODY". Started by the start's
 * "server standin.open.StreamServer <port>" line, or by a test.
 */
package standin.open;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StreamServer {
    /** Each request: "METHOD PATH BODY". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static HttpServer server;

    /** The start's "server" line: serves on 127.0.0.1:port. */
    public StreamServer(String port) throws Exception {
        start(Integer.parseInt(port.trim()));
    }

    /** Serves on 127.0.0.1:port (0 picks a free one); answers the port. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) return server.getAddress().getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = exchange.getRequestMethod() + " " + path + " " + body;
            requests.add(line);
            System.out.println("stream server <- " + line);
            String[] p = path.split("/");
            int code = 404;
            String answer = "{}";
            if (p.length == 6 && p[1].equals("media") && p[2].equals("delivery")
                    && (p[4].equals("channels") || p[4].equals("devices"))) {
                code = 200;
                String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + p[3] + "/" + p[5] + ".xav";
                answer = "{\"resource\":\"" + url + "\",\"urls\":[{\"resource\":\"" + url + "\",\"transport\":\"TCP\"}]}";
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }
}
