/*
 * Reads an int or a string from a JSON object, returning the given default instead of throwing
 * when the key is missing or its value cannot be converted.
 */
package cn.mibetia.gamecenter.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 获取整数，否则为默认值
	 */
	public static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;

	}

	/**
	 * 获取字符串，否则为默认值
	 */
	public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;

	}
}
