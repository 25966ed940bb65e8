/*
 * Builds and sends signed requests for IoT gateway and smart device operations through one lazily
 * created instance. Every request method first checks the SDK product key, and all but
 * getDeviceTypeList also check a cloud token; if either is empty it returns early and makes no
 * network call. It then fills a JSONObject with accessKey, time and usually token, adds its own
 * fields, and adds a sig computed by IOTServiceUtils over everything set so far. Finally it posts
 * the object to a path on the IoT domain from CLDNS. List and detail calls turn the reply's data
 * text into models with GsonUtils only when the code is "0"; the other calls return the parsed
 * IOTHttpResponse as is.
 */
package com.v2.clsdk.iot;

import android.text.TextUtils;

import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.utils.GsonUtils;
import com.v2.clsdk.CLSDK;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ClSDKUtils;
import com.v2.clsdk.dns.CLDNS;
import com.v2.clsdk.iot.model.IOTDeviceDatailInfo;
import com.v2.clsdk.iot.model.IOTDeviceInfo;
import com.v2.clsdk.iot.model.IOTDeviceType;
import com.v2.clsdk.iot.model.IOTGateWayInfo;
import com.v2.clsdk.iot.model.IOTGetEventListInfo;
import com.v2.clsdk.iot.model.IOTHttpResponse;
import com.v2.clsdk.iot.result.IOTDeviceDatailResult;
import com.v2.clsdk.iot.result.IOTDeviceTypeListResult;
import com.v2.clsdk.iot.result.IOTGateWayListResult;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;
import com.v2.clsdk.iot.result.IOTGetEventListResult;

import org.json.JSONException;
import org.json.JSONObject;

public class IOTDeviceManager {
    /**
     * Sent as the type field by updateGatewayName; it is public and not final, so assigning it
     * changes what later requests send.
     */
    public static int TYPE_GATEWAY = 1;
    /**
     * Has no initializer, so it holds 0 by Java default; updateSmartDeviceInfo sends this value as
     * type.
     */
    public static int TYPE_SMART_DEVICE;
    /**
     * Open/close values for updateDeviceStatus, whose status parameter is a String, so these ints
     * must be turned into text such as "1" before being passed.
     */
    public static int STATUS_OPEN = 1;
    public static int STATUS_CLOSE = 0;
    private static final String TAG = "IOTDeviceManager";
    /**
     * Holds the single instance handed out by getInstance.
     */
    private static IOTDeviceManager mDeviceManager;
    /**
     * Success code from the server; list and detail data are parsed only when the response code
     * equals it.
     */
    private static final String RESPONSE_OK = "0";
    /**
     * Paths appended to the IoT domain. URL_BIND_MAC serves both bindGateway and addDoorLock.
     * URL_EVENT_LIST is used for gateway events and URL_GET_EVENT_LIST for smart device events.
     */
    private static final String URL_GET_DEVICE_DETAIL = "/iot/v1/sd/detail.json";
    private static final String URL_DEVICE_TYPES = "/iot/v1/device/types.json";
    private static final String URL_GATEWAY_LIST = "/iot/v1/gw/list.json";
    private static final String URL_GET_IOT_DEVICE_LIST = "/iot/v1/sd/list.json";
    private static final String URL_GET_ALL_DEVICE_LIST = "/iot/v1/device/list.json";
    private static final String URL_BIND_MAC = "/iot/v1/gw/wired/bind.json";
    private static final String URL_GET_EVENT_LIST = "/iot/v1/sd/event/list.json";
    private static final String URL_EVENT_LIST = "/iot/v1/gw/event/list.json";
    private static final String URL_UPDATE_DEVICE = "/iot/v1/device/update.json";
    private static final String URL_ADD_IOT_DEVICE = "/iot/v1/sd/add.json";
    private static final String URL_DELETE_URL = "/iot/v1/device/delete.json";
    private static final String URL_UPDATE_DEVICE_DEFENSE = "/iot/v1/device/defense.json";

    /**
     * Private, so instances come only from getInstance.
     */
    private IOTDeviceManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IOTDeviceManager getInstance() {
        if (mDeviceManager == null) {
            mDeviceManager = new IOTDeviceManager();
        }
        return mDeviceManager;
    }


