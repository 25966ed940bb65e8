/*
 * Value object for one Wi-Fi network seen by a device. One constructor carries the fields of an
 * add-network request and the other the fields of a scanned network list entry. Any field the
 * chosen constructor does not set stays at its default (null or 0).
 */
package com.v3.clsdk.model;

public class CLXDeviceWifiInfo {

    private String bssid; //WIFI的BSSID
    private String ssid; //WIFI的SSID
    private int signal;
    private String encryption;
    private int bConnected; //1:当前连接的WIFI  0:其它WIFI热点
    private String password;
    /**
     * 把添加网络请求的参数转换成实例
     */
    public CLXDeviceWifiInfo(String bssid, String ssid, String encryption, String password) {
        // Signal and bConnected stay 0 here, so getConnected() reports 0 for a network built from
        // a request.
        this.bssid = bssid;
        this.ssid = ssid;
        this.encryption = encryption;
        this.password = password;
    }
    /**
     * 把网络列表解析成实例
     */
    public CLXDeviceWifiInfo(String bssid, String ssid, int signal, String encryption, int bConnected) {
        // Password stays null here, since a list entry is built without one.
        this.bssid = bssid;
        this.ssid = ssid;
        this.signal = signal;
        this.encryption = encryption;
        this.bConnected= bConnected;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getPassword() {
        return password;
    }

    public int getSignal() {
        return signal;
    }

    public int getConnected() {
        return bConnected;
    }


    @Override
    public String toString() {
        // The password is always printed as fixed asterisks whatever its value, so the field
        // itself is never written out.
        return "[" + String.format("bssid: %s, ", bssid)
                + String.format("ssid: %s, ", ssid)
                + String.format("encryption: %s, ", encryption)
                + String.format("password: %s, ", "******")
                + String.format("signal: %d, ", signal)
                + String.format("connected: %d", bConnected)
                + "]";
    }
}
