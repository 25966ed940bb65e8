package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;

/**
 * Joins the Bluetooth frames that BleFrameWriter writes back into one message.
 */
public class BleFrameReader {
    private static final BleFrameReader sInstance = new BleFrameReader();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public static BleFrameReader getInstance() {
        return sInstance;
    }

    /** Takes one frame; gives the whole message after its last frame, else null. */
    public synchronized byte[] read(byte[] frame) {
        if (frame == null || frame.length < 2) {
            return null;
        }
        int flag = frame[0];
        int len = Math.min(frame[1] & 0xff, frame.length - 2);
        if ((flag & 1) != 0) {
            buffer.reset();
        }
        buffer.write(frame, 2, len);
        if ((flag & 4) == 0) {
            return null;
        }
        byte[] msg = buffer.toByteArray();
        buffer.reset();
        return msg;
    }
}
