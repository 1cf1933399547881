package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.os.Environment;

import cn.uc.un.sdk.common.storage.StorageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作类
 */

public class FileUtil {

	public static final int BUFFER_SIZE = 8 * 1024; // 设置写入 BUFFER_SIZE

	/**
	 * Returns null when either argument is null, when the file exists and overwrite is false,
	 * or when it cannot be created. Once copying starts, in is always closed, even on failure.
	 */
	public static File copyFile(InputStream in, String destination, boolean overwrite) throws IOException {

		File destFile = null;
		
		// 入参为空时，直接返回
		if (in == null || destination == null) {
			return destFile;
		}

		destFile = new File(destination);
		// 测试父目录是否存在，如果不存在，先创建
		File pathFile = destFile.getParentFile();
		if (pathFile != null && !pathFile.exists()) {
			pathFile.mkdirs();
		}

		// 目标文件存在 并且不覆盖原文件时，返回 null
		if (destFile.exists()) {
			if (!overwrite) {
				return null;
			}
		}

		// 目标文件不存在时先创建，创建失败则返回 null
		if (!destFile.exists()) {
			if (!destFile.createNewFile()) {
				return null;
			}
		}

		byte[] temp = new byte[BUFFER_SIZE];
		int count = 0;
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(destFile); // 如果overwrite为true，则直接覆盖

			while ((count = in.read(temp)) > 0) {
				out.write(temp, 0, count);
			}
			return destFile;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Returns null for INTERNAL with a null context, or for SDCARD when external storage is not
	 * writable.
	 */
	public static String getRootDir(Context context, StorageType type) {

		String rootDir = null;

		switch (type) {
		case INTERNAL: // 存储至内部存储，只能应用自己访问
			if (context != null) {
				rootDir = context.getFilesDir().getPath();
			}
			break;
		case SDCARD: // 存储至SD卡，需要增加 sdcard write权限
			File sdcardRoot = Environment.getExternalStorageDirectory();
			if (sdcardRoot != null && sdcardRoot.canWrite()) {
				rootDir = sdcardRoot.getAbsolutePath();
			}
			break;
		}

		return rootDir;
	}

	public static boolean isSDCardMounted() {
		File sdcardRoot = Environment.getExternalStorageDirectory();
		boolean isSdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& sdcardRoot.canWrite();

		return isSdcardMounted;
	}
}
