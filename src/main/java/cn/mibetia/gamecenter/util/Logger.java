/*
 * Logging front end on android.util.Log. Each level also goes to SdkInitializer when
 * DebugConfig.logToFile is set; d, e and fail are aliases for debug and error.
 */
package cn.mibetia.gamecenter.util;

import android.util.Log;

/**
 * 日志输出，DebugConfig.logToFile打开时同时写入文件
 */
public class Logger {

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void debug(String tag, String msg) {
		// String.valueOf turns a null message into "null" for Log, while the file logger receives
		// the raw value.
		Log.d(tag, String.valueOf(msg));
		if (DebugConfig.logToFile)
			SdkInitializer.debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		if (DebugConfig.logToFile)
			SdkInitializer.info(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		if (DebugConfig.logToFile)
			SdkInitializer.warn(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void fail(String tag, String msg) {
		error(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		if (DebugConfig.logToFile)
			SdkInitializer.error(tag, msg);
	}

}
