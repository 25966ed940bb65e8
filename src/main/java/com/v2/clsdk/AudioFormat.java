/*
 * Holds integer codes for two audio codecs; it is never instantiated.
 */
package com.v2.clsdk;

public class AudioFormat {
    public static final int G726 = 1;
    public static final int G711 = 2;

    private AudioFormat() {

    }

}
