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

    public static int getJsonInt(JSONObject jSONObject, String string, int n) {
        if (jSONObject == null) return n;
        if (!jSONObject.has(string)) return n;
        try {
            return jSONObject.getInt(string);
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "getJsonInt", jSONException.getMessage());
        }
        return n;
    }

    public static long getJsonLong(JSONObject jSONObject, String string, long l) {
        if (jSONObject == null) return l;
        if (!jSONObject.has(string)) return l;
        try {
            return jSONObject.getLong(string);
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "getJsonLong", jSONException.getMessage());
        }
        return l;
    }

    public static String getJsonString(JSONObject jSONObject, String object, String string) {
        if (jSONObject == null) return string;
        if (!jSONObject.has(object)) return string;
        try {
            object = jSONObject.getString(object);
            if (object.equalsIgnoreCase("null")) return string;
            return object;
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "getJsonString", jSONException.getMessage());
        }
        return string;
    }

    public static Map jsonToMap(JSONObject jSONObject) {
        if (jSONObject == null) {
            return null;
        }
        JSONArray jSONArray = jSONObject.names();
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        int n = 0;
        // names() is null for an empty object
        while (jSONArray != null && n < jSONArray.length()) {
            try {
                String string = jSONArray.getString(n);
                hashMap.put(string, jSONObject.get(string));
            }
            catch (JSONException jSONException) {
                SDKLogger.error(TAG, "jsonToMap", "json", "Json\u5b57\u7b26\u4e32\u8f6cMap\u51fa\u9519", jSONException, ErrorLogConst.ERROR_LEVEL_WARNING);
            }
            ++n;
        }
        return hashMap;
    }

    public static JSONObject putValue(JSONObject jSONObject, String string, Object object) {
        if (jSONObject == null) return jSONObject;
        if (string == null) return jSONObject;
        try {
            jSONObject.put(string, object);
            return jSONObject;
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "put", jSONException.getMessage());
        }
        return jSONObject;
    }

    public static JSONObject putValueOrDefault(JSONObject jSONObject, String string, Object object, Object object2) {
        if (jSONObject == null) return jSONObject;
        if (string == null) return jSONObject;
        try {
            if (object == null) {
                jSONObject.put(string, object2);
                return jSONObject;
            }
            jSONObject.put(string, object);
            return jSONObject;
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "put", jSONException.getMessage());
        }
        return jSONObject;
    }

    public static JSONObject getJsonObject(JSONObject jSONObject, String string, JSONObject jSONObject2) {
        if (jSONObject == null) return jSONObject2;
        if (!jSONObject.has(string)) return jSONObject2;
        try {
            return jSONObject.getJSONObject(string);
        }
        catch (JSONException jSONException) {
            SDKLogger.warn(TAG, "getJsonObject", jSONException.getMessage());
        }
        return jSONObject2;
    }
}
