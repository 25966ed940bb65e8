/*
 * Parses a settings reply. The base constructor reads the envelope, then this class parses
 * msgContent again into its own response, request and subrequest fields, whose getters replace the
 * base ones, and picks a payload by code. Request 1792 with subrequest 16 yields a wifi list.
 * 1793/152 and other 1792 replies keep responseParams as text in message, and 8193 decodes a
 * Base64 value into message. toString returns the raw JSON, or an empty string when none was
 * given.
 */
package com.v3.clsdk.model;

import android.text.TextUtils;
import android.util.Base64;

import com.v2.clsdk.common.CLLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsResponse extends XmppResponse {
    private static final String TAG = "XMPPSETTINGSRESPONSE";

    private int response = -1879048193;
    private int responseRequest = -1;

    private int responseSubrequest = -1;

    private List<CLXDeviceWifiInfo> wifiList;

    /**
     * Stays null when no branch sets it, for example an 8193 reply with an empty value.
     */
    private String message;

    private String json;

    public XmppSettingsResponse(String srcId, String json) {
        super(srcId, json);
        this.json = json;
        try {
            JSONObject jsonObject = new JSONObject(json);
            parseFromJson(jsonObject.optJSONObject("msgContent"));
        } catch (Exception e) {
            CLLog.info(TAG, e, "XmppSettingsResponse error");
        }
    }

    public int getResponse() {
        return response;
    }

    public int getResponseRequest() {
        return responseRequest;
    }

    public int getResponseSubrequest() {

        return responseSubrequest;
    }

    public List<CLXDeviceWifiInfo> getWifiList() {

        return wifiList;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(json)) {
            return "";
        }

        return json;
    }

    private void parseFromJson(JSONObject jsonObject) {

        if (jsonObject != null) {

            response = jsonObject.optInt("response", -1879048193);
            responseRequest = jsonObject.optInt("responseRequest", -1);

            responseSubrequest = jsonObject.optInt("responseSubRequest", -1);

            CLLog.d(TAG, String.format("%s, %s", response, responseRequest));

            // This combined 1792/16 check must come before the plain 1792 check, which would
            // otherwise take wifi-list replies as text.
            if (responseRequest == 1792 && responseSubrequest == 16) {

                parseWifiListFromJsonArray(jsonObject.optJSONArray("responseParams"));

            } else if (responseRequest == 1793 && responseSubrequest == 152) {

                // optString gives an empty string when responseParams is missing, and keeps an
                // object or array as its JSON text.
                message = jsonObject.optString("responseParams");

            } else if (responseRequest == 8193) {
                JSONObject responseJSONObject = jsonObject.optJSONObject("responseParams");
                parseJsonParam(responseJSONObject);
            } else if (responseRequest == 1792) {
               message = jsonObject.optString("responseParams");
            }

        }

    }

    private void parseJsonParam(JSONObject jsonObject) {
        if (jsonObject != null) {
            String value = jsonObject.optString("value");

            if(!TextUtils.isEmpty(value)){
                try {
                    // For example, value "aGk=" decodes to "hi". Malformed Base64 throws
                    // IllegalArgumentException, which is not caught here but in the constructor,
                    // leaving message null.
                    message = new String(Base64.decode(value, Base64.NO_WRAP), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    CLLog.info(TAG, e, "ResponseParams parseFromJsonn() error");
                }
            }
        }

    }

    private void parseWifiListFromJsonArray(JSONArray jsonArray) {

        if (jsonArray != null) {

            // A new list is created even for an empty array, so an empty array gives an empty list
            // while a missing one leaves wifiList null.
            wifiList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.optJSONObject(i);

                // Array entries that are not objects are skipped; missing keys become empty
                // strings or 0.
                if (jsonObject != null) {
                    String bssid = jsonObject.optString("bssid");
                    String ssid = jsonObject.optString("ssid");
                    int signal = jsonObject.optInt("signal");
                    String encryption = jsonObject.optString("encryption");
                    int bConnected = jsonObject.optInt("bConnected");
                    wifiList.add(new CLXDeviceWifiInfo(bssid, ssid, signal, encryption, bConnected));
                }
            }
        }
    }
}
