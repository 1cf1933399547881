/*
 * Reports the active connection as "wifi" or "mobile", or "" when nothing is connected.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络类型：wifi、mobile，无网络时为空串
 */
public class NetUtil {

	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return "";
		// Any connected type other than Wi-Fi, such as Ethernet, is also reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

}
