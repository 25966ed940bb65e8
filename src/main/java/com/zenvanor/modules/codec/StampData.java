/*
 * Immutable-by-convention holder pairing a byte array with a timestamp, exposed through two
 * getters.
 */
package com.zenvanor.modules.codec;

public class StampData {
    byte[] data;
    long timeus;
    public StampData(byte[] data, long timeus) {
        this.data = data;
        this.timeus = timeus;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimeus() {
        return timeus;
    }
}
