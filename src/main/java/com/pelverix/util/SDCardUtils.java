package com.pelverix.util;

import android.os.Environment;

/**
 * The external storage: its path, and whether it is mounted.
 */
public class SDCardUtils {

    public static String getExternalStoragePath() {
        java.io.File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
