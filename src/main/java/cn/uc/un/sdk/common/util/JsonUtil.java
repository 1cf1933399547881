/*
 * Wraps org.json reads and writes so callers get a fallback instead of an exception. Each getter
 * returns the supplied default when the object is null, the key is absent or the value cannot be
 * converted, and logs conversion failures through SDKLogger. The put helpers ignore a null object
 * or key and return the object they were given. jsonToMap copies an object's top-level entries
 * into a HashMap.
 */
package cn.uc.un.sdk.common.util;

import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    public static int getJsonInt(JSONObject json, String key, int defaultValue) {
        if (json == null) return defaultValue;
        if (!json.has(key)) return defaultValue;
        try {
            // getInt can coerce a numeric string or a double, truncating it; a non-numeric value
            // throws and falls back to the default.
            return json.getInt(key);
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "getJsonInt", e.getMessage());
        }
        return defaultValue;
    }

    public static long getJsonLong(JSONObject json, String key, long defaultValue) {
        if (json == null) return defaultValue;
        if (!json.has(key)) return defaultValue;
        try {
            return json.getLong(key);
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "getJsonLong", e.getMessage());
        }
        return defaultValue;
    }

    public static String getJsonString(JSONObject json, String key, String defaultValue) {
        if (json == null) return defaultValue;
        if (!json.has(key)) return defaultValue;
        try {
            String value = json.getString(key);
            // A stored JSON null comes back from getString as the text "null", so this treats it,
            // and also a literal "null" string in any letter case, as missing.
            if (value.equalsIgnoreCase("null")) return defaultValue;
            return value;
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "getJsonString", e.getMessage());
        }
        return defaultValue;
    }

    public static Map jsonToMap(JSONObject json) {
        if (json == null) {
            // A null object gives null, not an empty map; an empty object gives an empty map.
            return null;
        }
        JSONArray names = json.names();
        HashMap<String, Object> map = new HashMap<String, Object>();
        int i = 0;
        // names() is null for an empty object
        while (names != null && i < names.length()) {
            try {
                String name = names.getString(i);
                // Values are kept as org.json returns them, so nested objects and arrays stay
                // JSONObject and JSONArray; an entry that fails is logged and skipped.
                map.put(name, json.get(name));
            }
            catch (JSONException e) {
                SDKLogger.error(TAG, "jsonToMap", "json", "Json\u5b57\u7b26\u4e32\u8f6cMap\u51fa\u9519", e, ErrorLogConst.ERROR_LEVEL_WARNING);
            }
            ++i;
        }
        return map;
    }

    public static JSONObject putValue(JSONObject json, String key, Object value) {
        if (json == null) return json;
        if (key == null) return json;
        try {
            // On Android a null value removes the key, and a non-finite number throws, is logged,
            // and leaves the object unchanged.
            json.put(key, value);
            return json;
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "put", e.getMessage());
        }
        return json;
    }

    public static JSONObject putValueOrDefault(JSONObject json, String key, Object value, Object defaultValue) {
        if (json == null) return json;
        if (key == null) return json;
        try {
            // A null value is replaced by defaultValue; if that is also null, put removes the key.
            if (value == null) {
                json.put(key, defaultValue);
                return json;
            }
            json.put(key, value);
            return json;
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "put", e.getMessage());
        }
        return json;
    }

    public static JSONObject getJsonObject(JSONObject json, String key, JSONObject defaultValue) {
        if (json == null) return defaultValue;
        if (!json.has(key)) return defaultValue;
        try {
            // A key whose value is not an object falls back to the default instead of throwing.
            return json.getJSONObject(key);
        }
        catch (JSONException e) {
            SDKLogger.warn(TAG, "getJsonObject", e.getMessage());
        }
        return defaultValue;
    }
}
