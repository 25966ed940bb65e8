package com.v2.proxy;

import com.v2.clsdk.multicast.DeviceDiscoverParams;
import com.v2.clsdk.multicast.DeviceDiscoverTask;
import com.v2.clsdk.multicast.DeviceRegisterParams;
import com.v2.clsdk.multicast.DeviceRegisterTask;
import com.v3.clsdk.protocol.OnCameraMessageListener;

/**
 * These calls are routed like the rest, by signature, to whichever registered object matches,
 * including the CLSDK instance. If nothing matches, a default value comes back and no exception is
 * raised.
 */
public interface SDKProtocolBase extends SDKInfo, Account, IOpenModule {
    /**
     * 设备发现, 用于局域网扫描设备
     *
     * @param deviceDiscoverParams 设备发现所需要的参数
     * @param callback             设备发现的回调
     */
    void deviceDiscover(DeviceDiscoverParams deviceDiscoverParams,
                        DeviceDiscoverTask.DeviceDiscoverCallback callback);

    /**
     * 停止设备发现
     */
    void stopDeviceDiscovery();

    /**
     * 设备注册
     *
     * @param deviceRegisterParams 配网参数
     * @param callback             注册回调
     */
    void deviceRegister(DeviceRegisterParams deviceRegisterParams,
                        DeviceRegisterTask.DeviceRegisterCallback callback);

    /**
     * 注册相机消息监听回调
     * @param listener  消息监听回调
     */
    void registerCameraMessageListener(OnCameraMessageListener listener);

    /**
     * 取消相机消息监听回调
     */
    void unRegisterCameraMessageListener(OnCameraMessageListener listener);

    /**
     * 开始配网SMARTLINK
     * @param: ssid 	wifi名
     * @param: password 密码
     * @param: mode  	配置模式
     */
    void startSmartLink(String ssid, String password, int mode);
    /**
     * 停止配网SMARTLINK
     */
    void stopSmartLink();
    /**
     * 设置SMARTLINK配网参数
     */
    void setSmartLinkParam(String udpInterval, int tcpInterval, int timeOut);

    /**
     * 获取购买云存储服务的购买地址
     *
     * @param: deviceId - 设备ID
     */
    String getIPCPurchaseUrl(final String deviceId);

    /**
     * 获取购买国际化云存储服务的购买地址
     *
     * @param: deviceId - 设备ID
     * @param: language - 语言
     */
    String getIPCInternationalPurchaseUrl(final String deviceId, String language);

    /**
     * A failure here is only printed, because void calls swallow routing errors.
     */
    void logout();
}
