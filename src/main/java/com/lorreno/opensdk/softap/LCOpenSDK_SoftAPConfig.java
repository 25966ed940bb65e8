/*
 * Configures Wi-Fi on a device in SoftAP mode and lists the Wi-Fi networks the device can see.
 * Every public method returns at once and does its blocking INetSDK work on a new thread, then
 * posts its result to the caller's Handler. SC devices are reached directly by IP. Other devices
 * are logged into as "admin" with the device password, and for listing the product definition
 * chooses between the V3 and V2 query. List results use HMC_SUCCESS with a List of WlanInfo,
 * HMC_EXCEPTION, or HMC_BATCH_MIDDLE_RESULT on failed login. Configuration results use MSG_WHAT
 * with arg1 holding the code. One static cancelled flag is shared by all configuration runs.
 */
package com.lorreno.opensdk.softap;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_IN_SET_DEV_WIFI;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_GET_DEV_WIFI_LIST;
import com.company.NetSDK.NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY;
import com.company.NetSDK.NET_OUT_SET_DEV_WIFI;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.company.NetSDK.SDKDEV_NETINTERFACE_INFO;
import com.company.NetSDK.SDKDEV_WLAN_DEVICE_LIST_EX;
import com.company.NetSDK.SDK_PRODUCTION_DEFNITION;
import com.lorreno.common.log.Logger;
import com.lorreno.common.softap.SoftAPConfig;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.ConfigData;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.SdkClientInfo;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.searchwifi.SearchWifiStateTable;
import com.lorreno.opensdk.searchwifi.WlanInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Static entry points only; the private constructor below keeps instances from being made.
 */
public class LCOpenSDK_SoftAPConfig {

    private static final String LOG_TAG = "LCOpenSDK_SoftAPConfig";
    private static final int STATUS_IDLE = 0;

    /**
     * What codes of wifi-list messages: 3 means login failed, 1 carries the list in obj, 2 means
     * the query failed.
     */
    public static final int HMC_BATCH_MIDDLE_RESULT = 3;
    public static final int HMC_SUCCESS = 1;
    public static final int HMC_EXCEPTION = 2;

    /**
     * The "what" of configuration result messages, whose arg1 holds the result code.
     */
    public static final int MSG_WHAT = Integer.MAX_VALUE;

    /**
     * Shared by every call in the process. Once cancel() sets it, result messages are suppressed,
     * until the next startSoftAPConfig call sets it back to false.
     */
    private static volatile boolean cancelled = false;

    private LCOpenSDK_SoftAPConfig() {
    }

    /**
     * 获取SoftAP设备附近可用的wifi列表，结果通过handler异步返回
     *
     * @param ip       设备IP
     * @param password IPC设备密码（不是账号密码）
     * @param isSC     是否是SC设备
     * @param handler  获取结果回调
     */
    public static void getSoftApWifiList(final String ip, final String password, final boolean
            isSC, final Handler handler) {
        Logger.d(LOG_TAG, "getSoftApWifiList " + " hasSc: " + isSC);
        // SC devices need no login and are asked for their list by IP alone; all other devices go
        // through the login path.
        if (isSC) {
            getWifiListInSc(ip, handler);
        } else {
            queryWifiListWithLogin(ip, password, handler);
        }
    }

