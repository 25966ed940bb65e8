/*
 * Holds the description of one LAN device and builds it from a JSON reply text. parse() takes the
 * sender's address and port from the caller and reads mac, regStatus, protocol, deviceType and
 * deviceId from the JSON. The rest of the class is plain accessors plus the constant values those
 * fields take.
 */
package com.v2.clsdk.multicast;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 局域网设备信息
 * */
public class LANDeviceInfo {
    /*** 设备类型 - 摄像机 */
    public static final String DEVICE_TYPE_CAMERA = "camera";
    /*** 设备类型 - 管家 */
    public static final String DEVICE_TYPE_GATEWAY = "GATEWAY";
    /*** 设备类型 - hub */
    public static final String DEVICE_TYPE_HUB = "hub";

    /*** 未注册 */
    public static final int DEVICE_STATUS_UNREGISTERED = 0;
    /*** 已注册 */
    public static final int DEVICE_STATUS_REGISTERED = 1;

    /*** 协议 - HTTP */
    public static final String DEVICE_PROTOCOL_HTTP = "HTTP";
    /*** 协议 - HTTPS */
    public static final String DEVICE_PROTOCOL_HTTPS = "HTTPS";
    /*** 协议 - HTTP & HTTPS */
    public static final String DEVICE_PROTOCOL_HTTPS_HTTP = "HTTPS,HTTP";

    /*** 设备ID */
    private String deviceId;
    /*** 设备地址*/
    private InetAddress inetAddress;
    /*** 设备端口号*/
    private int port;
    /*** 设备的 mac 地址*/
    private String mac;
    /*** 设备注册状态，0,未注册；1,已注册*/
    private int registerStatus;
    /*** 内网支持的协议类型，HTTP、HTTPS*/
    private String protocol;
    /*** 设备类型，CAMERA*/
    private String deviceType;

    /**
     * 设置设备的 mac 地址
     * */
    public void setMac(String mac) {
        this.mac = mac;
    }
    /**
     * 获取设备的 mac 地址
     * */
    public String getMac() {
        return mac;
    }

    /**
     * 设置设备的注册状态
     * @see #DEVICE_STATUS_UNREGISTERED
     * @see #DEVICE_STATUS_REGISTERED
     * */
    public void setRegisterStatus(int registerStatus) {
        // Any int is stored as given; only 0 and 1 have named constants.
        this.registerStatus = registerStatus;
    }
    /**
     * 获取设备的注册状态
     * */
    public int getRegisterStatus() {
        return registerStatus;
    }

    /**
     * 设置设备的协议
     * */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    /**
     * 获取设备的协议
     * */
    public String getProtocol() {
        return protocol;
    }

    /**
     * 设置设备的类型
     * @see #DEVICE_TYPE_CAMERA
     * @see #DEVICE_TYPE_GATEWAY
     * @see #DEVICE_TYPE_HUB
     * */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
    /**
     * 获取设备的类型
     * */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 设置设备的 ip 地址
     * */
    public void setInetAddress(InetAddress inetAddress) {
        this.inetAddress = inetAddress;
    }
    /**
     * 获取设备的 ip 地址
     * */
    public InetAddress getInetAddress() {
        return inetAddress;
    }

    /**
     * 设置设备的端口号
     * */
    public void setPort(int port) {
        this.port = port;
    }
    /**
     * 获取设备的端口号
     * */
    public int getPort() {
        return port;
    }

    /**
     * 获取设备的 id
     * */
    public String getDeviceId() {
        return deviceId;
    }
    /**
     * 设置设备的 id
     * */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 解析返回来的数据，返回对应的 LanDeviceInfo
     * @param jsonData 返回的数据
     * @param inetAddress 设备的 ip 地址
     * @param port 设置的端口号
     * @return null 数据解析失败
     * */
    public static LANDeviceInfo parse(String jsonData, InetAddress inetAddress, int port) {
        // Null and empty text both give null without logging, so callers must treat null as
        // failure.
        if (jsonData == null || jsonData.length() == 0) {
            return null;
        }
        System.out.println(String.format("Local area network device info: %s", jsonData));
        LANDeviceInfo lanDeviceInfo = new LANDeviceInfo();
        try {
            // Text that is not a JSON object makes this constructor throw JSONException, which is
            // printed and turned into a null result.
            JSONObject jsonObject = new JSONObject(jsonData);
            // The address and port come from the caller, not from the JSON payload.
            lanDeviceInfo.setInetAddress(inetAddress);
            lanDeviceInfo.setPort(port);
            // optString yields an empty string for a missing key, so absent text fields read as ""
            // rather than null.
            lanDeviceInfo.setMac(jsonObject.optString("mac"));
            // optInt yields 0 for a missing or non-numeric value, so a reply without regStatus
            // reads as DEVICE_STATUS_UNREGISTERED.
            lanDeviceInfo.setRegisterStatus(jsonObject.optInt("regStatus"));
            lanDeviceInfo.setProtocol(jsonObject.optString("protocol"));
            lanDeviceInfo.setDeviceType(jsonObject.optString("deviceType"));
            lanDeviceInfo.setDeviceId(jsonObject.optString("deviceId"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return lanDeviceInfo;
    }

    @Override
    public String toString() {
        // The address and port are left out of this text.
        return String.format("mac: [%s]", mac) + String.format(", regStatus: [%s]", registerStatus) +
                String.format(", protocol: [%s]", protocol) + String.format(", deviceType: [%s]", deviceType) +
                String.format(", deviceId: [%s]", deviceId);
    }
}
