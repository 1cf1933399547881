/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (outside code no registry serves). No
 * update server exists: every check answers "no update" (status 1, no response), posted to the
 * main thread and handed to the listener set at that time, if any.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    /** The status every check reports: the running version is the latest. */
    private static final int STATUS_NO_UPDATE = 1;

    private static volatile UmengUpdateListener listener;

    public static void setAppkey(String appkey) {
    }

    public static void setChannel(String channel) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        reportNoUpdate();
    }

    public static void forceUpdate(Context context) {
        reportNoUpdate();
    }

    /** No update is ever offered, so there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
    }

    private static void reportNoUpdate() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener l = listener;
                if (l != null) {
                    l.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }
}
