/*
 * Turns a JSONObject into nested Java maps: nested objects become HashMaps, arrays become lists of
 * maps, and plain values are copied with their keys trimmed. The public method recurses through
 * the two private overloads, and a failure partway leaves the output map partly filled.
 */
package com.calvoria.mslict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * Keeps only object elements, so [{"a":1}, 2, "x"] becomes a list holding one map. Strings,
     * numbers and nested arrays are dropped.
     */
    private static boolean JsonToHashMap(JSONArray arrJson, ArrayList<Map<String, Object>> outHashMap) {
        try {
            for (int i = 0; i < arrJson.length(); ++i) {
                if (arrJson.get(i) instanceof JSONObject) {
                    HashMap<String, Object> outSubMap = new HashMap<>();
                    JsonToHashMap((JSONObject) arrJson.get(i), outSubMap);
                    outHashMap.add(outSubMap);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores only the listed boxed types. JSONObject.NULL and any other value are skipped, and the
     * false result is ignored by the caller.
     */
    static private boolean JsonToHashMap(String key, Object value, Map<String, Object> outHashMap) {

        if (value instanceof String || value instanceof Integer || value instanceof Float || value instanceof Double
                || value instanceof Boolean || value instanceof Long) {
            outHashMap.put(key, value);
            return true;
        }

        return false;
    }

    /**
     * The trimmed key is used, so " a " and "a" land on the same entry and the later one in
     * iteration order wins. The results of the nested conversions are not checked; only a
     * JSONException at this level returns false.
     */
    public static boolean JsonToHashMap(JSONObject jsonRoot, Map<String, Object> outHashMap) {
        try {
            for (Iterator<String> it = jsonRoot.keys(); it.hasNext(); ) {
                String rawKey = it.next();
                String k = rawKey.trim();

                if (jsonRoot.get(rawKey) instanceof JSONObject) {
                    HashMap<String, Object> subMap = new HashMap<>();
                    JsonToHashMap((JSONObject) jsonRoot.get(rawKey), subMap);
                    outHashMap.put(k, subMap);
                } else if (jsonRoot.get(rawKey) instanceof JSONArray) {
                    ArrayList<Map<String, Object>> subArrayMap = new ArrayList<>();
                    JsonToHashMap((JSONArray) jsonRoot.get(rawKey), subArrayMap);
                    outHashMap.put(k, subArrayMap);
                } else {
                    JsonToHashMap(k, jsonRoot.get(rawKey), outHashMap);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
