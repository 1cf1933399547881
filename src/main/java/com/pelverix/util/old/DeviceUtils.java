/*
 * Supplies a device id string from the secure settings, with a fallback.
 */
package com.pelverix.util.old;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备号:系统的 ANDROID_ID,取不到时为随机 UUID。
 */
public class DeviceUtils {

    public static String a(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank or missing id, or a lookup that throws, gives a new random UUID on each call, so
        // the result then differs between calls.
        if (id == null || id.trim().length() == 0) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
