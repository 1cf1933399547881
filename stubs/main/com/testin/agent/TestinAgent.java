/*
 * Stand-in for the Testin crash-reporting SDK's TestinAgent (outside code no registry serves).
 * Crash reporting is not rebuilt: nothing is sent anywhere; an uploaded exception is written to
 * this process's log.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

public class TestinAgent {

    public static void init(Context context, String appKey, String channel) {
    }

    public static void onStart(Context context) {
    }

    public static void onStop(Context context) {
    }

    public static void uploadException(Context context, String message, Throwable throwable) {
        Log.w("TestinAgent", message, throwable);
    }
}
