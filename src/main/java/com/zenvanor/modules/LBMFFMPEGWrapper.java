/*
 * Merges two sets of numbered input files into one MP4 through the JNIStub native remux call,
 * running it on a new thread and reporting the result code to the Lua caller by id. Each map is
 * flattened into an array ordered by its keys, and the two arrays must end up the same length. A
 * result of 0 means success; -1 covers both a length mismatch and a non-empty message from the
 * native call.
 */
package com.zenvanor.modules;

import android.util.Log;

import com.calvoria.mslict.JNIStub;
import com.zenvanor.bridge.ZenvaNor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This module provides the API for the FFMPEG wrapper. Time-consuming actions run asynchronously.
 */
public class LBMFFMPEGWrapper {

    private static String TAG = "LBMFFMPEGWrapper";

    private static LBMFFMPEGWrapper s_instance;

    public static LBMFFMPEGWrapper getInstance() {
        if (s_instance == null) {
            s_instance = new LBMFFMPEGWrapper();
        }
        return s_instance;
    }

    /**
     * Returns at once. The reply comes from the worker thread and always goes through
     * ReturnCallerSuccess, carrying {0} or {-1}.
     */
    public void remuxWithFiles(final int id, final HashMap vFiles, final HashMap ivFiles, final String mp4OutFile, final String h264TmpFile, final String sps_pps_file) {

        Log.d(TAG, String.format("vFiles=%s, ivFiles=%s," +
                "mp4OutFile=%s, h264TmpFile=%s", vFiles.toString(), ivFiles.toString(), mp4OutFile, h264TmpFile));

        new Thread(() -> {
            Object[] ret = sync_remuxWithFiles(vFiles, ivFiles, mp4OutFile, h264TmpFile, sps_pps_file);
            ZenvaNor.ReturnCallerSuccess(id, ret);
        }).start();
    }

    private Object[] sync_remuxWithFiles(final HashMap vFiles, final HashMap ivFiles, final String mp4OutFile, final String h264TmpFile, final String sps_pps_file) {

        String[] arrVFiles = _convToArrayInKeyOrder(vFiles);
        String[] arrIVFiles = _convToArrayInKeyOrder(ivFiles);

        if (arrVFiles.length != arrIVFiles.length) {
            return new Object[] {-1};
        }

        String rc = JNIStub.remuxLSVFilesToMp4(arrVFiles, arrIVFiles, mp4OutFile, h264TmpFile, sps_pps_file);
        if (null != rc && !rc.isEmpty()) {
            return new Object[] {-1};
        }
        return new Object[] {0};
    }

    /*
     * Returns the string values of the map, ordered by key
     */
    private String[] _convToArrayInKeyOrder(final HashMap m) {

        // Keys are sorted by natural order, so they must be mutually comparable; mixed key types
        // throw ClassCastException. Integer keys 1, 2, 10 keep that order, while the string keys
        // "1", "2", "10" sort to "1", "10", "2". Values that are not strings are skipped, which
        // shortens the array.
        Object[] keys = m.keySet().toArray();
        Arrays.sort(keys);

        List<String> files = new ArrayList<>(keys.length);
        for (Object key: keys) {
            if (m.get(key) instanceof String) {
                files.add((String) m.get(key));
            }
        }

        String[] arr = new String[files.size()];
        return files.toArray(arr);

    }

}
