/*
 * Stand-in for the engine's native part (libcocos2dcpp, not part of the project) behind the
 * com.calvoria.mslict.JNIStub natives: a Robolectric shadow that prints each call as one line,
 * "engine <- ReturnCallerSuccess sn=7 [true, "x"]", and keeps it for the start (AppStart). Where a
 * native is a plain function (md5), it computes it; the recorder's remux (remuxLSVFilesToMp4) checks its
 * input files and answers as the engine does: "" when all exist, else an error text.
 */
package org.cocos2dx.cpp;

import com.calvoria.mslict.JNIStub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Records each call to the engine's natives into calls as {name, args...} and prints it as one
 * line, with strings quoted and escaped, byte arrays shown by length, arrays and lists as
 * bracketed lists, and maps with their keys turned to text and sorted. Every recorded native that
 * returns int gives 0. md5 gives the 32-digit lowercase hex MD5 of the text's UTF-8 bytes.
 * remuxLSVFilesToMp4 records its call and then checks the mp4 paths before the lsv ones: it
 * returns "no such file: PATH" for the first path that is not a regular file, or "" when none
 * fails.
 */
@Implements(value = JNIStub.class, isInAndroidSdk = false)
public class ShadowJNIStub {
    /** Each call: {name, args...}. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    static int record(String name, Object... args) {
        calls.add(concat(name, args));
        StringBuilder sb = new StringBuilder("engine <- ").append(name);
        for (Object a : args) {
            sb.append(' ').append(format(a));
        }
        System.out.println(sb);
        return 0;
    }

    private static Object[] concat(String name, Object[] args) {
        Object[] r = new Object[args.length + 1];
        r[0] = name;
        System.arraycopy(args, 0, r, 1, args.length);
        return r;
    }

    /** A readable form: strings quoted, byte[] by length, arrays and maps as lists and objects. */
    public static String format(Object o) {
        if (o == null) return "null";
        if (o instanceof String) return '"' + ((String) o).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        if (o instanceof byte[]) return "bytes[" + ((byte[]) o).length + "]";
        if (o.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(o); i++) {
                sb.append(i > 0 ? ", " : "").append(format(Array.get(o, i)));
            }
            return sb.append(']').toString();
        }
        if (o instanceof List) return format(((List<?>) o).toArray());
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : new TreeMap<>(stringKeys((Map<?, ?>) o)).entrySet()) {
                sb.append(sb.length() > 1 ? ", " : "").append(format(e.getKey())).append(": ").append(format(e.getValue()));
            }
            return sb.append('}').toString();
        }
        return String.valueOf(o);
    }

    private static Map<String, Object> stringKeys(Map<?, ?> m) {
        Map<String, Object> r = new TreeMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) r.put(String.valueOf(e.getKey()), e.getValue());
        return r;
    }

    @Implementation
    public static int CallLuaCBEntry(String key, Object[] params) { return record("CallLuaCBEntry", key, params); }
    @Implementation
    public static int RemoveLuaCBEntry(String key) { return record("RemoveLuaCBEntry", key); }
    @Implementation
    public static int OnCallerEvent(String instanceKey, String functionKey, Object[] params) { return record("OnCallerEvent", instanceKey, functionKey, params); }
    @Implementation
    public static int ReturnCallerSuccess(int sn, Object[] params) { return record("ReturnCallerSuccess", new Sn(sn), params); }
    @Implementation
    public static int ReturnCallerError(int sn, Object[] params) { return record("ReturnCallerError", new Sn(sn), params); }
    @Implementation
    public static int SetNotiTokenReady(String instanceKey) { return record("SetNotiTokenReady", instanceKey); }
    @Implementation
    public static int UserAvatarSelectionCB(boolean success, byte[] rawData, String errmsg) { return record("UserAvatarSelectionCB", success, rawData, errmsg); }
    @Implementation
    public static int LocationMgmtLocationChangedNtf(String instanceKey) { return record("LocationMgmtLocationChangedNtf", instanceKey); }
    @Implementation
    public static int LocationMgmtGeocodeReversedNtf(String instanceKey, String resultKey) { return record("LocationMgmtGeocodeReversedNtf", instanceKey, resultKey); }
    @Implementation
    public static int BleDeviceMessageReceivedNtf(String instanceKey, String serviceUUID, byte[] bytes) { return record("BleDeviceMessageReceivedNtf", instanceKey, serviceUUID, bytes); }
    @Implementation
    public static int BleDeviceStatusChangedNtf(String instanceKey, int status, String errmsg) { return record("BleDeviceStatusChangedNtf", instanceKey, status, errmsg); }
    @Implementation
    public static int BleDeviceDiscoveredNtf(String connector, int rssi, String name, float battery) { return record("BleDeviceDiscoveredNtf", connector, rssi, name, battery); }
    @Implementation
    public static int OnAudioMgmtListening(float voice) { return record("OnAudioMgmtListening", voice); }
    @Implementation
    public static int SetAppPath(String appPath) { return record("SetAppPath", appPath); }
    @Implementation
    public static int SetDocPath(String docPath) { return record("SetDocPath", docPath); }
    @Implementation
    public static int SetCachePath(String cachePath) { return record("SetCachePath", cachePath); }
    @Implementation
    public static int AdsClicked(int adsId) { return record("AdsClicked", adsId); }
    @Implementation
    public static int SetZBarResult(String zbar) { return record("SetZBarResult", zbar); }
    @Implementation
    public static int executeString(String str) { return record("executeString", str); }
    @Implementation
    public static int RestartApp() { return record("RestartApp"); }
    @Implementation
    public static int drawToSpriteByRenderKey(String renderKey, String texName, byte[] buffer, int w, int h) { return record("drawToSpriteByRenderKey", renderKey, texName, buffer, w, h); }
    @Implementation
    public static int EspTouchConfigTaskResultAddedCB(String key, String result) { return record("EspTouchConfigTaskResultAddedCB", key, result); }
    @Implementation
    public static int SetNetworkChanged(String type) { return record("SetNetworkChanged", type); }

    @Implementation
    public static String md5(String str) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    public static String remuxLSVFilesToMp4(String[] mp4FilePaths, String[] lsvFilePaths, String dstFolder, String dstFileName, String consumer) {
        record("remuxLSVFilesToMp4", mp4FilePaths, lsvFilePaths, dstFolder, dstFileName, consumer);
        for (String[] files : new String[][]{mp4FilePaths, lsvFilePaths}) {
            for (String f : files) {
                if (!new File(f).isFile()) return "no such file: " + f;
            }
        }
        return "";
    }

    /** A serial number, printed as sn=N. */
    public static final class Sn {
        public final int sn;

        Sn(int sn) {
            this.sn = sn;
        }

        @Override
        public String toString() {
            return "sn=" + sn;
        }
    }
}
