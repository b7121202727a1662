/*
 * Converts between flat string maps and JSON object text. getStringMap turns every top-level value
 * into its string form, and toJsonString goes the other way.
 */
package com.fennolor.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JSONUtil {

    private JSONUtil() {
    }

    /**
     * The top-level fields of a JSON object, each as a string (an array or object as its JSON
     * text). Text that is not a JSON object gives an empty map.
     */
    public static Map<String, String> getStringMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key).toString());
            }
        } catch (JSONException e) {
            LogUtil.LogE("getStringMap: " + e.getMessage());
            // Cleared so that a parse error always gives an empty map.
            map.clear();
        }
        return map;
    }

    public static String toJsonString(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
