/*
 * Supplies a placeholder LogonSession singleton whose methods report failure through fixed values.
 * Int results are -1, long results -1L except createSession's 0L, and boolean results false.
 * Object results are null apart from getPtzPosition, which returns a one-element array.
 * LogonSessionProxy hands out this object when loading the real implementation fails.
 */
package com.v3.clsdk.session;

import android.content.Context;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.v2.clsdk.common.CLLog;
import com.v3.clsdk.CLXPTZType;
import com.v3.clsdk.model.CLXDeviceWifiInfo;
import com.v3.clsdk.model.CLXMsgParam;
import com.v3.clsdk.model.GetCameraWiFiListResult;
import com.v3.clsdk.model.IXmppResponse;
import com.v3.clsdk.model.LogonParam;
import com.v3.clsdk.model.PtzPositionInfo;
import com.v3.clsdk.protocol.IXmppRequest;

import java.util.List;

/**
 * Fallback implementation used when no real logon session is available; every call is a no-op.
 */
public class LogonSessionHolder implements LogonSession {
    private static String TAG = "LogonSessionHolder";
    /**
     * Typed as the interface and volatile for the double-checked lock in getInstance.
     */
    private static volatile LogonSession instance;

    /**
     * Private, so getInstance is the only way to obtain the object; each construction is logged.
     */
    private LogonSessionHolder(){
        CLLog.d(TAG , "construct init<>");
    }

    public static LogonSession getInstance(){
        if(null == instance){
            // Locks on the LogonSession interface class rather than this class, so any other code
            // synchronizing on that class object contends for the same monitor.
            synchronized (LogonSession.class){
                if(null == instance){
                    instance = new LogonSessionHolder();
                }
            }
        }

        return instance;
    }

    @Override
    public void connect(String userAccount, String password, String host, String port, String appKey, String uniqueId) {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public int sendMessage(CLXMsgParam msg, IXmppRequest request) {
        // -1 signals that no message was sent.
        return -1;
    }

    @Override
    public IXmppResponse sendMessageTo(String deviceId, int cmd, int subCmd, Object data) {
        return null;
    }

    @Override
    public void uninit() {

    }

    @Override
    public String getServerHost() {
        return null;
    }

    @Override
    public int getServerPort() {
        // -1, which lies outside the valid port range 0 to 65535.
        return -1;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public void setLogLevel(int level) {

    }

    @Override
    public long getHandle() {
        // -1L, unlike the 0L from createSession, so a zero test on the handle would not detect
        // this placeholder.
        return -1L;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public boolean sendData(long sessionId, byte[] msg, int retryTime, boolean isAsync) {
        return false;
    }

    @Override
    public long createSession(String deviceId) {
        // 0L, so a 0 check treats this as no session and does not go on to call
        // sendData.
        return 0L;
    }

    @Override
    public void destroySession(long sessionId) {

    }

    @Override
    public void init(Context context, LogonParam param, P2PWrapperCallback callback) {

    }

    @Override
    public P2PWrapper getP2pWrapper() {
        // Null, so there is no P2P wrapper to use.
        return null;
    }

    @Override
    public void setNetworkStatus(boolean connected) {

    }

    @Override
    public void updateRelayIPAndPort(String ip, int port) {

    }

    @Override
    public boolean isValidFullResourceId(String resourceId) {
        return false;
    }

    @Override
    public boolean isFriendFullResouceId(String resourceId) {
        return false;
    }

    @Override
    public String parseResourceId(String resourceId) {
        return null;
    }

    @Override
    public void setDeviceCall(String deviceId, boolean isTwoWay) {

    }




    @Override
    public int setDeviceSnapshot(String devId, String path, int resolution, int port, boolean isBmp) {
        return -1;
    }

    @Override
    public int getSDCardInfo(String deviceId, SDCardInfo.SDCardUsage usage) {
        // Returns -1 without writing anything into the passed usage object.
        return -1;
    }

    @Override
    public long get4GSIMFlowBytesCurMonth(String deviceId) {
        // -1L, which a caller can tell apart from a real reading of zero.
        return -1L;
    }

    @Override
    public long get4GSignalStrength(String deviceId) {
        return -1L;
    }

    @Override
    public int setDeviceAlarm(String deviceId, int value) {
        return -1;
    }

    @Override
    public int setDeviceAcoustoOptic(String deviceId, int value) {
        return -1;
    }

    @Override
    public int startCameraUpdate(String deviceId, String url, int size, String checksum, String version, int type) {
        return -1;
    }

    @Override
    public void reconnect() {

    }

    @Override
    public GetCameraWiFiListResult getCameraWiFiList(String deviceId) {
        return null;
    }

    @Override
    public int setCameraWiFiInfo(String deviceId,CLXDeviceWifiInfo info) {
        return -1;
    }

    @Override
    public int getP2pConnectType(String deviceId) {
        // -1 as the connection type for every device.
        return -1;
    }

    @Override
    public int bindGateway(String deviceId, String gatewayId) {
        return -1;
    }

    @Override
    public int wakeupDevice(String deviceId, int type) {
        return -1;
    }

    @Override
    public IXmppResponse captureDeviceLog(String deviceId, int type) {
        return null;
    }

    @Override
    public int setPtzPosition(String deviceId, CLXPTZType type, int resolution,int[] param) {
        return -1;
    }

    @Override
    public String getWifiStrength(String deviceId) {
        return null;
    }

    @Override
    public String getDoorbellPowerStatus(String deviceId) {
        return null;
    }

    @Override
    public String getDeviceLiveCount(String deviceId) {
        return null;
    }

    @Override
    public int sendData(byte[] msg) {
        return -1;
    }

    @Override
    public int formatSDCard(String deviceId) {
        return -1;
    }

    @Override
    public int setDevicePTZAutoCruise(String deviceId, boolean onoff) {

        return -1;
    }

    @Override
    public int setDevicePTZAutoCruisePos(String id, List<PtzPositionInfo> list) {

        return -1;
    }

    @Override
    public int gbSendStartPlay(String deviceId, String param) {
        return -1;
    }

    @Override
    public int gbMediaCtrl(String deviceId, double speed, String param) {
        return -1;
    }

    @Override
    public int gbPTZCtrl(String deviceId, int cmd, int speed, String param) {
        return -1;
    }


    @Override
    public int[] getPtzPosition(String id) {
        // A new length-1 array holding 0, not null, so code reading index 0 gets 0 instead of
        // failing.
        return new int[1];
    }

    @Override
    public IXmppResponse setDeviceSelfDef(String deviceId, Object data) {
        return null;
    }

}
