package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes one Bluetooth frame: flag (1 first, 2 middle, 4 last, 5 single), length, payload.
 */
public class BleFrameWriter {
    public static void write(ByteArrayOutputStream out, DataOutputStream dos, int flag, byte[] payload) throws IOException {
        dos.writeByte(flag);
        dos.writeByte(payload.length);
        dos.write(payload);
        dos.flush();
    }
}
