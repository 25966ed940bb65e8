/*
 * Posts JSON to a URL and returns the reply parsed with Gson, turning every failure into
 * BusinessException. executeIot is the public entry: it swaps a null map for an empty one, logs
 * the url and response, and calls the map overload of doPost. That overload serializes with Gson
 * and calls OpenHttpClient.post with an application/json content type. Both doPost overloads map
 * errors the same way: network-level IOExceptions get NET_ERROR_CODE and a message for the user,
 * other failures keep the default code.
 */
package com.lorreno.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorreno.common.log.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

public class OpenHttpSend {

    private static final String TAG = OpenHttpSend.class.getSimpleName();
    /**
     * Code for connectivity failures, so callers can tell them apart from the default code 1.
     */
    public final static int NET_ERROR_CODE = -1;

    public static JsonObject executeIot(Map<String, Object> object,
                                        String url, int timeout) throws BusinessException {
        // Makes Gson emit {} instead of the text null as the request body.
        if (object == null) {
            object = new HashMap<String, Object>();
        }

        Logger.i(TAG, "request url::" + url);

        JsonObject result = doPost(url, object,timeout);

        Logger.i(TAG, "response url::" + url + "\nresponse result：" + result.toString());


        if (result == null) {
            throw new BusinessException("openApi response is null");
        }

        return result;

    }


    private static JsonObject doPost(String url,
                                     Map<String, Object> object,int timeout) throws BusinessException {
        Gson gson = new Gson();

        String content = gson.toJson(object);

        String resp;
        JsonObject jobject = new JsonObject();
        try {
            // the body may carry a Wi-Fi password, so only the url is logged
            Logger.i(TAG, "reqest: " + url);
            resp = OpenHttpClient.post(url, content, "application/json", "OpenApi",timeout);
            // An empty or null reply yields an empty JsonObject rather than null. A reply that is
            // not a JSON object makes getAsJsonObject throw, which the Throwable branch wraps.
            if (!TextUtils.isEmpty(resp)) {
                jobject = new JsonParser().parse(resp).getAsJsonObject();
            }
            return jobject;
        } catch (IOException e) {
            BusinessException ex = new BusinessException(e);
            // Only these timeout, DNS, TLS and socket failures are relabelled with code -1 and the
            // network message; other IOExceptions keep code 1 and their own message.
            if (e instanceof org.apache.http.conn.ConnectTimeoutException
                    || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException
                    || e instanceof UnknownServiceException
                    || e instanceof SSLException
                    || e instanceof SocketException) {
                ex.errorDescription = "操作失败，请检查网络";
                ex.errorCode = NET_ERROR_CODE;
            }
            throw ex;
        } catch (Throwable e) {
            // Parse and runtime failures end here with the cause's message and code 1.
            throw new BusinessException(e);
        }

    }

    /**
     * Same flow and error mapping as the map overload, but the body string is posted as given,
     * with no Gson serialization.
     */
    private static JsonObject doPost(String url,
                                     String body,int timeout) throws BusinessException {
        Gson gson = new Gson();
        String resp;
        JsonObject jobject = new JsonObject();
        try {
            // the body may carry secrets, so only the url is logged
            Logger.i(TAG, "reqest: " + url);
            resp = OpenHttpClient.post(url, body, "application/json", "OpenApi",timeout);
            if (!TextUtils.isEmpty(resp)) {
                jobject = new JsonParser().parse(resp).getAsJsonObject();
            }
            return jobject;
        } catch (IOException e) {
            BusinessException ex = new BusinessException(e);
            if (e instanceof org.apache.http.conn.ConnectTimeoutException
                    || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException
                    || e instanceof UnknownServiceException
                    || e instanceof SSLException
                    || e instanceof SocketException) {
                ex.errorDescription = "操作失败，请检查网络";
                ex.errorCode = NET_ERROR_CODE;
            }
            throw ex;
        } catch (Throwable e) {
            throw new BusinessException(e);
        }

    }



}
