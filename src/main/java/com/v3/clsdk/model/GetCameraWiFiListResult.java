/*
 * Turns an IXmppResponse into a result code plus, on success, the Wi-Fi list the device reported.
 * Instances exist only through parse.
 */
package com.v3.clsdk.model;

import java.util.List;

public class GetCameraWiFiListResult {

    /**
     * IOT请求的错误码
     */
    private int mCode;

    /**
     * 请求结果WiFi热点列表
     */
    private List<CLXDeviceWifiInfo> mWiFiList;

    /**
     * 方法被隐藏，解析类 GetCameraWiFiListResult 通过方法 parse 创建实例
     */
    private GetCameraWiFiListResult() {
    }

    /**
     * 解析 IOT 返回结果的解析方法
     */
    public static GetCameraWiFiListResult parse(IXmppResponse response) {
        // A null response yields null, not a result carrying an error code.
        if (null != response) {
            GetCameraWiFiListResult wiFiListInfo = new GetCameraWiFiListResult();
            wiFiListInfo.mCode = response.getResponse();
            // Only code 0 fills the list, and it needs the response to be an XmppSettingsResponse
            // or the cast throws ClassCastException; for any other code the list stays null.
            if (response.getResponse() == 0) {
                wiFiListInfo.mWiFiList = ((XmppSettingsResponse) response).getWifiList();
            }
            return wiFiListInfo;
        }

        return null;
    }

    public int getCode() {
        return mCode;
    }

    public List<CLXDeviceWifiInfo> getWiFiList() {
        return mWiFiList;
    }
}
