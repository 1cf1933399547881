/*
 * Builds file paths under the StorageUtil root. The apk, update and temp directories come from
 * GameCenterConfig, and image files are named by hashing their URL.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.util.HashUtil;
import cn.mibetia.gamecenter.util.StorageUtil;

public class FilePaths {
  public static String getImagePath(Context context, String dir, String url) {
		// Hashing gives each URL one stable file name, so the same URL and dir map to the same
		// .png path.
		String fileName = HashUtil.hash(url);
		StringBuilder sb = new StringBuilder();
		sb.append(StorageUtil.getRootPath(context)).append("/").append(dir)
				.append("/").append(fileName).append(".png");
		return sb.toString();
	}
	
	/**
	 * Returns the path with no trailing slash; callers such as findPendingTask append the
	 * separator themselves.
	 */
	public static String getApkDir(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(StorageUtil.getRootPath(context)).append("/")
				.append(GameCenterConfig.apkDir);
		return sb.toString();
	}

	public static String getUpdateDir(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(StorageUtil.getRootPath(context)).append("/")
				.append(GameCenterConfig.updateDir);
		return sb.toString();
	}

	public static String getTempDir(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(StorageUtil.getRootPath(context)).append("/")
				.append(GameCenterConfig.tempDir);
		return sb.toString();
	}
}
