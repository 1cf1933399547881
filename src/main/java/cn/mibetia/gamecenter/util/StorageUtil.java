/*
 * Chooses where the SDK keeps files: external storage when it is mounted, else the app's internal
 * files directory; the other methods are aliases of getRootDir.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDK文件的根目录：有存储卡时为存储卡根目录，否则为应用的files目录
 */
public class StorageUtil {

	public static boolean isStorageAvailable() {
		// Only MEDIA_MOUNTED counts; read-only or removed media fall back to internal storage.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getRootDir(Context context) {
		return isStorageAvailable() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
	}

	public static File getStorageDir(Context context) {
		return getRootDir(context);
	}

	public static String getRootPath(Context context) {
		return getRootDir(context).getAbsolutePath();
	}

}
