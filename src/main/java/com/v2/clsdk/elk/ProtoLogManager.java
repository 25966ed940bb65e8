/*
 * Turns DeviceActions into protobuf device logs and queues them on ProtoLogQueue for sending. init
 * must run first: it stores the device number, derives the id prefix, reads the app version,
 * builds the shared DeviceInfo and initializes the queue; before that, onEvent only logs an error.
 * Each onEvent wraps one or many actions in a DeviceLog carrying a request id, network type, the
 * device info and the current time, inside a LOGCMD RelayMessage. The device fields are static, so
 * a second init replaces them for every caller.
 */
package com.v2.clsdk.elk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import java.util.List;

public class ProtoLogManager {

    private static final String TAG = "ProtoLog";

    /**
     * Becomes true at the end of init; both onEvent overloads return early while it is false.
     */
    private boolean init;

    /**
     * Counter appended to generated ids; guarded by the class lock of generateRequestId.
     */
    private static int requestNum;

    private static String deviceNo;
    /**
     * Prefix of every generated request id.
     */
    private static String deviceMac;
    private static int MAX_REQUEST_NUM = 65535;

    private static RelayServerMessage.DeviceInfo deviceInfo;

    private Context mContext;

    public static ProtoLogManager getInstance() {
        return ProtoHolder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE the first time getInstance touches this class, so
     * creation happens once without explicit locking.
     */
    static class ProtoHolder {
        private static ProtoLogManager INSTANCE = new ProtoLogManager();
    }

    public static void enableLog(boolean enable) {
    }

    public void init(Context context, String deviceId, String clientId, String brand, int clientType, ILogSender logManager) {
        mContext = context;

        deviceNo = deviceId;
        // Drops the first six characters, e.g. "ABCDEF123456" gives "123456"; a non-empty id
        // shorter than six characters throws StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(deviceNo) ) {
            deviceMac = deviceNo.substring(6);
        } else {
            deviceMac = "FFFFFFFFFFFF";
        }

        // Fallback version, kept if the package lookup below throws.
        String version = "1.0.9";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            CLLog.i(TAG, String.format("App version:%s, version code:%s", version, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        deviceInfo = RelayServerMessage.DeviceInfo.newBuilder()
                .setDevicetype(brand)
                .setVersion(version)
                .setImei(clientId)
                .setOstype(RelayServerMessage.DeviceInfo.OSTYPE.ANDROID_OS)
                .setOsversion(Build.VERSION.RELEASE)
                .setChannel(clientType).build();
        // The queue gets its list and sender before init is set to true, so onEvent does not
        // proceed while the queue is unset.
        ProtoLogQueue.getInstance().init(context, logManager);
        init = true;
    }

    /**
     * 向服务器发送新的log
     * @param deviceAction [in]
     */
    public void onEvent(RelayServerMessage.DeviceAction deviceAction, String requestId) {
        // The single-action variant uses the caller's request id when one is given, otherwise it
        // generates one.
        if (!init) {
            CLLog.e(TAG, "ProtoLogManager is not init");
            return;
        }
        String id;
        if (TextUtils.isEmpty(requestId)) {
            id = generateRequestId();
        } else {
            id = requestId;
        }
        // The network type is sampled when the event is logged, not when it is sent.
        RelayServerMessage.DeviceLog.NETTYPE network = getNetworkType(mContext);
        CLLog.i(TAG, String.format("id=[%s]:inner=[%s]", id, network));

        RelayServerMessage.DeviceLog deviceLog = RelayServerMessage.DeviceLog.newBuilder()
                .setRequestid(id)
                .setDeviceno(deviceNo)
                .addAppactions(deviceAction)
                .setNetwork(network)
                .setDeviceinfo(deviceInfo)
                .setTime(System.currentTimeMillis())
                .build();
        RelayServerMessage.RelayMessage relayMessage = RelayServerMessage.RelayMessage.newBuilder()
                .setMessageType(RelayServerMessage.RelayMessage.MessageType.LOGCMD).
                setDeviceLog(deviceLog).build();
        ProtoLogQueue.getInstance().enqueueLog(relayMessage);
    }

    /**
     * The batch variant always generates its own id, and a non-null networkType from the caller
     * takes precedence over the detected one.
     */
    public void onEvent(RelayServerMessage.DeviceLog.NETTYPE networkType, List<RelayServerMessage.DeviceAction> deviceActionList) {
        if (!init) {
            CLLog.e(TAG, "ProtoLogManager is not init");
            return;
        }
        String id = generateRequestId();
        RelayServerMessage.DeviceLog.NETTYPE network = getNetworkType(mContext);
        CLLog.i(TAG, String.format("id=[%s]:inner=[%s],outer=[%s]", id, network, networkType));
        network = networkType != null ? networkType : network;

        RelayServerMessage.DeviceLog deviceLog = RelayServerMessage.DeviceLog.newBuilder()
                .setRequestid(id)
                .setDeviceno(deviceNo)
                .addAllAppactions(deviceActionList)
                .setNetwork(network)
                .setDeviceinfo(deviceInfo)
                .setTime(System.currentTimeMillis())
                .build();
        RelayServerMessage.RelayMessage relayMessage = RelayServerMessage.RelayMessage.newBuilder()
                .setMessageType(RelayServerMessage.RelayMessage.MessageType.LOGCMD).
                setDeviceLog(deviceLog).build();
        ProtoLogQueue.getInstance().enqueueLog(relayMessage);
    }

    /**
     * 获取埋点日志的公有protobuf成员
     * @param cmd [in]
     * @return return
     */
    public static RelayServerMessage.DeviceAction getProtobufLog(RelayServerMessage.DeviceAction.ACTIONTYPE cmd) {
        // Builds an action carrying only its type, for callers to fill further.
        return RelayServerMessage.DeviceAction.newBuilder()
                .setActiontype(cmd)
                .build();
    }

    /**
     * 生成一个ID
     * @return return
     */
    public static synchronized String generateRequestId() {
        // The counter runs 1, 2, ... 65534, then wraps to 0, so it always fits in four hex digits.
        // Example: prefix "FFFFFFFFFFFF", clock T and counter 10 give "FFFFFFFFFFFF" + T + "000A".
        requestNum += 1;
        if (requestNum >= MAX_REQUEST_NUM) {
            requestNum = 0;
        }

        return String.format("%s%s%04X", deviceMac, String.valueOf(System.currentTimeMillis()), requestNum);
    }

    /**
     * Matching is case-insensitive; any string other than WIFI, 2G, 3G or 4G maps to OTHER.
     */
    public static RelayServerMessage.DeviceLog.NETTYPE getNetworkType(Context context) {
        String networkType = DeviceInfoUtils.getNetworkType(context);
        if (networkType.equalsIgnoreCase("WIFI")) return RelayServerMessage.DeviceLog.NETTYPE.WIFI;
        if (networkType.equalsIgnoreCase("2G")) return RelayServerMessage.DeviceLog.NETTYPE.G2;
        if (networkType.equalsIgnoreCase("3G")) return RelayServerMessage.DeviceLog.NETTYPE.G3;
        if (networkType.equalsIgnoreCase("4G")) return RelayServerMessage.DeviceLog.NETTYPE.G4;
        return RelayServerMessage.DeviceLog.NETTYPE.OTHER;
    }

}
