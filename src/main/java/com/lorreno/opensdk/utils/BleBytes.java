/*
 * Builds the public-key request of the Bluetooth set-up session and converts between hex text and
 * bytes; BleMessage.parse relies on hex to render command and item bytes as lower-case hex
 * strings.
 */
package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.interfaces.ECPublicKey;

/**
 * Hex and byte helpers of the set-up session.
 */
public class BleBytes {
    /** The public key request: command 00 00 with the key's X and Y (32 bytes each). */
    public static byte[] publicKeyRequest(ECPublicKey key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x00);
        byte[] xy = new byte[64];
        put(key.getW().getAffineX(), xy, 0);
        put(key.getW().getAffineY(), xy, 32);
        BleCommand.item(out, Integer.parseInt(BleMessage.PUBLIC_KEY, 16), xy);
        return out.toByteArray();
    }

    /**
     * BigInteger.toByteArray is big-endian two's complement, so a coordinate may come out as 33
     * bytes (a leading 0x00 sign byte) or shorter than 32. Copying only the last min(len, 32)
     * bytes to the right end of the 32-byte slot drops the sign byte or leaves leading zeros, e.g.
     * a 31-byte value lands at at+1 through at+31.
     */
    private static void put(BigInteger v, byte[] to, int at) {
        byte[] b = v.toByteArray();
        int n = Math.min(b.length, 32);
        System.arraycopy(b, b.length - n, to, at + 32 - n, n);
    }

    /** The text whose UTF-8 bytes the hex string holds. */
    public static String hexToText(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    public static byte[] utf8(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    static String hex(byte[] b, int from, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + len; i++) {
            sb.append(String.format("%02x", b[i]));
        }
        return sb.toString();
    }
}
