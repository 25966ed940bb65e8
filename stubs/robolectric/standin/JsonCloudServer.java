/*
 * What the stand-in clouds that take JSON POSTs share (IoTCloudServer, CameraCloudServer): a plain HTTP
 * server on 127.0.0.1 (a free port) that answers each request body with the subclass's answer, and the
 * setting that points the SDK at it. Not part of the project: the test stand-ins' own plumbing.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class JsonCloudServer implements AutoCloseable {
    private HttpServer server;

    /** The JSON text given, or the content of the file it names. */
    protected static JSONObject json(String jsonOrFile) throws Exception {
        return new JSONObject(jsonOrFile.trim().startsWith("{") ? jsonOrFile
                : new String(Files.readAllBytes(Paths.get(jsonOrFile)), StandardCharsets.UTF_8));
    }

    /** Starts the server and points the setting at it; returns its address. */
    protected String start(String setting) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] out;
            try (InputStream in = exchange.getRequestBody()) {
                out = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                out = failure(e).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(setting, url);
        return url;
    }

    /** The answer to a POST of body to path. */
    protected abstract JSONObject answer(String path, JSONObject body) throws Exception;

    /** The body answered when a request can't be read or answered. */
    protected abstract String failure(Exception e);

    @Override
    public void close() {
        server.stop(0);
    }
}
