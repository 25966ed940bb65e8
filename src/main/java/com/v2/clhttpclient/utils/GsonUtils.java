/*
 * Wraps one shared Gson instance, built once with a custom reader for TimelineClipResult, and
 * offers helpers that turn JSON into models, lists or strings. Parse errors are printed and become
 * a null return instead of being thrown. A separate org.json path flattens a JSON object into a
 * string map with every backslash removed.
 */
package com.v2.clhttpclient.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.v2.clhttpclient.api.model.TimelineClipResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json序列化或反序列化工具
 */
public class GsonUtils {

    private static Gson gson = null;

    /**
     * Reads a TimelineClipResult by hand so that "fileId" may be either one number or an array of
     * numbers; both end up as a list.
     */
    private static  JsonDeserializer<TimelineClipResult> mTimelineClipResultJsonDeserializer = new JsonDeserializer<TimelineClipResult>() {
        @Override
        public TimelineClipResult deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context) throws JsonParseException {
            JsonObject jobj = json.getAsJsonObject();
            List<Long> ids = new ArrayList<Long>();

            // A missing "code" gives 0; a present value must be numeric, or getAsInt throws out of
            // deserialize.
            int code =  jobj.get("code") == null ? 0 : jobj.get("code").getAsInt();
            String error = null;
            String description = null;
            // A missing field becomes "". An explicit JSON null leaves the field null. A value that
            // getAsString rejects throws UnsupportedOperationException; if "error" throws,
            // "description" is never read and stays null as well.
            try {
                error = jobj.get("error") == null ? "" : jobj.get("error").isJsonNull() ? null : jobj.get("error").getAsString();
                description = jobj.get("description") == null ? "" : jobj.get("description").isJsonNull() ? null : jobj.get("description").getAsString();
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            // Example: "fileId": 7 gives [7] and "fileId": [7, 8] gives [7, 8]; a JSON null or an
            // object adds nothing, leaving the list empty.
            if (jobj.get("fileId") != null) {
                JsonElement idsElement = jobj.get("fileId");
                if (idsElement.isJsonArray()) {
                    JsonArray jsonArray = idsElement.getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // A non-numeric element makes getAsLong throw, and nothing here catches
                        // it.
                        ids.add(jsonArray.get(i).getAsLong());
                    }
                } else if (idsElement.isJsonPrimitive()){
                    ids.add(jobj.get("fileId").getAsLong());
                }
            }

            return new TimelineClipResult(code, error, description, ids);
        }
    };

    private GsonUtils() {
    }

    static {
        // Runs once when the class loads, and the field is never reassigned, so the gson != null
        // checks in the helpers below always pass.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            // 指定特定类型的解析器
            builder.registerTypeAdapter(TimelineClipResult.class,mTimelineClipResultJsonDeserializer);
            gson = builder.create();
        }
    }

    /**
     * 将json字符串转换为对应的结构T.
     */
    public static <T> T gsonToModel(String json, Class<T> clazz) {
        if (gson != null) {
            try {
                // Only JsonSyntaxException is mapped to null; Gson itself also returns null for a
                // null or empty json string.
                return gson.fromJson(json, clazz);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将json字符串转换为对应的结构T.
     */
    public static <T> T gsonToModel(String json, Type type) {
        if (gson != null) {
            try {
                return gson.fromJson(json, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将json数组转换为对应的列表.
     */
    public static <T> List<T> gsonToList(String json, Class<T[]> clazz) {
        if (gson != null) {
            try {

                T[] array = gson.fromJson(json, clazz);
                // Arrays.asList wraps the parsed array, so the returned list has a fixed size and
                // add or remove throws UnsupportedOperationException.
                return array == null ? null : Arrays.asList(array);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 将对象序列化成Json
     */
    public static String toJson(Object object) {
        if (gson != null) {
            try {
                return gson.toJson(object);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param json String
     * @return HashMap<String, String>
     *
     * convert Json string to hashMap
     */
    public static HashMap<String, String> convertToHashMap(String json) {
        // A null or empty string returns null without parsing; "{}" returns an empty map instead.
        if (TextUtils.isEmpty(json)) return null;

        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Any JSONException, whether from parsing or from reading a value, drops the
                // partly filled map and returns null.
                String value = jsonObject.getString(key);
                // Every backslash is removed from key and value, so a decoded value a\b becomes
                // ab. Keys that become equal after this overwrite one another, and the later one
                // in iteration wins.
                String cleanKey = key.replaceAll("\\\\", "");
                String cleanVal = value.replaceAll("\\\\","");
                hashMap.put(cleanKey, cleanVal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return hashMap;
    }

}
