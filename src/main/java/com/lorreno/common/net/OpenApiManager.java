/*
 * Builds HTTP calls to a device reached at a gateway IP and sends them through
 * OpenHttpSend.executeIot with a ten-second timeout. Endpoint strings in IOT are format templates
 * whose %s is filled with the gateway address. Each operation packs its arguments into a map that
 * executeIot posts as JSON, and failures surface as BusinessException.
 */
package com.lorreno.common.net;

import com.google.gson.JsonObject;
import com.lorreno.opensdk.data.c;

import java.util.HashMap;

public class OpenApiManager {

    private static int TIME_OUT = 10 * 1000;
    private static int DMS_TIME_OUT = 45 * 1000;

    public static class IOT{

        private static String PREFIX = "http://";
        private static String THING_HOST = "%s:13015/things";
        private static String VERSION = "/v1";

        public static String GET_IOTDEVICEINFO_BYHOTSPORT = PREFIX + THING_HOST +VERSION + "/deviceinfo/get";
        public static String WIRELESS_WIFI_SET = PREFIX + THING_HOST + VERSION + "/wireless/wifi/set";
        public static String GET_DEVICEINFO_FORBIND = "iot.manager.GetDeviceInfoForBind";
        public static String BIND_DEVICE = "iot.manager.BindDevice";
        public static String DEVICE_LOGIN = PREFIX + THING_HOST +VERSION + "/dcs/login" ;
        public static String KEEPALIVE = PREFIX + THING_HOST + VERSION +"/dcs/keepalive" ;
        public static String REGSERVER_CONF = PREFIX + THING_HOST + VERSION +"/dcs/cloud/regserver/conf" ;

        public static String IOT_REG_CLOUD_HOST = "device-registry.example";
        public static int IOT_REG_CLOUD_PORT = 10001;
    }

    public static c getIotDeviceInfoByHotsPort(String gatewayIp) throws BusinessException {
        // A null map makes executeIot post an empty JSON object; the response is then passed to
        // c.a_2's a method and its a field is returned.
        JsonObject result = OpenHttpSend.executeIot(null, String.format(IOT.GET_IOTDEVICEINFO_BYHOTSPORT,gatewayIp),TIME_OUT);

        c.a_2 parser = new c.a_2();
        parser.a(result);

        return parser.a;
    }

    public static void regserverConf(String gatewayIp) throws BusinessException {
        HashMap<String,Object> map = new HashMap<String, Object>();
        // Sends the registry host and port from the IOT constants, serialized as
        // {"addr":...,"port":10001}.
        map.put("addr", IOT.IOT_REG_CLOUD_HOST);
        map.put("port", IOT.IOT_REG_CLOUD_PORT);

        OpenHttpSend.executeIot(map, String.format(IOT.REGSERVER_CONF,gatewayIp),TIME_OUT);
    }

    public static void setIotNetworkInfo(String gatewayIp, String wifi, String pass, String encryption) throws BusinessException {
        HashMap<String,Object> map = new HashMap<String, Object>();
        // The Wi-Fi settings travel in the JSON body, which doPost does not log.
        map.put("SSID",wifi);
        map.put("BSSID",wifi);
        map.put("encryption",encryption);
        map.put("password",pass);

        OpenHttpSend.executeIot(map, String.format(IOT.WIRELESS_WIFI_SET,gatewayIp),TIME_OUT);
    }


}
