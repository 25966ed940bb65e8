/*
 * Stand-in for a device set up over its soft AP (its firmware is not part of the project): a plain
 * HTTP server on 127.0.0.1 with the provisioning endpoints prov-session, prov-devsn and prov-config,
 * which reads and answers the stand-in library's messages (MessageUtil), keeps the Wi-Fi settings it
 * receives and answers the station state it is set to. Starting it points the transport at it through
 * the setting esp.softap.host; started with "off", nothing listens at that address. Prints each
 * message it gets as "device <- /path body".
 */
package com.espressif.provision.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SoftAPDevice {
    static HttpServer server;
    /** {"uuid": id, "state": WifiStationState, "reason": WifiConnectFailedReason, "connecting": polls answered Connecting first} */
    static JSONObject config;
    static int polls;
    /** The Wi-Fi settings the device received, and whether it was told to apply them. */
    public static volatile String ssid, passphrase;
    public static volatile boolean applied;

    /** As the start's "server" line makes it. */
    public SoftAPDevice(String config) throws Exception {
        System.out.println(start(config));
    }

    public static synchronized String start(String cfg) throws Exception {
        if (server != null) server.stop(0);
        config = new JSONObject(cfg == null || cfg.isEmpty() || cfg.equals("off") ? "{}" : cfg);
        ssid = passphrase = null;
        applied = false;
        polls = 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", SoftAPDevice::handle);
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("esp.softap.host", host);
        if ("off".equals(cfg)) {
            server.stop(0);
            server = null;
            return "device off, nothing at " + host;
        }
        return "device at " + host;
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = read(ex.getRequestBody());
            System.out.println("device <- " + path + " " + body);
            String answer;
            synchronized (SoftAPDevice.class) {
                answer = answer(path, body);
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answer.isEmpty() ? 400 : 200, answer.isEmpty() ? -1 : out.length);
            if (!answer.isEmpty()) {
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String answer(String path, String body) throws Exception {
        if (path.equals("/prov-devsn")) return config.optString("uuid", "ESP-0000");
        JSONObject msg = new JSONObject(body);
        JSONObject r = new JSONObject().put("msg", msg.optString("msg")).put("status", "Success");
        switch (path + " " + msg.optString("msg")) {
            case "/prov-session session":
                return r.toString();
            case "/prov-config set_config":
                ssid = msg.optString("ssid");
                passphrase = msg.optString("passphrase");
                return r.toString();
            case "/prov-config apply_config":
                applied = true;
                return r.toString();
            case "/prov-config get_status":
                if (polls++ < config.optInt("connecting")) return r.put("sta_state", "Connecting").toString();
                r.put("sta_state", config.optString("state", "Connected"));
                if (config.has("reason")) r.put("fail_reason", config.optString("reason"));
                return r.toString();
            default:
                return "";
        }
    }

    static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