    /**
     * SoftAP配网
     *
     * @param ssid     要连接的wifi名称
     * @param pass     要连接的wifi密码
     * @param encry    加密方式
     * @param ip       目标设备IP
     * @param password 设备密码
     * @param isSC     是否是SC设备
     * @param result   配网结果回调，arg1中为错误码，0为成功，其他为失败。没有返回result为空
     * @param timeout  超时时长
     */
    public static void startSoftAPConfig(final String ssid, final String pass, final int encry, final String ip, final String password, final boolean
            isSC, final Handler result, final int timeout) {
        // Reset at the start so an earlier cancel() does not suppress this run. A cancel() from
        // any caller before the device call returns suppresses this run's final message.
        cancelled = false;
        // Records this call in the interface statistics singleton before any device work starts.
        InterfaceStatisticsData.getInstance().setCalls(new Call("softAPConfig"));

        // The device calls block for up to timeout, so they run on a named thread of their own and
        // not on the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //set wifi config to device
                if (isSC) {
                    NET_IN_SET_DEV_WIFI stuIn = new NET_IN_SET_DEV_WIFI();
                    NET_OUT_SET_DEV_WIFI stuOut = new NET_OUT_SET_DEV_WIFI();
                    // With a null ip the szDevIP array is left as allocated.
                    if (ip != null) {
                        System.arraycopy(ip.getBytes(), 0, stuIn.szDevIP, 0, ip.getBytes().length);
                    }
                    stuIn.nPort = 37777;
                    // Bytes use the platform default charset; if ssid or pass encodes to more
                    // bytes than the target array holds, arraycopy throws
                    // IndexOutOfBoundsException on this thread.
                    System.arraycopy(ssid.getBytes(), 0, stuIn.szSSID, 0, ssid.getBytes().length);
                    System.arraycopy(pass.getBytes(), 0, stuIn.szWPAKeys, 0, pass.getBytes().length);
                    stuIn.nEncryption = encry;
                    Logger.d("LCOpenSDK_SoftAPConfig", "startSoftAPConfig nEncryption : " + stuIn.nEncryption + " szWPAKeys:***" + "SSID:" + ssid + " ,ip:" + ip);
                    stuIn.nConnectedFlag = 1;
                    // Blocks for up to timeout while the device applies the settings.
                    boolean bRet = INetSDK.SetDevWifiInfo(stuIn, stuOut, timeout);
                    Logger.i("LCOpenSDK_SoftAPConfig", "startSoftAPConfig bRet: " + bRet);
                    // Checked only after SetDevWifiInfo returns, so a cancel() during the wait
                    // still stops the message.
                    if (!cancelled) {
                        if (result != null) {
                            Message msg = result.obtainMessage(LCOpenSDK_SoftAPConfig.MSG_WHAT);
                            // This path reports only 0 for success or -1 for failure.
                            msg.arg1 = bRet ? 0 : -1;
                            msg.sendToTarget();
                        }
                    }
                    // Logs the SDK's last error after every attempt, successful or not.
                    getLastErrorCode();
                } else {
                    CFG_NETAPP_WLAN msg;
                    msg = new CFG_NETAPP_WLAN();

                    //  1.登录IPC设备
                    long loginId = loginDevice(ip, password);

                    // 2.获取设备WLAN配置
                    if (!getNewDevConfig(loginId, -1, "WLan", 1024 * 1024, msg)) {
                        if (loginId != 0) {
                            INetSDK.Logout(loginId);
                        }
                        if (result != null) {
                            Message message = result.obtainMessage(LCOpenSDK_SoftAPConfig.MSG_WHAT);
                            message.arg1 = -1;
                            message.sendToTarget();
                        }
                        return;
                    }

                    // 3.修改WLAN参数
                    msg.stuWlanInfo[0].szSSID = new byte[36];
                    msg.stuWlanInfo[0].szKeys[0] = new byte[32];   // 修改密码/账号/文件名时要先开辟内存空间

                    System.arraycopy(ssid.getBytes(), 0, msg.stuWlanInfo[0].szSSID, 0, ssid.getBytes().length);
                    System.arraycopy(pass.getBytes(), 0, msg.stuWlanInfo[0].szKeys[0], 0, pass.getBytes().length); // 要连接的无线网的密码
                    // Only the first WLAN entry is edited; every other entry is written back as it
                    // was read.
                    msg.stuWlanInfo[0].nEncryption = encry;
                    msg.stuWlanInfo[0].bEnable = true;   // 启用Wlan设备
                    msg.stuWlanInfo[0].bConnectEnable = true; // 连接该无线网络
                    msg.stuWlanInfo[0].nKeyID = 0;
                    msg.stuWlanInfo[0].bKeyFlag = false;
                    msg.stuWlanInfo[0].bLinkEnable = false;
                    for (int i = 0; i < msg.stuWlanInfo.length; i++) {
                    }

                    // Two 40-byte DNS fields are allocated and then filled with two fixed server
                    // addresses.
                    msg.stuWlanInfo[0].stuNetwork.szDnsServers[0] = new byte[40];
                    msg.stuWlanInfo[0].stuNetwork.szDnsServers[1] = new byte[40];

                    System.arraycopy("8.8.8.8".getBytes(), 0, msg.stuWlanInfo[0].stuNetwork.szDnsServers[0], 0, "8.8.8.8".getBytes().length);
                    System.arraycopy("8.8.4.4".getBytes(), 0, msg.stuWlanInfo[0].stuNetwork.szDnsServers[1], 0, "8.8.4.4".getBytes().length);

                    // 4.将结构体打包
                    Integer lengthOut = new Integer(0);
                    Integer errorOut = new Integer(0);

                    char[] SendInfo = new char[1024 * 1024];
                    for (int i = 0; i < 1024 * 1024; i++) {
                        SendInfo[i] = '\0';
                    }

                    // Serializes the edited structure into SendInfo as "WLan" config data;
                    // SetNewDevConfig sends this buffer.
                    boolean ret = INetSDK.PacketData("WLan", msg, SendInfo, 1024 * 1024);

                    Logger.i("LCOpenSDK_SoftAPConfig", "startSoftAPConfig PacketData：" + ret);
                    if (!ret) {
                        if (loginId != 0) {
                            INetSDK.Logout(loginId);
                        }
                        if (result != null) {
                            Message message = result.obtainMessage(LCOpenSDK_SoftAPConfig.MSG_WHAT);
                            message.arg1 = -1;
                            message.sendToTarget();
                        }
                        return;
                    }
                    // 5.设置网络配置
                    ret = INetSDK.SetNewDevConfig(loginId, "WLan", -1, SendInfo, 1024L * 1024L, lengthOut, errorOut, timeout);
                    Logger.i("LCOpenSDK_SoftAPConfig", "startSoftAPConfig SetNewDevConfig：" + ret);
                    // The login is released before the result is reported, whether or not the
                    // write succeeded.
                    if (loginId != 0) {
                        INetSDK.Logout(loginId);
                    }
                    if (!cancelled) {
                        if (result != null) {
                            Message msg1 = result.obtainMessage(LCOpenSDK_SoftAPConfig.MSG_WHAT);
                            msg1.arg1 = ret ? 0 : -1;
                            msg1.sendToTarget();
                        }
                    }
                }
            }
        }, "openSDK_startSoftAPConfig").start();

    }

    /**
     * Only sets the flag. It stops neither the worker thread nor the SDK call, and it affects only
     * the final result message of configuration runs, not wifi-list queries.
     */
    public static void cancel() {
        cancelled = true;
    }

    /**
     * 登录设备
     *
     * @param ip         设备IP
     * @param devicePass 设备密码
     * @return 登录句柄，失败为0
     */
    private static long loginDevice(String ip, String devicePass) {
        // 1.登录IPC
        NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY pstInParam = new NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY();
        // ip must be non-null here, since ip.getBytes() throws NullPointerException on null.
        System.arraycopy(ip.getBytes(), 0, pstInParam.szIP, 0, ip.getBytes().length);

        pstInParam.nPort = 37777;
        // The user name is always "admin"; only the password comes from the caller.
        System.arraycopy("admin".getBytes(), 0, pstInParam.szUserName, 0, "admin".getBytes().length);
        System.arraycopy(devicePass.getBytes(), 0, pstInParam.szPassword, 0, devicePass.getBytes().length);
        pstInParam.emSpecCap = 0;

        NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY pstOutParam = new NET_OUT_LOGIN_WITH_HIGHLEVEL_SECURITY();
        // The handle stays valid until INetSDK.Logout; callers log out whenever it is non-zero.
        long loginId = INetSDK.LoginWithHighLevelSecurity(pstInParam, pstOutParam);
        return loginId;
    }

    /**
     * 获取设备配置并解析到结构体
     *
     * @param loginId 登录句柄
     * @param channel 通道号
     * @param command 配置命令
     * @param bufSize 缓冲区大小
     * @param castObj 解析结果
     * @return 获取并解析成功返回true
     */
    private static boolean getNewDevConfig(long loginId, int channel, String command, int bufSize, CFG_NETAPP_WLAN castObj) {
        // 1.根据命令配置缓冲区资源
        Integer error = new Integer(0);
        char[] SendInfo = new char[bufSize];
        // Fills SendInfo with the raw config text for command, waiting at most 5000 ms.
        boolean boolRet = INetSDK.GetNewDevConfig(loginId, command, channel, SendInfo, bufSize, error, 5000);
        Logger.i("LCOpenSDK_SoftAPConfig", "getNewDevConfig ret：" + boolRet);
        if (!boolRet) {
            return false;
        }

        // 2.结构体解包
        boolRet = INetSDK.ParseData(command, SendInfo, castObj, null);
        Logger.i("LCOpenSDK_SoftAPConfig", "getNewDevConfig ret：" + boolRet);

        if (!boolRet) {
            return false;
        }

        return true;
    }

    private static void queryWifiListWithLogin(final String deviceIp, final String devicePass, final Handler handler) {
        Thread wifiListThread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Login, query and logout all happen on this thread, in that order.
                long loginID = loginDevice(deviceIp, devicePass);
                if (loginID == 0) {
                    // A failed login is reported as HMC_BATCH_MIDDLE_RESULT, not HMC_EXCEPTION, so
                    // handlers can tell a rejected password apart from a failed scan.
                    handler.obtainMessage(HMC_BATCH_MIDDLE_RESULT).sendToTarget();
                    return;
                }
                boolean isV3 = false;
                SDK_PRODUCTION_DEFNITION productDef = new SDK_PRODUCTION_DEFNITION();
                boolean getProductDefRet = INetSDK.QueryProductionDefinition(loginID, productDef, 5000);
                Logger.d("LCOpenSDK_SoftAPConfig", "result : " + getProductDefRet);
                // The V3 access-point query is used only when the definition query succeeded and
                // the field equals 2; any other case falls back to the V2 device list.
                if (getProductDefRet && productDef.emWlanScanAndConfig == 2) {
                    isV3 = true;
                }

                Logger.d("LCOpenSDK_SoftAPConfig", "isV3 : " + isV3);
                if (isV3) {
                    getWlanAccessPointList(loginID, handler);
                } else {
                    getWlanDeviceList(loginID, handler);
                }
                // Logout runs after the list message has been posted by either helper.
                if (loginID != 0) {
                    INetSDK.Logout(loginID);
                }
            }
        };
        wifiListThread.start();
    }

    //V2版本获取wifi列表
    private static void getWlanDeviceList(long loginAddr, Handler handler) {
        //获取网络信息
        Object[] outBuff = new Object[1];
        SDKDEV_WLAN_DEVICE_LIST_EX lstWlanDev = new SDKDEV_WLAN_DEVICE_LIST_EX();
        outBuff[0] = lstWlanDev;
        // The SDK fills lstWlanDev through outBuff[0] and waits up to 20000 ms.
        boolean getConfigRet = INetSDK.GetDevConfig(loginAddr, 88, 0, outBuff, new Integer(-1), 20000);
        if (getConfigRet) {
            // Entries with blank SSIDs are dropped, so the list can be shorter than count or
            // empty. An empty list is still sent as HMC_SUCCESS.
            int count = lstWlanDev.bWlanDevCount;
            List<WlanInfo> listData = new ArrayList<WlanInfo>();
            for (int index = 0; index < count; index++) {
                int encry = SearchWifiStateTable.nextStateTableA(lstWlanDev.lstWlanDev[index].byAuthMode, lstWlanDev.lstWlanDev[index].byEncrAlgr);
                Logger.d("LCOpenSDK_SoftAPConfig", "byAuthMode : " + (int) lstWlanDev.lstWlanDev[index].byAuthMode + " byEncrAlgr : " + (int) lstWlanDev.lstWlanDev[index].byEncrAlgr + " encry : " + encry);
                // trim() removes characters up to ' ', including the '\0' padding of the fixed
                // byte array, so a padded SSID becomes a clean string.
                String ssid = new String(lstWlanDev.lstWlanDev[index].szSSID).trim();
                if (!TextUtils.isEmpty(ssid)) {
                    WlanInfo scanResult = new WlanInfo();
                    // Quality is 100 plus the raw RSSI quality; for example a value of -35 becomes
                    // 65.
                    scanResult.setWlanQuality(100 + lstWlanDev.lstWlanDev[index].nRSSIQuality);
                    scanResult.setWlanSSID(ssid);
                    scanResult.setWlanEncry(encry);
                    scanResult.setWlanAuthMode(lstWlanDev.lstWlanDev[index].byAuthMode);
                    scanResult.setWlanEncrAlgr(lstWlanDev.lstWlanDev[index].byEncrAlgr);
                    listData.add(scanResult);
                }
            }
            handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
            return;
        }

        handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
    }

    //V3版本获取wifi列表
    private static void getWlanAccessPointList(long loginAddr, Handler handler) {
        // 64 entries are preallocated for QueryDevStateEx to fill, and refReturned bounds how many
        // are read back.
        SDKDEV_NETINTERFACE_INFO[] arrDevInfo = new SDKDEV_NETINTERFACE_INFO[64];
        for (int i = 0; i < 64; i++) {
            arrDevInfo[i] = new SDKDEV_NETINTERFACE_INFO();
        }

        boolean isSupportWifi = false;
        Integer refReturned = new Integer(0);
        boolean queryResult = INetSDK.QueryDevStateEx(loginAddr, 69, arrDevInfo, 5000, refReturned);
        Logger.d("LCOpenSDK_SoftAPConfig", "QueryDevStateEx:" + queryResult);
        if (queryResult) {
            for (int offset = 0; offset < refReturned.intValue(); offset++) {
                String name = new String(arrDevInfo[offset].szName).trim();
                Logger.d("LCOpenSDK_SoftAPConfig", "name:" + name);
                // Matched case-insensitively; the search stops at the first "wlan0" interface.
                if ("wlan0".equalsIgnoreCase(name)) {
                    isSupportWifi = true;
                    break;
                }
            }
        }


        NET_IN_WLAN_ACCESSPOINT pstInParam = new NET_IN_WLAN_ACCESSPOINT();
        System.arraycopy("".getBytes(), 0, pstInParam.szSSID, 0, "".getBytes().length);
        // An empty name is sent when no "wlan0" interface was found or the interface query failed.
        String name = isSupportWifi ? "wlan0" : "";
        System.arraycopy(name.getBytes(), 0, pstInParam.szName, 0, name.getBytes().length);

        NET_OUT_WLAN_ACCESSPOINT pstOutParam = new NET_OUT_WLAN_ACCESSPOINT();

        // Asks for access points on the named interface with an empty SSID filter, waiting up to
        // 20000 ms.
        boolean result = INetSDK.QueryDevInfo(loginAddr, 25, pstInParam, pstOutParam, null, 20000);
        Logger.d("LCOpenSDK_SoftAPConfig", "QueryDevInfo:" + result);

        if (result) {
            int count = pstOutParam.nCount;
            List<WlanInfo> listData = new ArrayList<WlanInfo>();
            for (int index = 0; index < count; index++) {
                int encry = SearchWifiStateTable.nextStateTableB(pstOutParam.stuInfo[index].nAuthMode, pstOutParam.stuInfo[index].nEncrAlgr);
                String ssid = new String(pstOutParam.stuInfo[index].szSSID).trim();
                Logger.d("LCOpenSDK_SoftAPConfig", "ssidName : " + ssid + " nAuthMode : " + pstOutParam.stuInfo[index].nAuthMode + " nEncrAlgr : " + pstOutParam.stuInfo[index].nEncrAlgr + " encry : " + encry);
                if (!TextUtils.isEmpty(ssid)) {
                    WlanInfo scanResult = new WlanInfo();
                    // Unlike the V2 and SC paths, strength is used as the quality directly, with
                    // no 100 added.
                    scanResult.setWlanQuality(pstOutParam.stuInfo[index].nStrength);
                    scanResult.setWlanSSID(ssid);
                    scanResult.setWlanEncry(encry);
                    scanResult.setWlanAuthMode(pstOutParam.stuInfo[index].nAuthMode);
                    scanResult.setWlanEncrAlgr(pstOutParam.stuInfo[index].nEncrAlgr);
                    listData.add(scanResult);
                }
            }
            handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
            return;
        }

        handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
    }

    private static void getWifiListInSc(final String ip, final Handler handler) {
        Thread wifiListInSc = new Thread() {
            @Override
            public void run() {
                super.run();
                NET_IN_GET_DEV_WIFI_LIST stuIn = new NET_IN_GET_DEV_WIFI_LIST();
                NET_OUT_GET_DEV_WIFI_LIST stuOut = new NET_OUT_GET_DEV_WIFI_LIST();
                stuIn.nPort = 37777;
                if (ip != null) {
                    System.arraycopy(ip.getBytes(), 0, stuIn.szDevIP, 0, ip.getBytes().length);   // 目标设备IP
                }
                Logger.d("LCOpenSDK_SoftAPConfig", "getSoftApWifiList4Sc ip : " + ip);
                // If the 20000 ms attempt fails, one retry of 10000 ms follows, so a failure can
                // take about 30 s before HMC_EXCEPTION.
                boolean bRet = INetSDK.GetDevWifiListInfo(stuIn, stuOut, 20000);
                if (!bRet) {
                    bRet = INetSDK.GetDevWifiListInfo(stuIn, stuOut, 10000);
                }
                Logger.d("LCOpenSDK_SoftAPConfig", "getSoftApWifiList4Sc bRet : " + bRet);
                if (bRet) {
                    int count = stuOut.nWlanDevCount;
                    List<WlanInfo> listData = new ArrayList<WlanInfo>();
                    for (int index = 0; index < count; index++) {
                        int encry = SearchWifiStateTable.nextStateTableC(stuOut.stuWlanDev[index].byAuthMode, stuOut.stuWlanDev[index].byEncrAlgr);
                        String ssid = new String(stuOut.stuWlanDev[index].szSSID).trim();
                        Logger.d("LCOpenSDK_SoftAPConfig", "ssid :" + ssid + " byAuthMode : " + (int) stuOut.stuWlanDev[index].byAuthMode + " byEncrAlgr : " + (int) stuOut.stuWlanDev[index].byEncrAlgr + " encry : " + encry);
                        if (!TextUtils.isEmpty(ssid)) {
                            WlanInfo scanResult = new WlanInfo();
                            // Same quality rule as V2: 100 plus RSSI quality, so -50 becomes 50.
                            scanResult.setWlanQuality(100 + stuOut.stuWlanDev[index].nRSSIQuality);
                            scanResult.setWlanSSID(ssid);
                            scanResult.setWlanEncry(encry);
                            scanResult.setWlanAuthMode(stuOut.stuWlanDev[index].byAuthMode);
                            scanResult.setWlanEncrAlgr(stuOut.stuWlanDev[index].byEncrAlgr);
                            listData.add(scanResult);
                        }
                    }
                    Logger.d("LCOpenSDK_SoftAPConfig", "listData : " + listData.size());
                    handler.obtainMessage(HMC_SUCCESS, listData).sendToTarget();
                    return;
                }
                // The SDK error is logged only on failure, just before HMC_EXCEPTION is posted.
                getLastErrorCode();
                handler.obtainMessage(HMC_EXCEPTION).sendToTarget();
            }
        };
        wifiListInSc.start();
    }

    private static int getLastErrorCode() {
        // The mask clears the sign bit, for example 0x80000017 becomes 0x17, which is 23, so the
        // logged code is never negative.
        int error = INetSDK.GetLastError() & 0x7fffffff;
        Logger.e("LCOpenSDK_SoftAPConfig", "error:" + error);
        return error;
    }


    /**
     * SoftAP配网
     *
     * @param wifiName  要连接的wifi名称
     * @param wifiPwd   要连接的wifi密码
     * @param deviceId  设备ID
     * @param devicePwd 设备密码
     * @param isSC      是否Sc设备
     * @param result    配网结果回调，arg1中为错误码，0为成功，其他为失败。没有返回result为空
     * @param timeout   超时时长
     */
    @Deprecated
    public static void startSoftAPConfig(final String wifiName, final String wifiPwd, final String deviceId, final String devicePwd, final boolean isSC, final Handler result, final int timeout) {
        cancelled = false;
        InterfaceStatisticsData.getInstance().setCalls(new Call("softAPConfig"));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resets and seeds the ConfigData singleton for this run. Because it is shared,
                // two overlapping runs overwrite each other's timing data.
                ConfigData.getInstance().resetConfigData().setBeginTime(String.valueOf(System.currentTimeMillis())).setConfigMode("SoftAP").setDid(deviceId).setClientNetwork(SdkClientInfo.getInstance().getClientNetwork()).setMobileVersion(SdkClientInfo.getInstance().getMobileVersion());

                Logger.e(LOG_TAG, "startSoftAPConfig: wifiName=" + wifiName + ", wifiPwd=***" + ", deviceId=" + deviceId + ", devicePwd=***"
                        + ", isSC=" + isSC + ", timeout=" + timeout);
                int resultSoftApCfg = SoftAPConfig.startSoftAPConfig(wifiName, wifiPwd, deviceId, devicePwd, isSC, timeout);
                // Statistics are finished and saved only when the run was not cancelled and result
                // is non-null, the same condition that gates the message.
                if (!cancelled) {
                    if (result != null) {
                        Message msg = result.obtainMessage(LCOpenSDK_SoftAPConfig.MSG_WHAT);
                        msg.arg1 = resultSoftApCfg;
                        msg.sendToTarget();
                        // A code of 0 is recorded as "Success"; any other code is recorded as its
                        // decimal string.
                        String code = resultSoftApCfg == 0 ? "Success" : String.valueOf(resultSoftApCfg);
                        ConfigData.getInstance().setEndTime(String.valueOf(System.currentTimeMillis())).setCode(code);
                        // Elapsed milliseconds between the two stored timestamps; a begin of 1000
                        // and an end of 4500 give "3500".
                        long timeStampInterval = Long.parseLong(ConfigData.getInstance().getEndTime()) - Long.parseLong(ConfigData.getInstance().getBeginTime());
                        ConfigData.getInstance().setConsume(String.valueOf(timeStampInterval));
                        RunnableRest.ReportDataList.getInstance().saveData(ConfigData.getInstance());
                    }
                }
            }
        }, "openSDK_startSoftAPConfig").start();
    }
}
