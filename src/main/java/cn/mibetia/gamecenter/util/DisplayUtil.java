/*
 * Reads device and app identifiers. Each telephony, Wi-Fi and package getter catches every
 * exception, for example a missing permission, and returns "" in place of null, so callers never
 * receive null. getDeviceCode prefers the IMEI and falls back to a hash.
 */
package cn.mibetia.gamecenter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：设备码、机型、系统版本、IMEI、IMSI、MAC、应用版本
 */
public class DisplayUtil {

	/** 设备码：IMEI，取不到时为ANDROID_ID的摘要 */
	public static String getDeviceCode(Context context) {
		// StringUtil2.isEmpty treats a blank IMEI as missing, so "" from a failed read falls
		// through to the hash.
		String imei = getImei(context);
		if (!StringUtil2.isEmpty(imei))
			return imei;
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Gives the MD5 hex of ANDROID_ID, or of the model name when ANDROID_ID is null; the model
		// fallback gives the same code on every device of that model.
		return HashUtil.hash(androidId == null ? Build.MODEL : androidId);
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMac(Context context) {
		try {
			// Uses the application context for the Wi-Fi service.
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wm.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}

	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		// The top of the window's visible frame is the height of the status bar above it; it is 0
		// when the window covers the status bar.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

}
