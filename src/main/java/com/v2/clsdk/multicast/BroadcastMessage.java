/*
 * Encodes and decodes the JSON datagrams used for LAN device discovery and registration. The two
 * builders turn a session ID and type, or a DeviceRegisterParams, into JSON bytes in the platform
 * default charset, and return null if building the JSON fails. The two parsers read a received
 * DatagramPacket into a result object that starts with a preset code and keeps it when the packet
 * is null or unusable. Otherwise code, msg, time and data are copied from the JSON.
 */
package com.v2.clsdk.multicast;

import com.v2.clsdk.utils.ByteUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类可以在组播的String字符串中（byte数组）分析相应的发现设备监控设备的状态
 *
 */

public class BroadcastMessage {

    /**
     * 发现设备的组播的字符串
     *
     * @param sessionId    会话ID（一般都是随机数）
     * @param broadcastType 发现类型
     * @return 消息字节，失败时为null
     */
    public static byte[] deviceDiscoverMsg(String sessionId, String broadcastType) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sessionId", sessionId);///< 会话ID
            jObject.put("broadcastType", broadcastType);///< 广播类型

            // getBytes() uses the platform default charset.
            return jObject.toString().getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 注册设备的组播字符串
     * @param params 注册参数；有父设备信息时 data 为数组，否则为对象
     * @return 消息字节，失败时为null
     */
    public static byte[] deviceRegisterRequestMsg(DeviceRegisterParams params) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("sessionId", params.getSessionId());
            jObject.put("commandType", params.getCommandType());
            jObject.put("URL", new String(params.getUrl()));
            jObject.put("port", params.getPort());
            jObject.put("appId", params.getAppId());
            // The shape of data depends on parentDeviceInfo. With a parent it is an array holding
            // one object with the parent's MAC, type, ID and IP over HTTP. Without one it is a
            // single object with the user ID over HTTPS.
            JSONArray jarray =new JSONArray();
            JSONObject work =new JSONObject();
            LANDeviceInfo info =params.getParentDeviceInfo();
            if(info!=null){
                work.put("mac", info.getMac());
                work.put("protocol", "HTTP");
                work.put("deviceType", info.getDeviceType());
                work.put("deviceId", info.getDeviceId());
                work.put("ip", info.getInetAddress().toString().replace("/", ""));
                jarray.put(work);
                jObject.put("data", jarray);
            }else{
                work.put("userId", params.getUserId());
                work.put("protocol", "HTTPS");
                work.put("familyId", "");
                jObject.put("data", work);
            }
           String str = String.valueOf(jObject);
           // Removes every backslash from the serialized text, including the escapes org.json puts
           // before slashes in the URL value, so the receiver sees plain slashes. Any backslash
           // inside a value is dropped too.
           str = str.replace("\\","");
            return str.getBytes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 发现处理结果
     * @param packet
     * @return DeviceDiscoverResult
     */
    public static DeviceDiscoverResult deviceDiscoverResultParse(DatagramPacket packet) {
        // Code 100302 stays in place when the packet, its data, its address or its port is
        // missing.
        DeviceDiscoverResult result = new DeviceDiscoverResult(100302);
        if (null == packet) {
            System.out.println("discover packet is null");
            return result;
        }
        
        byte[] bytes = packet.getData();
        InetAddress addr = packet.getAddress();
        int port = packet.getPort();
        // getPort() is -1 and getAddress() is null for a packet whose remote end was never set.
        if (null == bytes || null == addr || -1 == port) {
            System.out.println(String.format("invalid discover packet data, bytes=[%s], addr=[%s], port=[%s]", bytes, addr, port));
            return result;
        }
        
        // The whole backing array is decoded, not just packet.getLength() bytes.
        String packetStr = ByteUtils.byteArrayToString(bytes, 0, bytes.length);

        System.out.println("discover packet string: " + packetStr);
        try {
            JSONObject jsonObj = new JSONObject(packetStr);
            // A missing or non-numeric code makes parseInt throw NumberFormatException, which this
            // catch does not handle. A JSONException instead keeps whatever fields were set before
            // it.
            result.setCode(Integer.parseInt(jsonObj.optString("code")));
            String data = jsonObj.optString("data");
            // The sender address and port go to LANDeviceInfo.parse together with the data text.
            LANDeviceInfo deviceInfo = LANDeviceInfo.parse(data,addr,port);
            result.setData(deviceInfo);
            result.setMessage(jsonObj.optString("msg"));
            result.setTime(jsonObj.optString("time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }


    /**
     * 注册回复的处理结果
     * @param packet
     * @return DeviceRegisterResult
     */
    public static DeviceRegisterResult deviceRegisterRequestResultParse(DatagramPacket packet) {
        // Code 100304 is kept if the packet or its data is null. The data field of the register
        // reply is stored as raw text.
        DeviceRegisterResult result = new DeviceRegisterResult(100304);
        if (null == packet) {
            System.out.println("register packet is null");
            return result;
        }

        byte[] bytes = packet.getData();
        if (null == bytes) {
            System.out.println(String.format("invalid register packet data, bytes=[%s]", bytes));
            return result;
        }

        String packetStr = ByteUtils.byteArrayToString(bytes, 0, bytes.length);
        System.out.println("register packet string: " + packetStr);
        try {
            JSONObject jsonObj = new JSONObject(packetStr);
            int code = Integer.parseInt(jsonObj.optString("code"));
            String msg = jsonObj.optString("msg");
            String time = jsonObj.optString("time");
            String data = jsonObj.optString("data");
            result.setCode(code);
            result.setMessage(msg);
            result.setTime(time);
            result.setData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
