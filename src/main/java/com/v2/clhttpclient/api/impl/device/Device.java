/*
 * Declares every IDevice operation with an empty or constant body and exposes createRequest, which
 * returns a java.lang.reflect.Proxy over Device's own interfaces rather than a Device object. The
 * constructor is private and createRequest never calls it, so none of these bodies run through the
 * returned proxy. Instead, CLInvocationHandler.invoke sends each call to the wrapper registered
 * under the method's signature, and that wrapper's result or a default value is what the caller
 * sees. Where two wrappers yield one signature, the later in sdkList serves the call. A new
 * IDevice operation needs a stub here to compile and a wrapper method with the same signature to
 * do anything.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.AddIotDoorLockResult;
import com.v2.clhttpclient.api.model.AddOrUpdateResult;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clhttpclient.api.model.CheckDeviceUpdateResult;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.EsdUpdateResult;
import com.v2.clhttpclient.api.model.GetCheckIdResultInfo;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetDoorLockDetailResult;
import com.v2.clhttpclient.api.model.GetDoorLockPwdListResult;
import com.v2.clhttpclient.api.model.GetFirmWareDetailResult;
import com.v2.clhttpclient.api.model.GetGatewayServerInfo;
import com.v2.clhttpclient.api.model.GetGroupListResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetPrivateShareListResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.model.IotCommonResult;
import com.v2.clhttpclient.api.model.ShareDeviceByBatchResult;
import com.v2.clhttpclient.api.model.ShareDeviceResult;
import com.v2.clhttpclient.api.model.ShareIdToTokenResult;
import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.protocol.device.IDevice;

import java.util.List;

import org.json.JSONObject;

/***
 * Wrapper to proxy request to the actual SDK implementation.
 */
public class Device extends BaseRequestWrapper implements IDevice {

    /**
     * Each call rebuilds the shared wrappers in CLInvocationHandler, so proxies returned earlier
     * also switch to the new dns and config.
     */
    public static IDevice createRequest(IDns dns, BaseConfiguration config) {
        return (IDevice) CLInvocationHandler.createInstance(Device.class, dns, config);
    }

    /**
     * The fields set here belong to an instance that the proxy never calls.
     */
    private Device(IDns dns, BaseConfiguration config) {
        mDns = dns;
        mConfig = config;
    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration config) {
        return null;
    }

    @Override
    public boolean setConfig(String key, String value) {
        // Forwards to CLInvocationHandler.setConfig, which updates up to four wrappers. On the
        // proxy, though, setConfig reaches only the single wrapper registered under its signature.
        return CLInvocationHandler.setConfig(key, value);
    }

    @Override
    public boolean setDeviceParams(String key, String value) {
        // Always false here, whereas Data's setDeviceParams, the shown wrapper method with this
        // name, always returns true.
        return false;
    }

    /**
     * Among the wrappers shown, Binder defines this method and getCheckId. The proxy call runs
     * there unless a wrapper later in sdkList yields the same signature.
     */
    @Override
    public <T extends BindWiredCameraInfoResult> void bindWiredCameraInfo(String token, String deviceid, String appShortPK, String username, String locale, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetCheckIdResultInfo> void getCheckId(String account, String productId, String timeZone, CLCallback<T> callback) {

    }

    /**
     * Data defines renameImage, shareFile and deleteImage. Those sign the request and send it to
     * the given cloudServer.
     */
    @Override
    public <T extends CloudRequestResult> void renameImage(String fileId, String deviceId, String name, String cloudServer, CLCallback<T> callback) {

    }

    @Override
    public <T extends TimelineShareFileResult> void shareFile(String shareEmail, String fileId, String passCode, String cloudServer, String validity, CLCallback<T> callback) {

    }

    @Override
    public <T extends CloudRequestResult> void deleteImage(String fileId, String deviceId, String cloudServer, CLCallback<T> callback) {

    }

    /**
     * The three getDeviceList overloads differ only in parameters, so each needs its own signature
     * entry to reach a wrapper. If an entry is missing, the proxy returns null and the callback is
     * never called.
     */
    @Override
    public <T extends GetDeviceListResult> void getDeviceList(List<String> deviceIds, List<String> deviceTypeFilters, String groupId,
                                                     List<String> tagIds, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetDeviceListResult> void getDeviceList(String groupId, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetDeviceListResult> void getDeviceList(CLCallback<T> callback) {

    }

    @Override
    public void getDevicesUpdateInfo(List<String> deviceIds,List<Integer> channelList, CLCallback<CheckDeviceUpdateResult> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void unregisterDevice(String deviceId, String attributeKey,
                                                              String attributeValue, int deviceType, int lanVersion, CLCallback<T> callback) {

    }

    @Override
    public <T extends ShareDeviceResult> void shareDevice(String email, String permission, String deviceId, CLCallback<T> callback) {

    }

    @Override
    public <T extends ShareDeviceByBatchResult> void shareDeviceByBatch(String devicesId, String email, String permission, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetPrivateShareListResult> void getPrivateShareList(String shareId, CLCallback<T> callback) {

    }

    @Override
    public <T extends ShareIdToTokenResult> void getSharedCameraToken(String shareId, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void cancelDeviceShare(String deviceId, String shareId, int isAll, CLCallback<T> callback) {

    }

    @Override
    public <T extends AddIotDoorLockResult> void addIOTDoorLock(String name, String iconId, String remark, String privateId, String wifiSSID, String wifiPwd,
                                                                String window, String password, String publicId, String gatewayId, String paircode, String hubPrivateId, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetDoorLockDetailResult> void getDoorLockDetail(String gatewayId, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetDoorLockPwdListResult> void getDoorLockPwdList(String lockId, String pwdType, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void bindWiredGateway(String deviceId, String pairCode, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void updateGatewayDevice(String name, int iconId, String window, String privateId, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void renameDoorLockPwd(String pwdId, String pwdName, CLCallback<T> callback) {

    }

    /**
     * Info declares a getMissedEventCount with the same parameter types, and it puts this string
     * in the request's deviceId field.
     */
    @Override
    public <T extends GetMissedEventCountResult> void getMissedEventCount(String deviceIds, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetFirmWareDetailResult> void getFirmwareDetail(String firmwareId, CLCallback<T> callback) {

    }

    /**
     * Info's version omits channelName when addrType is empty and channelNo when os is negative.
     */
    @Override
    public <T extends GetRelayIpInfoListResult> void getRelayIpInfoList(String shareId,
                                                                        String deviceId, String addrType, int os, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetGatewayServerInfo> void getGatewayServerInfo(String deviceId, CLCallback<T> callback) {

    }

    @Override
    public <T extends BellWakeUpResult> void bellWakeUp(String gatewayId, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdUpdateResult> void updateCameraStatus(String deviceId, int cameraStatus, String cameraChannel, CLCallback<T> callback) {

    }

    @Override
    public <T extends AddOrUpdateResult> void updateGroup(String operType, String optParam, String optValue, CLCallback<T> callback) {

    }

    @Override
    public <T extends GetGroupListResult> void getGroupList(CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void addDoorLockPwd(String lockId, String type, String name, String pwd, String iconId, String begin, String endTime, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void addDoorLockTempPwd(String lockId, String name, String iconId, String pwd, String begin, String endTime, CLCallback<T> callback) {

    }

    @Override
    public <T extends EsdRequestResult> void deleteGroup(String groupId, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void deleteDoorLockPwd(String pwdId, CLCallback<T> callback) {

    }

    @Override
    public <T extends IotCommonResult> void deleteIOTDoorLock(String deviceId, CLCallback<T> callback) {

    }
}
