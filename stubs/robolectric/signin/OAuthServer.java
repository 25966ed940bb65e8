/*
 * Stand-in for the car maker's sign-in service (an OAuth 2 server with PKCE): a plain HTTP server on
 * 127.0.0.1 at the port it is given (0: a free one). A GET is the person signing in at the authorization URL: it
 * keeps the URL's code_challenge under a new code ("code1", "code2", ...) and redirects to the
 * redirect_uri with that code and the state. A POST is the token request: for a code it issued whose
 * challenge is the SHA-256 (base64url) of the code_verifier it answers a token, else the OAuth error
 * "invalid_grant". Each request is printed as "auth <- ..." or "token <- ...".
 */
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthServer implements AutoCloseable {
    private final Map<String, String> challenges = new ConcurrentHashMap<>();
    private final HttpServer server;

    public OAuthServer(String port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(port.trim())), 0);
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestMethod().equals("GET")) signIn(exchange);
                else token(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("sign-in service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private void signIn(HttpExchange exchange) throws Exception {
        Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
        String code = "code" + (challenges.size() + 1);
        challenges.put(code, q.get("code_challenge") + " " + q.get("code_challenge_method"));
        System.out.println("auth <- client_id=" + q.get("client_id") + " scope=" + q.get("scope") + " code_challenge_method="
                + q.get("code_challenge_method") + " redirect_uri=" + q.get("redirect_uri") + ": code " + code);
        exchange.getResponseHeaders().set("Location", q.get("redirect_uri") + "?code=" + code + "&state="
                + URLEncoder.encode(String.valueOf(q.get("state")), "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
    }

    private void token(HttpExchange exchange) throws Exception {
        Map<String, String> f;
        try (InputStream in = exchange.getRequestBody()) {
            f = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String code = f.get("code"), verifier = f.get("code_verifier");
        String challenge = challenges.remove(String.valueOf(code));
        String refused = null;
        if (!"authorization_code".equals(f.get("grant_type"))) refused = "unsupported grant_type";
        else if (challenge == null) refused = "unknown or used code";
        else if (verifier == null || !challenge.equals(s256(verifier) + " S256")) refused = "code_verifier does not match the code_challenge";
        JSONObject answer;
        if (refused == null) {
            System.out.println("token <- code=" + code + " client_id=" + f.get("client_id") + ": the verifier matches the challenge");
            answer = new JSONObject().put("access_token", "at-" + code).put("refresh_token", "rt-" + code)
                    .put("token_type", "Bearer").put("expires_in", 28800);
        } else {
            System.out.println("token <- code=" + code + ": refused, " + refused);
            answer = new JSONObject().put("error", "invalid_grant").put("error_description", refused);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(refused == null ? 200 : 400, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    static String s256(String verifier) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
    }

    static Map<String, String> form(String s) throws Exception {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
