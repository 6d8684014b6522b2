/*
 * Null-tolerant readers over org.json objects. Each returns the caller's default, or null for
 * nested values, instead of throwing when the object is null, the key is absent or the value has
 * the wrong type.
 */
package com.selrito.androidtv.utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one value from a JSON object; a null object, a missing key or a value of another type
 * gives the default (or null).
 */
public class JsonData {

    public static String getString(JSONObject jsonObject, String key, String defaultValue) {
        // isNull also covers an explicit JSON null, which optString would otherwise turn into the
        // text "null".
        if (jsonObject == null || jsonObject.isNull(key)) {
            return defaultValue;
        }
        return jsonObject.optString(key, defaultValue);
    }

    public static int getInt(JSONObject jsonObject, String key, int defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        // optInt also accepts numeric strings and truncates decimals, so "12" and 12.7 both read
        // as 12.
        return jsonObject.optInt(key, defaultValue);
    }

    public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {
        if (jsonObject == null) {
            return defaultValue;
        }
        return jsonObject.optBoolean(key, defaultValue);
    }

    public static JSONObject getJSONObject(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONObject(key);
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONArray(key);
    }
}
