/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (outside code no registry serves).
 * Analytics are not rebuilt: sessions, pages and events are accepted and nothing is recorded or
 * sent. Online config parameters answer as none set (null), unless a test or the start command
 * sets them with setConfigParamsForTest.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final Map<String, String> configParams = new HashMap<String, String>();

    /** Only a test's or the start command's own call sets a parameter. */
    public static void setConfigParamsForTest(String key, String value) {
        configParams.put(key, value);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    /** A key that no test has set answers null. */
    public static String getConfigParams(Context context, String key) {
        return configParams.get(key);
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
