/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (outside code no registry serves).
 * Analytics are not rebuilt: sessions, pages and events are accepted and nothing is recorded or
 * sent. Online config parameters answer as none set (null).
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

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

    /** No online parameter is ever set, so every key answers null. */
    public static String getConfigParams(Context context, String key) {
        return null;
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
