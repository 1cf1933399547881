/*
 * Keeps one process-wide manager that turns ad items into APK downloads. enqueue launches the app
 * if it is already installed; otherwise startDownload files a DownloadRequest and runs a
 * DownloadTask2 whose events come back to onDownloadEvent. That callback draws and updates a
 * progress notification. On COMPLETE it reports the click, drops the request from every map and
 * opens the package installer on the file. A PACKAGE_ADDED receiver registered at construction
 * then matches the new package against pendingInstallItems, reports it and launches the app.
 */
package cn.mibetia.gamecenter.addownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.FileNameUtil;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.open.EWanAdItem;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Download manager for ad APKs: notifications and installation.
 */
public class DownloadManager2 implements DownloadEventListener {
	private static final String TAG = DownloadManager2.class.getSimpleName();
	/**
	 * Guards both singleton creation and the check-then-insert in startDownload, so two calls for
	 * the same URL cannot both start a task.
	 */
	private static final Lock lock = new ReentrantLock();
	private static DownloadManager2 instance;
	private static Context appContext;

	/**
	 * This and the next two maps are keyed by the request's reference number; requestsByUrl dedups
	 * by download URL.
	 */
	private Map<Integer, DownloadRequest> requestsById;
	private Map<String, DownloadRequest> requestsByUrl;
	private Map<Integer, DownloadTask2> tasks;
	private Map<Integer, Notification> notifications;
	/**
	 * Static and keyed by package name. An entry is added per download and removed only when the
	 * install broadcast for that package arrives.
	 */
	private static Map<String, EWanAdItem> pendingInstallItems;
	private NotificationManager notificationManager;
	private PackageAddedReceiver installReceiver;

	private int progressLayoutId;
	private int progressBarId;
	private int progressPercentId;

	private DownloadManager2(Context context) {
		appContext = context;
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// These look up ids in the platform's own resources, and getIdentifier returns 0 when one
		// is absent. A 0 layout id turns off the progress notifications in onDownloadEvent.
		progressLayoutId = appContext.getResources().getIdentifier("alert_dialog_progress", "layout", "android");
		progressBarId = appContext.getResources().getIdentifier("progress", "id", "android");
		progressPercentId = appContext.getResources().getIdentifier("progress_percent", "id", "android");

		requestsByUrl = new ConcurrentHashMap<String, DownloadRequest>();
		pendingInstallItems = new ConcurrentHashMap<String, EWanAdItem>();
		requestsById = new ConcurrentHashMap<Integer, DownloadRequest>();
		notifications = new ConcurrentHashMap<Integer, Notification>();
		tasks = new ConcurrentHashMap<Integer, DownloadTask2>();

		installReceiver = new PackageAddedReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		appContext.getApplicationContext().registerReceiver(installReceiver, filter);
	}

	public static void destroy() {
		if (instance != null) {
			appContext.getApplicationContext().unregisterReceiver(instance.installReceiver);
		}
		instance = null;
	}

	public static DownloadManager2 getInstance(Context context) {
		try {
			lock.lock();
			if (instance == null) {
				Logger.e(TAG, "=====>DownloadManager new instance!...");
				instance = new DownloadManager2(context.getApplicationContext());
			} else {
				// An existing instance keeps its maps and receiver; only the stored context is
				// refreshed.
				appContext = context.getApplicationContext();
			}
		} finally {
			lock.unlock();
		}
		return instance;
	}

	public int startDownload(DownloadRequest request) {
		int reference = 0;
		if (request != null) {
			try {
				lock.lock();
				// A URL already in the map returns the existing reference instead of starting a
				// second task.
				DownloadRequest req = requestsByUrl.get(request.getUrl());
				if (req == null) {
					// Math.random() is in [0,1), so the reference falls in 0 to Integer.MAX_VALUE
					// - 1; for example, 0.5 gives 1073741823.
					reference = (int) (Math.random() * Integer.MAX_VALUE);
					request.setReference(reference);
					//设置下载APK存放路径
					if (request.getTargetFile() == null) {
						File dir = new File(StorageUtil.getStorageDir(appContext), GameCenterConfig.adApkDir);
						if (!dir.exists())
							dir.mkdirs();
						if (dir.exists())
							Logger.e(TAG,"===>apk dir success ===> dir = "+dir.getPath());
						else
							Logger.e(TAG,"===>apk dir failed");
						// DownloadTask2 resumes from whatever length this file already has.
						request.setTargetFile(dir.getAbsolutePath() + File.separator + FileNameUtil.fromUrl(request.getUrl()) + ".apk");
					}
					requestsByUrl.put(request.getUrl(), request);
					pendingInstallItems.put(request.getItem().getPackagename(), request.getItem());
					requestsById.put(request.getReference(), request);
					DownloadTask2 task = new DownloadTask2(this);
					tasks.put(reference, task);
					// The maps are filled before execute so the START event, sent from the worker
					// thread, finds the request in requestsById.
					task.execute(request);
				} else {
					reference = req.getReference();
				}
			} catch (Exception e) {
				// Removes the URL entry only when it points at this request, leaving another
				// request's entry intact.
				if (request.getUrl() != null && requestsByUrl.get(request.getUrl()) == request)
					requestsByUrl.remove(request.getUrl());
				return -1;
			} finally {
				lock.unlock();
			}
		}
		return reference;
	}

