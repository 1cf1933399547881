/*
 * Formats a byte count with one decimal place in K or M using 1024 steps.
 */
package cn.mibetia.gamecenter.util;

import java.util.Locale;

/**
 * 文件大小格式化，如 1.5M
 */
public class FormatUtils {

	/**
	 * Example: 1023 gives "1023B", 1536 gives "1.5K" and 1572864 gives "1.5M"; Locale.US keeps the
	 * decimal point a dot.
	 */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fK", size / 1024f);
		}
		return String.format(Locale.US, "%.1fM", size / (1024f * 1024f));
	}

}
