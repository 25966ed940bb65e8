package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The bodies of the commands to the camera (see BleMessage for the layout).
 */
public class BleCommand {
    /** item: Wi-Fi name */
    public static final int SSID = 0x06;
    /** item: Wi-Fi password */
    public static final int PWD = 0x07;

    /** The device information request. */
    public static byte[] deviceInfoRequest() {
        return new byte[]{0x00, 0x10};
    }

    /** The Wi-Fi set-up command, one char a byte (BleCipher.encryptToBase64 sends it that way). */
    public static String wifiConfig(String ssid, String pwd) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x11);
        item(out, SSID, ssid.getBytes(StandardCharsets.UTF_8));
        item(out, PWD, pwd.getBytes(StandardCharsets.UTF_8));
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static void item(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
