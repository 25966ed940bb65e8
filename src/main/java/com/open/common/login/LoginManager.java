/*
 * Exposes a single lazily created instance that holds no state of its own. Each public method
 * forwards its arguments unchanged to a native counterpart and returns the native result as is.
 * Some entry points are static and others need getInstance, but both kinds end in the same native
 * layer. Listener setters hand Java callback objects to native code. Nothing in this class loads a
 * native library, so one holding these natives must already be loaded before the first call, or
 * the JVM throws UnsatisfiedLinkError.
 */
package com.open.common.login;

public class LoginManager {
    /**
     * volatile ensures that a thread seeing a non-null value in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile LoginManager sInstance;
    /**
     * Private, so getInstance is the only way an instance is created.
     */
    private LoginManager() {

    }

    public static LoginManager getInstance() {
        // This first check lets calls after creation skip the lock.
        if(sInstance == null){
            synchronized(LoginManager.class){
                // Second check under the lock: two threads that both passed the first check would
                // otherwise each create an instance.
                if(sInstance == null){
                    sInstance = new LoginManager();
                }
            }
        }

        return sInstance;
    }

    private static native boolean jniInitNetSDK();
    private static native boolean jniSetCustomDNS(String sdns, int port);
    private static native String jniAddress2IpEx(String serverInfo, boolean playback, String szUser, int timeout);
    private static native int jniTestMtu(String sdns, int port, int timeout);

    /**
     * These four natives are public, so callers can reach them directly without the wrappers.
     */
    public static native int jniInitTUTKP2P(int port);
    public static native int jniUninitTUTKP2P();
    public static native int jniGetNetSDKHandlerByTUTK(String deviceId, String userName, String pwd, int port, int timeout, int status, String user);
    public static native void jniSetTUTKP2PLogPath(String path, int status) ;

    /**
     * The listener object is handed to native code; how long it is kept and when it is called are
     * decided there.
     */
    private static native void jniSetNetSDKLogin(INetsdkLogin netSDKLoginListener);
    private static native long jniGetNetSDKHandleByOZ(String deviceId,String serverInfo, String szUser, String user, int port,int timeout, String plugId );
    private static native boolean jniDestroyNetSDKHandleByOZ(String deviceId);

    private static native int jniGetUpgradePort(String szDevid, int tmValue, int type);
    private static native void jniSetListener(ILoginListener listener);
    private static native void jniSetMaxDeviceNum(int deviceNum);
    private static native void jniSetLogLevel(int logLevel);
    private static native void jniSetSessionInfo(int appid,  String serverAdr, int servePort, String user, String psw);
    private static native void jniNotifyConnectionChange();
    private static native boolean jniInit(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token);
    private static native boolean jniInitAHEncryptService(String accessKey, String accessSecret, String userId);
    private static native boolean jniAddDevices(String infos);
    private static native boolean jniAddDevices_Memo(String infos);
    private static native boolean jniDelDevices(String infos);
    private static native void jniUnInit();
    private static native boolean jniReConnectAll();
    private static native void jniSetInstantP2PStrategy(int strategy);
    private static native boolean jniConnectingTest(String serverInfo, int port, boolean playback, String szUser, int timeout);
    private static native boolean jniInitP2PSeverAfterSDK(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token);
    private static native boolean jniAddP2pSvr(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token);
    private static native void jniNotifyLoginResult(String szDevid);
    private static native boolean jniDisConnectByDeviceId(String devid);
    private static native int jniGetP2PPortStatus(String id);
    /**
     * Java arrays are passed by reference, so native code can write into the caller-allocated byte
     * and int arrays. The int array carries a length back in its element.
     */
    private static native int jnigetErrNo(String devId, byte[] szDesc, int[] desclen);
    private static native int jnigetDevState(String devId, boolean linetype, byte[] errMsg, int[] errlen);
    private static native boolean jniDelAllDevices();
    private static native boolean jniDisConnectAll();

    private static native boolean jniStartOzP2P(String szSdkVersionName);
    private static native int jniGetLinkType(String devId, int channel);
    private static native String jnigetDevLogInfo(String szDevid);
    private static native String jniGetP2PDeviceInfo(String szDevid,int nDevIndex);
    private static native int jniGetP2PPort(String devId, int channel);
    private static native long jniGetNetSDKHandler(String devId, boolean linetype, int channel);

    /**
     * Reached through the three-argument getP2PPort overload.
     */
    private static native int jniGetP2PPortEX(String devId, int channel, int type);

    public boolean InitAHEncryptService(String accessKey, String accessSecret, String userId){
        return jniInitAHEncryptService(accessKey, accessSecret,  userId);
    }

    /**
     * Static, so it can be called without getInstance.
     */
    public static boolean setCustomDNS(String sdns, int port){
        return jniSetCustomDNS(sdns, port);
    }

    /**
     * Static; all five arguments are forwarded in order.
     */
    public static boolean connectingTest(String serverInfo, int port, boolean playback, String user, int timeout) {
        return jniConnectingTest(serverInfo, port , playback, user, timeout);
    }

    public static int testMtu(String sdns, int port, int timeout) {
        return jniTestMtu(sdns, port, timeout);
    }

    public boolean initNetSDK() {
        return jniInitNetSDK();
    }

    public static String address2IpEx(String serverInfo, boolean playback, String szUser, int timeout){
        return jniAddress2IpEx(serverInfo, playback, szUser, timeout);
    }

