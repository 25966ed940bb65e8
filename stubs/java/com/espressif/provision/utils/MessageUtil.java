/*
 * Stand-in for the Espressif provisioning library: the provisioning messages. The encoding is this
 * stand-in's own, a JSON object a message, {"msg": name, ...}, passed through the session's Security;
 * the device stand-in reads and answers the same. Only the messages LBMHomeKitMod and Session use.
 */
package com.espressif.provision.utils;

import com.espressif.provision.security.Security;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import espressif.Constants;
import espressif.WifiConstants;

public class MessageUtil {
    public static byte[] createSessionRequest() {
        return message("session", "sec_ver", 0);
    }

    public static boolean processSessionResponse(byte[] response) {
        return status(response, null) == Constants.Status.Success;
    }

    public static byte[] createSetWifiConfigRequest(String ssid, String passphrase, Security security) {
        return security.encrypt(message("set_config", "ssid", ssid, "passphrase", passphrase));
    }

    public static Constants.Status processSetWifiConfigResponse(byte[] response, Security security) {
        return status(response, security);
    }

    public static byte[] createApplyConfigRequest(Security security) {
        return security.encrypt(message("apply_config"));
    }

    public static Constants.Status processApplyConfigResponse(byte[] response, Security security) {
        return status(response, security);
    }

    public static byte[] createGetWifiConfigStatusRequest(Security security) {
        return security.encrypt(message("get_status"));
    }

    /** {WifiStationState, WifiConnectFailedReason (null unless the device names one)} */
    public static Object[] processGetWifiConfigStatusResponse(byte[] response, Security security) {
        JSONObject o = parse(response, security);
        WifiConstants.WifiStationState state = WifiConstants.WifiStationState.UNRECOGNIZED;
        WifiConstants.WifiConnectFailedReason reason = null;
        try {
            state = WifiConstants.WifiStationState.valueOf(o.optString("sta_state"));
        } catch (IllegalArgumentException ignored) {
        }
        if (o.has("fail_reason")) {
            try {
                reason = WifiConstants.WifiConnectFailedReason.valueOf(o.optString("fail_reason"));
            } catch (IllegalArgumentException e) {
                reason = WifiConstants.WifiConnectFailedReason.UNRECOGNIZED;
            }
        }
        return new Object[]{state, reason};
    }

    /** {"msg": name, key: value, ...} as UTF-8 bytes */
    private static byte[] message(String name, Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject().put("msg", name);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject parse(byte[] response, Security security) {
        try {
            byte[] plain = security == null ? response : security.decrypt(response);
            return new JSONObject(new String(plain, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Constants.Status status(byte[] response, Security security) {
        try {
            return Constants.Status.valueOf(parse(response, security).optString("status"));
        } catch (IllegalArgumentException e) {
            return Constants.Status.UNRECOGNIZED;
        }
    }
}
