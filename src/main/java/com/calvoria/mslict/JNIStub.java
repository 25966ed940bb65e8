/*
 * Declares the entry points implemented in the app's native library, which the static block loads
 * once when the class is first used. Java code calls them to push callbacks, device events, paths
 * and image data to the native side, and md5 and remuxLSVFilesToMp4 return strings from it.
 */
package com.calvoria.mslict;

public class JNIStub {
    static {
        // If the library cannot be loaded, loadLibrary throws UnsatisfiedLinkError and none of
        // these methods can be called.
        System.loadLibrary("cocos2dcpp"); // this is the name of your app(.so) lib
    }
    public static native int CallLuaCBEntry(String key, Object[] params);
    public static native int RemoveLuaCBEntry(String key);
    public static native int OnCallerEvent(String instanceKey, String functionKey, Object[] params);
    public static native int ReturnCallerSuccess(int result_code, Object[] params);
    public static native int ReturnCallerError(int error_code, Object[] params);
    public static native int SetNotiTokenReady(String instanceKey);
    /**
     * CommUtils sends compressed JPEG bytes with success true, or null data with an error message
     * on failure.
     */
    public static native int UserAvatarSelectionCB(boolean success, byte[] rawData, String errmsg);
    public static native int LocationMgmtLocationChangedNtf(String instanceKey);
    public static native int LocationMgmtGeocodeReversedNtf(String instanceKey, String resultKey);
    public static native int BleDeviceMessageReceivedNtf(String instanceKey,String serviceUUID, byte[] bytes);
    public static native int BleDeviceStatusChangedNtf(String instanceKey, int status, String errmsg);
    public static native int BleDeviceDiscoveredNtf(String connector, int rssi, String name, float battery);
    public static native int OnAudioMgmtListening(float voice);
    public static native int SetAppPath(String appPath);
    public static native int SetDocPath(String docPath);
    public static native int SetCachePath(String cachePath);
    public static native int AdsClicked(int ads_id);
    public static native int SetZBarResult(String zbar);
    public static native int executeString(String str);
    public static native int RestartApp();
    /**
     * CommUtils.md5 and the request signature both depend on this native function.
     */
    public static native String md5(String str);
    public static native String remuxLSVFilesToMp4(String[] mp4FilePaths, String[] lsvFilePaths, String dstFolder, String dstFileName, String consumer);
    public static native int drawToSpriteByRenderKey(String renderKey, String texName, byte[] buffer, int w, int h);
    public static native int EspTouchConfigTaskResultAddedCB(String key, String result);
    public static native int SetNetworkChanged(String type);
}
