/*
 * Thin wrapper over one private SharedPreferences file for string values.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK自己的SharedPreferences
 */
public class PreferenceUtil {

	private final SharedPreferences preferences;

	private PreferenceUtil(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		preferences = context.getSharedPreferences("ewan_gamecenter", Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getPreferences(Context context) {
		// Each call builds a new wrapper; Android caches the underlying SharedPreferences per
		// name, so all wrappers see the same data.
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the write finishes.
		preferences.edit().putString(key, value).commit();
	}

}
