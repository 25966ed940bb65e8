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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.JsonCloudServer;

public class IoTCloudServer extends JsonCloudServer {
    /** Each request: {"path", "params", "request"}. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final JSONArray routes;

    public IoTCloudServer(String routesJsonOrFile) throws Exception {
        routes = json(routesJsonOrFile).getJSONArray("routes");
        System.out.println("cloud on " + start(IoTAPIClient.API_URL_PROPERTY));
    }

    @Override
    protected String failure(Exception e) {
        return new JSONObject(Collections.singletonMap("code", 500)).toString();
    }

    @Override
    protected JSONObject answer(String path, JSONObject body) throws Exception {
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
}
