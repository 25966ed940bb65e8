/*
 * Stand-in for Google's reverse geocoding service (maps/api/geocode/json), which this machine can't reach:
 * a plain HTTP server on 127.0.0.1 that holds the places it is given ([{"latitude":..,"longitude":..,
 * "address":".."}]) and answers a latlng with the address of the nearest place within 0.05 degrees, or
 * ZERO_RESULTS. Starting it points the app at it through the setting google.geocode.server.
 */
package standin.google;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GeocodeServer {
    final HttpServer server;
    final JSONArray places;

    /** As the start's "server" line makes it: the places as a JSON array. */
    public GeocodeServer(String places) throws Exception {
        this.places = new JSONArray(places);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/maps/api/geocode/json", this::handle);
        server.start();
        System.setProperty("google.geocode.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    void answer(HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getQuery();
        System.out.println("geocode <- " + query);
        String[] latlng = query.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
        double lat = Double.parseDouble(latlng[0]), lng = Double.parseDouble(latlng[1]);
        JSONObject out = new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray());
        double best = 0.05;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double d = Math.hypot(p.getDouble("latitude") - lat, p.getDouble("longitude") - lng);
            if (d <= best) {
                best = d;
                out.put("status", "OK").put("results", new JSONArray().put(new JSONObject().put("formatted_address", p.getString("address"))));
            }
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
