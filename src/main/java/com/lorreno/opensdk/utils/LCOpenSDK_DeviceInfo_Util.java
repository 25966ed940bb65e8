package com.lorreno.opensdk.utils;

import com.lorreno.opensdk.media.Device;
import com.open.common.crypt.Decrypter;
import com.open.common.log.Logger;

import org.json.JSONObject;

/**
 * Reads a device's description out of its play token, which the platform encrypts for the device
 * with the play-token key it hands out.
 */
public class LCOpenSDK_DeviceInfo_Util {
    private static final String TAG = "LCOpenSDK_DeviceInfo_Util";

    /** The device the token describes, or null when the token does not decrypt with the key. */
    public static Device PlayTokenToObject(String playToken, String deviceId, String key) {
        Decrypter decrypter = new Decrypter();
        decrypter.initDecrypter(1);
        try {
            byte[] out = new byte[playToken.length() + 16];
            int[] len = {out.length};
            if (decrypter.decryptIOTPlayInfo(playToken, key, deviceId, out, len) != 0 || len[0] <= 0) {
                Logger.e(TAG, "decrypt playToken failed");
                return null;
            }
            return Device.fromJson(new JSONObject(new String(out, 0, len[0], "UTF-8")));
        } catch (Exception e) {
            Logger.e(TAG, "parse playToken failed: " + e);
            return null;
        } finally {
            decrypter.destroyDecrypter();
        }
    }
}