    public int uninitTUTKP2P(){
        return jniUninitTUTKP2P();
    }

    public int initTUTKP2P(int port){
        return jniInitTUTKP2P(port);
    }

    public static void setInstantP2PStrategy(int strategy){
        jniSetInstantP2PStrategy(strategy);
    }

    /**
     * Arguments pass by position: plugId lands in the native status slot and serialNo in the
     * native user slot.
     */
    public int getNetSDKHandlerByTUTK(String deviceId, String userName, String pwd, int port, int timeout, int plugId, String serialNo) {
        return jniGetNetSDKHandlerByTUTK(deviceId, userName, pwd, port, timeout, plugId, serialNo);
    }

    public void setTUTKP2PLogPath(String path, int status) {
        jniSetTUTKP2PLogPath(path, status);
    }

    /**
     * The password is forwarded as a plain String.
     */
    public void setSessionInfo(int appid, String serverAdr, int servePort, String user, String psw){
         jniSetSessionInfo( appid, serverAdr, servePort,user, psw);
    }

    /**
     * Registers the login callback object with native code.
     */
    public void setNetSDKLogin(INetsdkLogin listener){
        jniSetNetSDKLogin( listener);
    }

    public long getNetSDKHandleByOZ(String deviceId,String serverInfo, String szUser, String user, int port,int timeout, String plugId ) {
        return jniGetNetSDKHandleByOZ(deviceId, serverInfo, szUser, user,port, timeout,  plugId );
    }

    public boolean destroyNetSDKHandleByOZ(String deviceId){
        return jniDestroyNetSDKHandleByOZ(deviceId);
    }

    public void setListener(ILoginListener listener){
        jniSetListener(listener);
    }

    /**
     * The parameter named id is passed as the maximum device count.
     */
    public void setMaxDeviceNum(int id) {
        jniSetMaxDeviceNum(id);
    }

    public void setLogLevel(int logLevel) {
        jniSetLogLevel(logLevel);
    }

    /**
     * Returns the native success flag; the same seven arguments also feed initP2PSeverAfterSDK and
     * addP2pSvr.
     */
    public boolean init(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token)
    {
        return jniInit(sid, appid, did, key, isSsl, videoQulity, token);
    }

    /**
     * The device list is a single String handed to native code, which does all parsing.
     */
    public boolean addDevices(String infos){
        return jniAddDevices(infos);
    }

    public boolean addDevices_Memo(String infos){
        return jniAddDevices_Memo(infos);
    }

    public boolean delDevices(String infos){
        return jniDelDevices(infos);
    }

    public void unInit(){
        jniUnInit();
    }

    public boolean reConnectAll(){
        return jniReConnectAll();
    }

    public boolean initP2PSeverAfterSDK(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token){
        return jniInitP2PSeverAfterSDK(sid, appid, did, key, isSsl, videoQulity, token);
    }

    public boolean addP2pSvr(String sid, int appid, String did, String key, boolean isSsl, int videoQulity, String token){
        return jniAddP2pSvr(sid, appid, did, key, isSsl, videoQulity, token);
    }

    /**
     * extfor is passed into the native szDevid parameter.
     */
    public void notifyLoginResult(String extfor){
        jniNotifyLoginResult(extfor);
    }

    public boolean disConnectByDeviceId(String id){
        return jniDisConnectByDeviceId(id);
    }

    public int getP2PPortStatus(String id){
        return jniGetP2PPortStatus(id);
    }

    /**
     * The caller allocates szDesc and descLen; native code may write into them through the
     * references.
     */
    public int getErrNo(String devId, byte[] szDesc, int[] descLen){
        return jnigetErrNo(devId, szDesc, descLen);
    }

    /**
     * bReload is passed into the native linetype parameter, and the two arrays act as output
     * buffers as in getErrNo.
     */
    public int getDevState(String devId, boolean bReload, byte[] szDesc, int[] descLen){
        return jnigetDevState(devId,bReload, szDesc, descLen);
    }

    public boolean delAllDevices(){
        return jniDelAllDevices();
    }

    public boolean disConnectAll(){
        return jniDisConnectAll();
    }

    public boolean startOzP2P(String szSdkVersionName){
        return jniStartOzP2P(szSdkVersionName);
    }

    public int getLinkType(String devId, int channel){
        return jniGetLinkType(devId, channel);
    }

    public void notifyConnectionChange() {
        jniNotifyConnectionChange();
    }

    public String getDevLogInfo( String szDevid) {
        return jnigetDevLogInfo(szDevid);
    }

    public String getP2PDeviceInfo(String szDevid,int nDevIndex) {
        return jniGetP2PDeviceInfo(szDevid, nDevIndex);
    }

    public int getUpgradePort(String szDevid, int tmValue, int type){
        return jniGetUpgradePort(szDevid, tmValue,type);
    }

    /**
     * The two-argument overload calls jniGetP2PPort; the three-argument one below calls the
     * separate EX native.
     */
    public int getP2PPort(String devId, int channel) {
        return jniGetP2PPort(devId, channel);
    }

    public int getP2PPort(String devId, int channel, int type) {
        return jniGetP2PPortEX(devId, channel, type);
    }

    /**
     * Returns a long handle, like getNetSDKHandleByOZ, while the TUTK variant returns an int.
     */
    public long getNetSDKHandler(String devId, boolean linetype, int channel){
        return jniGetNetSDKHandler(devId, linetype, channel);
    }
}
