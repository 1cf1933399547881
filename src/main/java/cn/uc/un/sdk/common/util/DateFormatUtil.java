/*
 * Formats a given date, or the current time, with a SimpleDateFormat pattern built on each call; a
 * null date gives an empty string.
 */
package cn.uc.un.sdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	public static String formatNow(String formatStr) {
		return format(new Date(), formatStr);
	}

	public static String format(Date date, String formatStr) {
		if(date == null) {
			return "";
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		return sdf.format(date);
	}
}
