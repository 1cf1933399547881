package cn.uc.un.sdk.core;

import android.app.Activity;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * sdkcore包 下载,更新核心类
 */
public class CoreDownloader {

	/**
	 * 日志TAG
	 */
	static final String tag = CoreDownloader.class.getSimpleName();
	
	/**
	 * 下载并替换sdkcore包
	 * @param activity
	 * @param lock
	 * @param fileName
	 * @param urlStr
	 * @param md5
	 * @param saveFolder
	 * @param fromVersion
	 * @param toVersion
	 */
	public static void download(Activity activity, ReentrantReadWriteLock lock, String fileName,
										String urlStr, String md5, String saveFolder,
												int fromVersion, int toVersion) {
		startDownload(activity, lock, fileName, urlStr, md5, saveFolder, fromVersion, toVersion);
	}
	
	/**
	 * 启动下载线程
	 * @param activity
	 * @param lock
	 * @param fileName
	 * @param urlStr
	 * @param md5
	 * @param saveFolder
	 * @param fromVersion
	 * @param toVersion
	 */
	private static void startDownload(Activity activity, ReentrantReadWriteLock lock, String fileName,
												String urlStr, String md5, String saveFolder,
													int fromVersion, int toVersion){
		new DownloadThread(saveFolder, fileName, urlStr, md5, lock, fromVersion, toVersion).start();
	}
}
