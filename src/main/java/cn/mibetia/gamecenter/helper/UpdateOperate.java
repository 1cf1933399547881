/*
 * Static actions the game list uses on a GameItem: start or remove its download through
 * DownloadManager2, launch it when installed, install its downloaded APK, and check for updates.
 * The item methods do nothing for a null item. checkUpdate sends a request only while CacheManager
 * holds no category info. It guards that request with the RequestThrottle lock for REQUEST_110005
 * and releases the lock on success or failure, so the lock's 30-second expiry is only a fallback.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;
import android.content.Intent;

import cn.mibetia.gamecenter.config.ServerUrls;
import cn.mibetia.gamecenter.download.DownloadManager2;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;

public class UpdateOperate {

	/**
	 * 启动下载任务
	 * @param context 上下文
	 * @param item 游戏信息
	 */
	public static void startDownload(Context context, GameItem item) {
		if (item == null) {
			return;
		}
		
		DownloadManager2.getInstance().startTask(item, context);
	}

	/**
	 * 移除下载任务
	 * @param context 上下文
	 * @param item 游戏信息
	 */
	public static void cancelDownload(Context context, GameItem item) {
		if (item == null) {
			return;
		}
		
		DownloadManager2.getInstance().removeTask(item);
	}

	/**
	 * 打开应用
	 * @param context 上下文
	 * @param item 游戏信息
	 * @return 是否打开，true-打开，false-未打开
	 */
	public static boolean openPackage(Context context, GameItem item) {
		if (item == null) {
			return false;
		}

		// Returns true only when the package is installed and was opened.
		if (AppUtils.isInstalled(context, item.getPackagename())) {
			AppUtils.launchApp(context, item.getPackagename());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 安装更新包
	 * @param context 上下文
	 * @param item 游戏信息
	 */
	public static void installUpdate(Context context, GameItem item) {
		if (item == null) {
			return;
		}

		Logger.e("UpdateOperate", "item.getUpdateflag() = "
				+ item.getUpdateFlag());

		// 安装APK
		if (item.getUpdateFlag() == 1) {
			AppUtils.installApk(context, item.getDownloadPath());
		}

	}
	
	/**
	 * 检查游戏更新
	 * @param context 上下文
	 */
	public static void checkUpdate(final Context context) {
		if (CacheManager.getInstance().getCategoryInfo(context) != null) {
			return;
		}

		boolean isLocked = RequestThrottle
				.tryLock(ServerUrls.REQUEST_110005);

		// False means a check for this request is already running, so nothing is sent.
		if (isLocked) {
			// The application context is used for the later broadcast so it does not depend on the
			// calling context still being alive.
			final Context applicationContext = context.getApplicationContext();

			ServerRequests.checkUpdates(context, new AdRequestCallback() {

				@Override
				public void onSuccess(AdResponse response) {
					RequestThrottle.releaseUid(ServerUrls.REQUEST_110005);
					
					Intent intent = new Intent();
					intent.setAction("ewan_gamecenter_check_updata_finished_receiver_intent_filter");
					applicationContext.sendBroadcast(intent);
				}

				@Override
				public void onFailure(int statusCode, String responseString) {
					RequestThrottle.releaseUid(ServerUrls.REQUEST_110005);
				}
			});
		}
	}
}
