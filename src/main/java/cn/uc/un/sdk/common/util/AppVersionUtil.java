/*
 * Builds one diagnostic string from this app's version name and code plus the device's OS release,
 * SDK level, manufacturer, model and CPU ABI, and returns an empty string when the package lookup
 * fails.
 */
package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * 应用版本相关信息
 */
public class AppVersionUtil {
    private static final String TAG = AppVersionUtil.class.getSimpleName();

	/**
	 * 获取App的版本信息
	 * 
	 * @param context App的上下文
	 * @return App的版本相关信息字符串
	 */
	public static String getAppVersionInfo(Context context) {
		String versionInfo = "";

        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
		try {
            // Looks up the app's own package; GET_ACTIVITIES also loads activity info, which this
            // method never reads.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "", e);
		}

        if (pi == null) {
			return versionInfo;
		}

        // Sections are joined with no separator between them, so version name 1.2 with code 5
        // gives "App Version: 1.2_5OS Version: ...", and the model and ABI run together.
        versionInfo =
                "App Version: " + pi.versionName + "_" + pi.versionCode + "OS Version: "
                        + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT
                        + "Vendor: " + Build.MANUFACTURER + "Model: "
                        + Build.MODEL + "" + Build.CPU_ABI;

		return versionInfo;
	}
}
