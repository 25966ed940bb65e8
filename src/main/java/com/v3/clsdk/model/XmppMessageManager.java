/*
 * Holds the JSON key names used in device messages and a serializer that turns any object into a
 * JSON string through reflection. The public formatObjectToJson walks the object's declared
 * fields: it copies boxed primitives and strings as they are, writes null fields as the text
 * "null" and hands every other value to the private overload. That overload recurses with a
 * growing list of classes to skip, so a chain of objects referring back to a class on the current
 * path stops instead of looping. Nested objects come back as JSON text and are stored as string
 * values, not as nested objects.
 */
package com.v3.clsdk.model;

import com.v2.clsdk.common.CLLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class XmppMessageManager {
    private static final String TAG = "XMPPMESSAGEMANAGER";

    /**
     * The private constructor blocks instantiation from outside; every member is static.
     */
    private XmppMessageManager() {
    }

    // 默认消息类别
    public static final String DefaultCategory = "camera";


    /**
     * Each constant's value is the literal key string. Note that MessageParamChecksum and
     * MessageParamCheckSum differ only in case, "checksum" versus "checkSum".
     */
    public static final String MessageSession = "msgSession";
    public static final String MessageSequence = "msgSequence";
    public static final String MessageParamChannelNo = "channelNo";
    public static final String MessageChannelNo = "msgChannelNo";
    public static final String ResponseCode = "response";
    public static final String MessageRequst = "request";
    public static final String MessageSubrequest = "subRequest";
    public static final String MessageParam = "requestParams";
    public static final String MessageCategory = "msgCategory";
    public static final String MessageTimestamp = "msgTimeStamp";
    public static final String ResponseRequest = "responseRequest";
    public static final String ResponseParams = "responseParams";
    public static final String ResponseSubrequest = "responseSubRequest";
    public static final String MessageContent = "msgContent";
    public static final String ResponseSize = "size";
    public static final String ResponseTotalSize = "totalSize";

    public static final String MessageParamMagicZoomRatio = "ratio";
    public static final String MessageParamMagicZoomXOffset = "xOffset";
    public static final String MessageParamMagicZoomYOffset = "yOffset";
    public static final String MessageParamAngle = "angle";
    public static final String MessageParamBssid = "bssid";
    public static final String MessageParamSsid = "ssid";
    public static final String MessageParamEncryption = "encryption";
    public static final String MessageParamSingal = "signal";
    public static final String MessageParamConnected = "bConnected";
    public static final String MessageParamPassword = "password";
    public static final String MessageParamNewServiceVersion = "newServiceVersion";
    public static final String MessageParamStatus = "status";
    public static final String MessageParamValueListNum = "valueListNum";
    public static final String MessageParamValueList = "valueList";
    public static final String MessageParamBattery = "battery";
    public static final String MessageParamBatteryMode = "batteryMode";
    public static final String MessageParamBatteryValue = "batteryValue";
    public static final String MessageParamStand = "stand";
    public static final String MessageParamStartTime = "startTime";
    public static final String MessageParamRepeatType = "repeatType";
    public static final String MessageParamRepeat = "repeat";
    public static final String MessageParamActiveStartTime = "activeStartTime";
    public static final String MessageParamActiveEndTime = "activeEndTime";
    public static final String MessageParamPersonID = "personID";
    public static final String MessageParamTimezone = "timezone";
    public static final String MessageParamRegionId = "id";
    public static final String MessageParamRegionEnable = "enable";
    public static final String MessageParamRegionSensitive = "sensitivity";
    public static final String MessageParamRegionLeft = "left";
    public static final String MessageParamRegionRight = "right";
    public static final String MessageParamRegionTop = "top";
    public static final String MessageParamRegionBottom = "bottom";
    public static final String MessageParamCheckSum = "checkSum";
    public static final String MessageParamAppId = "appid";
    public static final String MessageParamAccount = "account";
    public static final String MessageParamFilePath = "path";
    public static final String MessageParamValueId = "valueId";
    public static final String MessageBid = "bid";
    public static final String MessageParamFileName = "name";
    public static final String MessageParamChecksum = "checksum";
    public static final String MessageParamLength = "len";
    public static final String MessageParamValue = "value";
    public static final String MessageParamUrl = "url";
    public static final String MessageParamKey = "key";
    public static final String MessageParamPtzPan = "pan";
    public static final String MessageParamPtzTilt = "tilt";
    public static final String MessageParamPos = "pos";
    public static final String MessageParamEndTime = "endTime";

    public static final String MessageParamServiceType = "serviceType";   //服务类型的Key
    /**
     * Returns null, not "{}", for a null object or one whose class declares no fields; the private
     * overload returns "{}" in those cases.
     */
    public static String formatObjectToJson(Object easyJsonObject) {
        if (null == easyJsonObject) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // getDeclaredFields covers only the object's own class, static fields included, and
        // nothing inherited. Serializing a TcpBufferParam therefore writes srcId but not token or
        // account, which SessionParam declares.
        Field[] fields = easyJsonObject.getClass().getDeclaredFields();
        if (null == fields || fields.length <= 0) {
            return null;
        }
        for (Field field : fields) {
            try {
                // setAccessible lets private fields be read. A failure on one field is caught
                // below and logged, and only that field is left out of the result.
                field.setAccessible(true);
                Object fieldValue = field.get(easyJsonObject);
                if (null == fieldValue) {
                    // A null field is written as the four-character string "null", not as JSON
                    // null, so a reader sees a string value.
                    jsonObject.put(field.getName(), String.valueOf(fieldValue));
                } else if (isNormalDataType(fieldValue)) {
                    jsonObject.put(field.getName(), fieldValue);
                } else {  // custom data type
                    // Seeding the skip list with the top-level class means a nested object
                    // pointing back to that class is not walked again. For example, A holding B
                    // holding an A serializes B without that A field.
                    List<Class<?>> ignoredClassList = new ArrayList<Class<?>>();
                    ignoredClassList.add(easyJsonObject.getClass());
                    // The nested result is JSON text stored as a string value, so it appears
                    // escaped inside the outer object rather than as a nested object.
                    jsonObject.put(field.getName(), formatObjectToJson(ignoredClassList, fieldValue));
                }
            } catch (Exception e) {
                CLLog.info(TAG, e, "formatObjectToJson occur unexpectd error");
            }
        }

        return jsonObject.toString();
    }

    /**
     * Boxed primitives and String count as plain values; anything else, collections and arrays
     * included, is walked field by field. An array class declares no fields, so an array value
     * comes out as "{}".
     */
    private static boolean isNormalDataType(Object object) {
        return object instanceof Integer
                || object instanceof Double
                || object instanceof Float
                || object instanceof Character
                || object instanceof Byte
                || object instanceof Short
                || object instanceof Long
                || object instanceof String
                || object instanceof Boolean;
    }



    /**
     * The skip list holds the classes of the objects on the current path. The method returns "{}"
     * for null or field-less objects, so the caller always has JSON text to store.
     */
    private static String formatObjectToJson(List<Class<?>> ignoredClassList, Object easyJsonObject) {
        JSONObject jsonObject = new JSONObject();
        if (null == easyJsonObject) {
            return jsonObject.toString();
        }
        Field[] fields = easyJsonObject.getClass().getDeclaredFields();
        if (null == fields || fields.length <= 0) {
            return jsonObject.toString();
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object fieldValue = field.get(easyJsonObject);
                if (null == fieldValue) {
                    jsonObject.put(field.getName(), String.valueOf(fieldValue));
                } else if (isNormalDataType(fieldValue)) {
                    jsonObject.put(field.getName(), fieldValue);
                } else {  // custom data type
                    // A value whose class is already on the path is dropped without writing a key.
                    // This applies to any object of that class, not only the same instance.
                    if (!ignoredClassList.contains(fieldValue.getClass())) {
                        // Each branch builds its own extended copy of the list, so sibling fields
                        // do not see each other's classes and only the current path is excluded.
                        List<Class<?>> totalIgnoredClassList = new ArrayList<Class<?>>();
                        totalIgnoredClassList.addAll(ignoredClassList);
                        totalIgnoredClassList.add(easyJsonObject.getClass());
                        jsonObject.put(field.getName(), formatObjectToJson(totalIgnoredClassList, fieldValue));
                    }
                }
            } catch (Exception e) {
                CLLog.info(TAG, e, "formatObjectToJson with igored class occur unexpectd error");
            }
        }

        return jsonObject.toString();
    }
}
