/*
 * Reads and switches off the system's automatic screen-brightness mode through Settings.System,
 * using a given content resolver or the activity's own.
 */
package com.pelverix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.provider.Settings;

/**
 * 系统屏幕亮度的自动调节开关。
 */
public class ScreenBrightnessControlUtils {

    public static boolean isAutoBrightness(ContentResolver resolver) {
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            // A device that has no brightness-mode setting is reported as not automatic.
            return false;
        }
    }

    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
