/*
 * Sends HTTP requests for script calls, each on a fresh thread, and answers the cbSn with an
 * object array. dumpLog posts a flat map as a JSON object and replies {true} whatever the outcome.
 * sendHttpRequest sends GET or POST with a JSON content type and replies {true, status code,
 * header map, body}, or {false, null, null, null} on an exception. Both reject a null or empty URL
 * synchronously with {false, message} before any thread starts, and nothing is kept between calls
 * except the singleton.
 */
package com.zenvanor.modules;

import com.zenvanor.bridge.ZenvaNor;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Thread-per-call HTTP helpers that reply through ZenvaNor.
 */
public class LBMHttpConnection {
    /**
     * Created lazily by getInstance.
     */
    static LBMHttpConnection instance;
    final static String TAG = "LBMHttpConnection";

    public static LBMHttpConnection getInstance() {

        if (instance == null){
            instance = new LBMHttpConnection();
        }
        return instance;
    }


    /**
     * Map keys and values become JSON strings through toString, so {level=3} posts {"level":"3"}.
     * A null value throws inside the try, and the request is then skipped.
     */
    public void dumpLog(final int cbSn, final String urlAddr, final Map map){
        if (urlAddr == null || urlAddr.isEmpty()){
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "dumpLog() needs a urlAddr."});
            return;
        }

        Thread thread = new Thread(() -> {

            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpPost httppost = new HttpPost(urlAddr);

                httppost.addHeader("Content-Type", "application/json");

                JSONObject jsonObject = new JSONObject();
                Iterator iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    Object key = iter.next();
                    Object v = map.get(key);
                    jsonObject.put(key.toString(), v.toString());
                }

                String jsonString = jsonObject.toString();

                StringEntity entity = new StringEntity(jsonString,"UTF-8");
                httppost.setEntity(entity);

                HttpResponse response = httpclient.execute(httppost);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // read the response; its content is not used
                    HttpEntity httpEntity = response.getEntity();
                    EntityUtils.toString(httpEntity);
                    response.getAllHeaders();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts down the client's connection manager whether or not execute succeeded,
                // releasing its connections.
                httpclient.getConnectionManager().shutdown();
            }

            // Sent after the attempt ends, whatever the status code or exception, so {true} only
            // means the attempt finished.
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true});
        });
        thread.start();
    }


    public void sendHttpRequest(final int cbSn, final String urlAddr, String method, String data){
        if (urlAddr == null || urlAddr.isEmpty()){
            ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, "sendHttpRequest() needs a urlAddr."});
            return;
        }
        // Only the exact strings "POST" and "GET" are kept; anything else, such as "get" or "PUT",
        // becomes POST.
        if (!"POST".equals(method) && !"GET".equals(method)){
            method = "POST";
        }

        final String methods = method;
        Thread thread = new Thread(() -> {

            HttpURLConnection connection = null;
            BufferedReader reader = null;
            Integer resultCode = null;
            Map<String, String> mapHeaders = new HashMap<>();
            boolean failed = false;

            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(urlAddr);
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestMethod(methods);
                // Connect timeout is 3 s and read timeout 30 s; exceeding either throws and leads
                // to the {false, null, null, null} reply.
                connection.setConnectTimeout(3 * 1000);
                connection.setReadTimeout(30 * 1000);

                connection.setUseCaches(false);
                // Output is enabled for every method except GET, matching the body rule below.
                connection.setDoOutput(!"GET".equals(methods));
                connection.setDoInput(true);

                // The body is sent, except for GET, when data is non-empty. Content-Length counts bytes, not
                // characters: "é" is 2 bytes.
                if (!"GET".equals(methods) && data != null && data.length() > 0) {
                    byte[] bytes = data.getBytes();
                    connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();
                }

                resultCode = connection.getResponseCode();
                // Only a 200 body is read; other codes still reply true with their code, headers
                // and an empty body string.
                if (resultCode == 200) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;

                    // readLine drops line breaks, so a body of "a\nb" arrives as "ab".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                }

                // HttpURLConnection lists the status line under a null key, which is stored here
                // under ""; each value is the list's toString, e.g. "[application/json]".
                Map<String, List<String>> map = connection.getHeaderFields();
                for (String key : map.keySet()) {
                    String value = map.get(key).toString();
                    String keyStr = key == null ? "" : key;
                    mapHeaders.put(keyStr, value);
                }

            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }

                // The reply is sent from finally, once per call, after the reader and connection
                // are closed.
                if (failed) {
                    ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{false, null, null, null});
                } else {
                    ZenvaNor.ReturnCallerSuccess(cbSn, new Object[]{true, resultCode, mapHeaders, result.toString()});
                }
            }
        });
        thread.start();
    }



}
