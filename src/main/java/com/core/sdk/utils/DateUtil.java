/*
 * Converts between epoch milliseconds and date text using SimpleDateFormat patterns.
 */
package com.core.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter per call uses the default locale and time zone, and is never shared
        // between threads.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static long getMillonsByDateStr(String date) throws ParseException {
        // The default pattern has a 24-hour clock with seconds, so text without a time part fails
        // to parse.
        return getMillonsByDateStr(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static long getMillonsByDateStr(String date, String pattern) throws ParseException {
        // Throws ParseException when the start of the text does not match the pattern.
        return new SimpleDateFormat(pattern).parse(date).getTime();
    }
}
