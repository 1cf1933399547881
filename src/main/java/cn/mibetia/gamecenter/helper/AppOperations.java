/*
 * Thin wrappers that act on one download task: installing its downloaded APK, launching the
 * installed app, and pausing or starting the task through the shared DownloadManager2 instance.
 * Each does nothing when the task is null.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;

import cn.mibetia.gamecenter.download.DownloadManager2;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.model.DownloadTask2;

public class AppOperations {

	/**
	 * 安装游戏
	 */
	public static void installApp(Context context, DownloadTask2 dt) {
		if (null != dt) {
			AppUtils.installApk(context, dt.getFilePath());
		}
	}

	/**
	 * 打开游戏
	 * 
	 * @return 是否正确处理了操作
	 */
	public static boolean openApp(Context context, DownloadTask2 dt) {
		// Stays false unless an installed package was actually launched, so a null task,
		// unreadable file info or an uninstalled package all return false.
		boolean isOperated = false;

		if (null != dt) {
			// The info parsed from the downloaded file is stored back on the task, so later calls
			// skip the parse. If parsing yields null, the check below fails and the method returns
			// false.
			if (dt.getAppInfo() == null) {
				// 获得本地信息（重新赋值）
				dt.setAppInfo(AppUtils.getApkInfo(context, dt.getFilePath()));
			}
			if (dt.getAppInfo() != null && AppUtils.isInstalled(context, dt.getAppInfo().packageName)) {
				AppUtils.launchApp(context, dt.getAppInfo().packageName);
				isOperated = true;
			}
		}
		return isOperated;
	}

	/**
	 * 暂停下载任务
	 */
	public static void pauseDownload(Context context, DownloadTask2 dt) {
		if (null != dt) {
			DownloadManager2.getInstance().pauseTask(dt);
		}
	}

	/**
	 * Unlike pauseDownload, this calls startTask and passes the context along.
	 */
	public static void addDownloadTask(Context context, DownloadTask2 dt) {
		if (null != dt) {
			DownloadManager2.getInstance().startTask(dt, context);
		}
	}

}