    /**
     * Fetches the device type catalogue. Unlike the other calls it needs only the product key, not
     * a cloud token, so the request carries just accessKey, time and sig.
     */
    public IOTDeviceTypeListResult getDeviceTypeList() {
        IOTDeviceTypeListResult result = new IOTDeviceTypeListResult();
        // Preset failure code, so the early return below reports "-1" with a message; once a
        // request is sent, the server's code replaces it.
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            result.setMessage("productKey is null");
            return result;
        }
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.putOpt("accessKey", productKey);
            requestJsonObject.putOpt("time", ClSDKUtils.getCurrentTimeStamp());
            // The signature is taken before sig is added, so it covers accessKey and time but not
            // itself; any field put after this line would go out unsigned.
            String sign = IOTServiceUtils.signatureWithMD5V1(requestJsonObject);
            requestJsonObject.putOpt("sig", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_DEVICE_TYPES, requestJsonObject);
        // The type list is filled only on "0"; for any other code the list stays unset and only
        // the server's message and code are passed through.
        if (RESPONSE_OK.equals(response.getCode())) {
            result.setDeviceTypeList(GsonUtils.gsonToList(response.getData(), IOTDeviceType[].class));
        }
        result.setMessage(response.getMsg());
        result.setCode(response.getCode());
        return result;

    }

    /**
     * Deletes a gateway or smart device identified by type and mac, and returns the server's
     * parsed reply unchanged.
     */
    public IOTHttpResponse deleteDevice(int type, String mac) {
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }

        // The full cloud token; bindGateway and addDoorLock check the short token instead.
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "cloud token is null");
            response.setMsg("token is null");
            return response;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("type", type);
            // putOpt skips null values, so a null mac leaves the key out of both the signed text
            // and the request.
            object.putOpt("mac", mac);
            // sig is computed from the object as built so far and then added, so it must stay the
            // last field put.
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(),
                URL_DELETE_URL, object);
    }

    /**
     * 修改网关
     */
    public IOTHttpResponse updateGatewayName(String gatewayMac, String newName) {
        return updateDeviceStatus(gatewayMac, TYPE_GATEWAY, newName, null);
    }

    /**
     * 修改智能设备信息
     */
    public IOTHttpResponse updateSmartDeviceInfo(String mac, String name, String status) {
        return updateDeviceStatus(mac, TYPE_SMART_DEVICE, name, status);
    }

    /**
     * 修改设备（网关/智能设备）
     *
     * @param mac    设备号
     * @param type   类型 TYPE_GATEWAY TYPE_SMART_DEVICE
     * @param name   设备Name,网关时传network name, 智能设备时传DeviceName
     * @param status 设备状态 STATUS_OPEN STATUS_CLOSE 如果只修改名称 传 null
     */
    private IOTHttpResponse updateDeviceStatus(String mac, int type, String name, String status) {
        // Shared by updateGatewayName and updateSmartDeviceInfo; builds one update.json request
        // whose optional fields depend on which arguments are non-null.
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");

        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }

        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "cloud token is null");
            response.setMsg("token is null");
            return response;
        }

        String currentTimeStamp = ClSDKUtils.getCurrentTimeStamp();

        JSONObject object = new JSONObject();
        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTimeStamp);

            object.putOpt("mac", mac);
            object.putOpt("type", type);
            // A null name or status leaves that key out of both the signature and the request. For
            // example, updateGatewayName("A1", "Home") sends mac "A1", type 1 and name "Home",
            // with no status key.
            if (name != null) {
                object.putOpt("name", name);
            }
            if (status != null) {
                object.putOpt("status", status);
            }

            String sign = IOTServiceUtils.signatureWithMD5V1(object);

            object.putOpt("sig", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server reply is returned without checking its code; callers read getCode themselves.
        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_UPDATE_DEVICE, object);
    }

    /**
     * 获取网关列表
     */
    public IOTGateWayListResult getGateWayList() {
        // Lists the gateways for the signed-in account, sending the account from CloudManager
        // under the key userMail.
        IOTGateWayListResult result = new IOTGateWayListResult();
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            result.setMessage("productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "cloud token is null");
            result.setMessage("token is null");
            return result;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();
        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("userMail", CloudManager.getInstance().getAccount());
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_GATEWAY_LIST, object);
        result.setCode(response.getCode());

        // The gateway list is filled only on "0"; any other code leaves it unset, while message
        // and code still come from the reply.
        if (RESPONSE_OK.equals(response.getCode())) {
            result.setGateWayList(GsonUtils.gsonToList(response.getData(), IOTGateWayInfo[].class));
        }

        result.setMessage(response.getMsg());
        result.setCode(response.getCode());
        return result;
    }

    /**
     * Binds a wired gateway by its MAC. It authenticates with the short token and sends the
     * account as userName together with appShortPk.
     */
    public IOTHttpResponse bindGateway(String gwMac, String appShortPk) {
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");

        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }
        // Uses the short token rather than the full one, so a session without a short token fails
        // here with "short token is null".
        String token = CloudManager.getInstance().getShortToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "short token is null");
            response.setMsg("short token is null");
            return response;
        }

        String time = ClSDKUtils.getCurrentTimeStamp();

        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", time);
            object.putOpt("userName", CloudManager.getInstance().getAccount());
            object.putOpt("gwMac", gwMac);
            object.putOpt("appShortPk", appShortPk);

            String sign = IOTServiceUtils.signatureWithMD5V1(object);
            object.putOpt("sig", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_BIND_MAC, object);
    }

    /**
     * 添加门锁设备
     */
    public IOTHttpResponse addDoorLock(String gwMac, String appShortPk) {
        // Posts to the same bind path as bindGateway with the same fields, plus appToken and type
        // "1".
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");

        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }
        String token = CloudManager.getInstance().getShortToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "short token is null");
            response.setMsg("short token is null");
            return response;
        }

        String time = ClSDKUtils.getCurrentTimeStamp();

        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", time);
            object.putOpt("userName", CloudManager.getInstance().getAccount());
            object.putOpt("gwMac", gwMac);
            object.putOpt("appShortPk", appShortPk);
            // The full token is read here without an emptiness check; if it is null, putOpt omits
            // appToken and the request is still sent.
            object.putOpt("appToken", CloudManager.getInstance().getToken());
            // type is sent as the text "1", not an int; because the signature is taken over the
            // JSON text, changing its form changes the sig.
            object.putOpt("type", "1");
            String sign = IOTServiceUtils.signatureWithMD5V1(object);
            object.putOpt("sig", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_BIND_MAC, object);
    }

    /**
     * Adds a smart device of the given type code under a gateway, and returns the server's reply
     * unchanged.
     */
    public IOTHttpResponse addIOTDevice(String deviceTypeCode, String gwMac) {
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");

        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            response.setMsg("token is null");
            return response;
        }

        String time = ClSDKUtils.getCurrentTimeStamp();

        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", time);
            object.putOpt("deviceTypeCode", deviceTypeCode);
            object.putOpt("gwMac", gwMac);
            String sign = IOTServiceUtils.signatureWithMD5V1(object);
            object.putOpt("sig", sign);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_ADD_IOT_DEVICE, object);
    }

    /**
     * 获取设备（网关/智能设备）详情信息
     */
    public IOTDeviceDatailResult getDeviceDetail(String gwMac, String deviceMac) {
        // No "-1" code is preset here, so the two early returns hand back a result with its
        // default code and no message.
        IOTDeviceDatailResult result = new IOTDeviceDatailResult();
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            return result;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("gwMac", gwMac);
            // The device MAC goes out under the key sdMac, alongside the gateway's gwMac.
            object.putOpt("sdMac", deviceMac);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_GET_DEVICE_DETAIL, object);

        // Parses data as a single IOTDeviceDatailInfo object rather than a list, and only when the
        // code is "0".
        if (RESPONSE_OK.equals(response.getCode())) {
            result.setDeviceDatailInfo(GsonUtils.gsonToModel(response.getData(), IOTDeviceDatailInfo.class));
        }
        result.setMessage(response.getMsg());
        result.setCode(response.getCode());
        return result;
    }

    /**
     * 获取智能设备事件列表
     */
    public IOTGetEventListResult getEventList(String deviceMac, long startTime, long endTime, int size) {
        IOTGetEventListResult result = new IOTGetEventListResult();
        // The early returns below set no message, so a caller sees only code "-1".
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            return result;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("sdMac", deviceMac);
            // Times go out as decimal strings while pageSize stays an int; for example, startTime
            // 1000 is sent as "1000". Both forms are part of the signed JSON text.
            object.putOpt("startTime", String.valueOf(startTime));
            object.putOpt("endTime", String.valueOf(endTime));
            object.putOpt("pageSize", size);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_GET_EVENT_LIST, object);

        // The literal "0" here is the same value as RESPONSE_OK.
        if ("0".equals(response.getCode())) {
            result.setEventListInfo(GsonUtils.gsonToModel(response.getData(), IOTGetEventListInfo.class));
        }
        result.setMessage(response.getMsg());
        result.setCode(response.getCode());

        return result;
    }

    /**
     * 获取网关事件列表
     */
    public IOTGetEventListResult getEventListByGwMac(String gwMac, long startTime, long endTime, int size) {
        // Same flow as getEventList, but keyed by gwMac and sent to the gateway event path.
        IOTGetEventListResult result = new IOTGetEventListResult();
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            return result;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("gwMac", gwMac);
            object.putOpt("startTime", String.valueOf(startTime));
            object.putOpt("endTime", String.valueOf(endTime));
            object.putOpt("pageSize", size);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_EVENT_LIST, object);

        if ("0".equals(response.getCode())) {
            result.setEventListInfo(GsonUtils.gsonToModel(response.getData(), IOTGetEventListInfo.class));
        }
        result.setMessage(response.getMsg());
        result.setCode(response.getCode());

        return result;
    }

    /**
     * 获取设备列表
     */
    public IOTGetDeviceListResult getDeviceList(String gatewayMac) {
        // Lists the smart devices under one gateway, sending userMail and gwMac; putOpt drops a
        // null gatewayMac from the request.
        IOTGetDeviceListResult result = new IOTGetDeviceListResult();
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            return result;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();

        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("userMail", CloudManager.getInstance().getAccount());
            object.putOpt("gwMac", gatewayMac);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_GET_IOT_DEVICE_LIST, object);

        if (RESPONSE_OK.equals(response.getCode())) {
            result.setDeviceInfoList(GsonUtils.gsonToList(response.getData(), IOTDeviceInfo[].class));
        }

        result.setMessage(response.getMsg());
        result.setCode(response.getCode());

        return result;

    }

    /**
     * 获取账号下所有设备(网关设备 and 智能设备)
     */
    public IOTGetDeviceListResult getAllDeviceList() {
        // Lists every gateway and smart device on the account using only the common signed fields.
        // Its early returns log at info level and set no message.
        IOTGetDeviceListResult result = new IOTGetDeviceListResult();
        result.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.i(TAG, "productKey is null");
            return result;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.i(TAG, "token is null");
            return result;
        }
        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();
        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        IOTHttpResponse response = IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_GET_ALL_DEVICE_LIST, object);

        if (RESPONSE_OK.equals(response.getCode())) {
            // Uses the same IOTDeviceInfo model as getDeviceList.
            result.setDeviceInfoList(GsonUtils.gsonToList(response.getData(), IOTDeviceInfo[].class));
        }

        result.setMessage(response.getMsg());
        result.setCode(response.getCode());
        return result;
    }

    /**
     * 修改 设备/网关 布防撤防 开关
     *
     * @param status ： 0:不布防 1:布防
     */
    public IOTHttpResponse updateDeviceDefenseStatus(int type, String mac, int status) {
        // Sets the arm switch of a gateway or device. status goes out under the key defense as an
        // int, unlike the String status of updateDeviceStatus.
        IOTHttpResponse response = new IOTHttpResponse();
        response.setCode("-1");
        String productKey = CLSDK.getProductKey();
        if (TextUtils.isEmpty(productKey)) {
            CLLog.d(TAG, "productKey is null");
            response.setMsg("productKey is null");
            return response;
        }
        String token = CloudManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            CLLog.d(TAG, "token is null");
            response.setMsg("token is null");
            return response;
        }

        String currentTime = ClSDKUtils.getCurrentTimeStamp();
        JSONObject object = new JSONObject();
        try {
            object.putOpt("accessKey", productKey);
            object.putOpt("token", token);
            object.putOpt("time", currentTime);
            object.putOpt("type", type);
            object.putOpt("mac", mac);
            object.putOpt("defense", status);
            object.putOpt("sig", IOTServiceUtils.signatureWithMD5V1(object));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the parsed server reply as is.
        return IOTServiceUtils.parseDataFromServer(CLDNS.getIotDomain(), URL_UPDATE_DEVICE_DEFENSE, object);

    }
}