	/**
	 * Launch installed app.
	 *
	 * @param item AD item
	 * @return result
	 */
	private boolean launchInstalledApp(EWanAdItem item) {
		boolean result = false;
		//1.判断广告应用是否已经安装
		boolean isInstalled = AppUtils.isInstalled(appContext, item.getPackagename());
		if (isInstalled) {
			//2.启动应用
			PackageManager packageManager = appContext.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(item.getPackagename());
			appContext.startActivity(intent);
			result = true;
		}
		return result;
	}

	/**
	 * 如果广告安装了,启动应用;如果广告没安装,就下载.
	 *
	 * @param item 广告实体
	 * @return 如果启动了应用,则返回0, 否则返回startDownload的结果
	 */
	public int enqueue(EWanAdItem item) {
		if (launchInstalledApp(item)) {
			return 0;
		} else {
			DownloadRequest request = new DownloadRequest(item);
			return startDownload(request);
		}
	}

	/**
	 * 暂停下载任务
	 *
	 * @param reference 任务编号, 添加任务时生成
	 */
	public void pause(int reference) {
		// pause, resume and cancel ignore unknown references, and COMPLETE and ERROR remove the
		// task from this map.
		DownloadTask2 task = tasks.get(reference);
		if (task != null) {
			task.pause();
		}
	}

	/**
	 * 恢复下载任务
	 *
	 * @param reference 任务编号, 添加任务时生成
	 */
	public void resume(int reference) {
		DownloadTask2 task = tasks.get(reference);
		if (task != null) {
			task.resume();
		}
	}

	/**
	 * 终止下载任务
	 *
	 * @param reference 任务编号, 添加任务时生成
	 */
	public void cancel(int reference) {
		DownloadTask2 task = tasks.get(reference);
		if (task != null) {
			task.stop();
		}
	}

	@Override
	public void onDownloadEvent(DownloadEvent downloadEvent) {
		Intent intent = null;
		// Events whose reference is no longer in requestsById, for example after COMPLETE or ERROR
		// removed it, are dropped.
		DownloadRequest request = requestsById.get(downloadEvent.getReference());
		if (request != null) {
			Notification notification;
			switch (downloadEvent.getState()) {
				case START:
					Logger.e(TAG, "=====================>开始下载....");
					if (progressLayoutId != 0) {
						notification = new Notification(android.R.drawable.stat_sys_download, "开始下载" + request.getName(),
								System.currentTimeMillis());
						notification.contentView = new RemoteViews(appContext.getPackageName(), progressLayoutId);
						notification.contentView.setTextViewText(progressPercentId, request.getName() + "开始下载...");
						// The bar maximum is 100, matching the percentage DownloadTask2 reports.
						notification.contentView.setProgressBar(progressBarId, 100, 0, false);
						notificationManager.notify(request.getReference(), notification);
						notifications.put(request.getReference(), notification);
					}
					break;
				case DOWNLOADING:
					Logger.e(TAG, "=====================>下载中....");
					// Updates only a notification created at START; none exists when the layout id
					// was 0.
					notification = notifications.get(request.getReference());
					if (notification != null) {
						notification.contentView.setTextViewText(progressPercentId, request.getName() + "下载中..." + downloadEvent.getProgress() + "%");
						notification.contentView.setProgressBar(progressBarId, 100, downloadEvent.getProgress(), false);
						notificationManager.notify(request.getReference(), notification);
					}
					break;
				case PAUSE:
					Logger.e(TAG, "=====================>暂停下载....");
					break;
				case STOP:
					Logger.e(TAG, "=====================>停止下载....");
					break;
				case COMPLETE:
					Logger.e(TAG, "=====================>下载完成....");
					// Reports with code 2 here; the install receiver later reports the same item
					// with code 3.
					ServerRequests.reportAdClick(appContext, request.getItem(), 2);
					requestsByUrl.remove(request.getUrl());
					requestsById.remove(request.getReference());
					tasks.remove(request.getReference());
					notifications.remove(request.getReference());
					notificationManager.cancel(request.getReference());
					intent = new Intent();
					// FLAG_ACTIVITY_NEW_TASK is required because appContext is the application
					// context, not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					Logger.e(TAG,"===>install apk ........  targetFile = "+request.getTargetFile());
					intent.setDataAndType(Uri.fromFile(new File(request.getTargetFile())), "application/vnd.android.package-archive");
					appContext.startActivity(intent);
					break;
				case ERROR:
					Logger.e(TAG, "=====================>下载出错....");
					requestsByUrl.remove(request.getUrl());
					tasks.remove(request.getReference());
					requestsById.remove(request.getReference());
					// The notification leaves the map but is reposted with the error text and
					// FLAG_AUTO_CANCEL, so it stays until the user taps it.
					notification = notifications.remove(request.getReference());
					if (notification != null) {
						notification.contentView.setTextViewText(progressPercentId, "下载" + request.getName() + "发生错误！");
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notificationManager.notify(request.getReference(), notification);
					}
					break;
				default:
					//do nothing
			}
		}
	}

	private class PackageAddedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For package broadcasts the data URI is package:<name>, so the scheme-specific part
			// is the package name.
			String pkgName = intent.getData().getEncodedSchemeSpecificPart();
			Logger.e(TAG, "===============>Install receiver---pkgname = " + pkgName);
			// remove makes each pending item report and launch at most once, and packages not
			// downloaded here are ignored.
			EWanAdItem item = pendingInstallItems.remove(pkgName);
			if (item != null) {
				ServerRequests.reportAdClick(context, item, 3);
				if (intent != null) {
					AppUtils.launchApp(context, pkgName);
				}
			}
		}
	}
}
