/*
 * Runs APK downloads as DownloadWorker jobs on one shared thread pool and keeps one worker per
 * request in two maps: gameTasks keyed by DownloadTask2 and updateTasks keyed by GameItem. Callers
 * take the singleton. startTask adds or restarts a worker. pauseTask and removeTask take it out of
 * its map, clear its running flag and remove it from the pool queue. stopTask shuts the whole pool
 * down. Every instance method is synchronized, so changes to the maps and the pool do not
 * interleave.
 */
package cn.mibetia.gamecenter.download;

import android.content.Context;

import cn.mibetia.gamecenter.helper.FilePaths;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.net.NetworkUtil2;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.model.GameItem;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载任务管理类
 * <pre>
 * 每个下载对象对应一个下载任务，任务在固定大小的线程池中执行
 * 对外接口：startTask、removeTask、pauseTask、stopTask
 * </pre>
 */
public class DownloadManager2 {
	private static final String TAG = DownloadManager2.class.getSimpleName();
	/** APK后缀名 */
	public final static String APK_SUFFIX = ".apk";
	/** 每次缓存字节大小 */
	public final static int BYTE_SIZE = 1024 * 8;
	/** 下载管理单例 */
	private static DownloadManager2 instance;
	/** 游戏下载任务集合 <游戏信息，下载任务> */
	private static Map<DownloadTask2, DownloadWorker> gameTasks;
	/**
	 * Lookups rely on the equals and hashCode of DownloadTask2 and GameItem, so two objects share
	 * one entry only if those methods call them equal.
	 */
	private static Map<GameItem, DownloadWorker> updateTasks;
	/** 下载管理线程池 */
	protected ThreadPoolExecutor executor;

	/** 获取下载任务管理实例 */
	public static synchronized DownloadManager2 getInstance() {
		if (instance == null)
			instance = new DownloadManager2();
		return instance;
	}

	/** 初始化下载线程池和任务集合 */
	private DownloadManager2() {
		// Core and maximum sizes are equal, so the pool is fixed. With 4 processors it has 3*4+2 =
		// 14 threads and a queue of 5*14 = 70 waiting jobs.
		int capacity = 3 * Runtime.getRuntime().availableProcessors() + 2;
		executor = new ThreadPoolExecutor(
				capacity,
				capacity,
				1, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(5 * capacity));
		// DiscardPolicy silently drops a job once all threads are busy and the queue is full;
		// startTask still records that worker in its map.
		executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
		gameTasks = new HashMap<DownloadTask2, DownloadWorker>();
		updateTasks = new HashMap<>();
	}

	public synchronized void startTask(DownloadTask2 task, Context context) {
		//1，检测任务状态
		Logger.debug(TAG, "开启新任务");
		DownloadWorker downloadWorker = gameTasks.get(task);
		// A worker that is still alive means this download is already in progress, so the call
		// does nothing. A finished worker is dropped so that a fresh one replaces it.
		if (downloadWorker != null) {//已经执行了，不要多余操作
			if (downloadWorker.isAlive()) {
				return;
			}
			gameTasks.remove(task);
		}
		//2、线程池验证
		if (executor.isShutdown()) {
			Logger.debug(TAG, "上一次终止任务，重新开启线程池");
			// After stopTask a shut-down pool rejects new jobs, so the next start builds a new
			// pool sized the same way as in the constructor.
			int capacity = 3 * Runtime.getRuntime().availableProcessors() + 2;
			executor = new ThreadPoolExecutor(
					capacity,
					capacity,
					1, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(5 * capacity));
			executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
		}
		//3、初始化任务
		DownloadWorker downTask = new DownloadWorker(task, context, true);
		gameTasks.put(task, downTask);
		executor.execute(downTask);
	}

	public synchronized void startTask(GameItem gameItem, Context context) {
		//1，检测任务状态
		Logger.debug(TAG, "开启新任务");
		DownloadWorker downloadWorker = updateTasks.get(gameItem);
		if (downloadWorker != null) {//已经执行了，不要多余操作
			if (downloadWorker.isAlive()) {
				return;
			}
			updateTasks.remove(gameItem);
		}
		//2、线程池验证
		if (executor.isShutdown()) {
			Logger.debug(TAG, "上一次终止任务，重新开启线程池");
			int capacity = 3 * Runtime.getRuntime().availableProcessors() + 2;
			executor = new ThreadPoolExecutor(
					capacity,
					capacity,
					1, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(5 * capacity));
			executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
		}
		//3、初始化任务
		DownloadWorker downTask = new DownloadWorker(gameItem, context, true);
		updateTasks.put(gameItem, downTask);
		executor.execute(downTask);
	}

	/** 移除下载任务 */
	public synchronized void removeTask(GameItem gameItem) {
		if (!updateTasks.isEmpty()) {
			DownloadWorker work = updateTasks.remove(gameItem);
			if (work != null) {
				Logger.warn(TAG, "任务已移除:appName" + gameItem.getAppName() + "任务数：" + updateTasks.size());
				work.setRunning(false);
				updateTasks.remove(work);
				executor.remove(work);
			}
		}
	}

	/** 移除下载任务 */
	public synchronized void removeTask(DownloadTask2 task) {
		if (!gameTasks.isEmpty()) {
			DownloadWorker work = gameTasks.remove(task);
			if (work != null) {
				Logger.warn(TAG, "任务已移除:appName" + task.getName() + "任务数：" + gameTasks.size());
				work.setRunning(false);
				gameTasks.remove(work);
				executor.remove(work);
			}
		}
	}

	/**
	 * 推广游戏 暂停任务
	 * 不单单移除任务，还要从线程池中移除
	 *
	 * @param gameItem 游戏
	 */
	public synchronized void pauseTask(GameItem gameItem) {
		if (gameItem == null) {
			Logger.debug(TAG, "pauseTask 任务为空");
			return;
		}
		// executor.remove only takes effect while the job is still waiting in the queue; a job
		// that is already running is signalled only through setRunning(false).
		DownloadWorker work = updateTasks.remove(gameItem);
		if (work != null) {
			Logger.debug(TAG, "pauseTask 进入");
			work.setRunning(false);
			executor.remove(work);
		}
	}

	/**
	 * 游戏中心 暂停任务
	 *
	 * @param task 游戏
	 */
	public synchronized void pauseTask(DownloadTask2 task) {
		if (task == null) {
			Logger.debug(TAG, "pauseTask 任务为空");
			return;
		}
		DownloadWorker work = gameTasks.remove(task);
		if (work != null) {
			Logger.debug(TAG, "pauseTask 进入");
			work.setRunning(false);
			executor.remove(work);
		}
	}

	public synchronized List<Runnable> stopTask(DownloadTask2 task) {
		// 弹出所有的task线程并且将running置为false
		pauseTask(task);
		for (DownloadWorker work : gameTasks.values()) {
			Logger.debug(TAG, "stopTask 遍历" + work.isRunning());
			work.setRunning(false);
		}
		// shutdown lets running and queued jobs go on. After waiting up to one second, shutdownNow
		// interrupts what is still running and returns the jobs that never started, which is the
		// list given back to the caller.
		executor.shutdown();
		try {
			executor.awaitTermination(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			executor.shutdownNow();
			e.printStackTrace();
		}
		if (gameTasks != null)
			gameTasks.clear();
		return executor.shutdownNow();
	}

	//==================================================================
	//								工具类
	//==================================================================
	/**
	 * 获取APK文件名
	 *
	 * @param work 下载任务
	 * @return apk名字，下载地址为空时为null
	 */
	public static String getApkFileName(DownloadTask2 work) {
		String url = work.getDownloadUrl();
		if (StringUtil2.isEmpty(url)) {
			Logger.error(TAG, "下载地址为空");
			return null;
		} else {
			return toApkFileName(url);
		}
	}

	/**
	 * 将下载地址转化为APK的名字
	 *
	 * @param url 下载地址
	 * @return apk名字
	 */
	public static String toApkFileName(String url) {
		// Keeps the text after the last slash, so ".../files/game.apk" and ".../files/game" both
		// give "game.apk". With no slash, lastIndexOf is -1 and the whole string is kept; a URL
		// ending in "/" yields just ".apk".
		String apkFileName = url.substring(url.lastIndexOf("/") + 1);
		//去掉已有的APK后缀
		if (apkFileName.endsWith(APK_SUFFIX)) {
			apkFileName = apkFileName.substring(0, apkFileName.length() - APK_SUFFIX.length());
			Logger.debug(TAG, "截取名字=" + apkFileName);
		}
		// 追加APK后缀
		apkFileName += APK_SUFFIX;
		Logger.debug(TAG, "最终文件名=" + apkFileName);
		return apkFileName;
	}

	/** 初始化APK下载路径 */
	public static boolean ensureApkDir(Context context) {
		if (StorageUtil.isStorageAvailable()) {
			File apkDir = new File(FilePaths.getApkDir(context));
			// Returns true when the folder exists or was created, and false when mkdirs fails or
			// storage is unavailable.
			return (apkDir.exists()) ? true : apkDir.mkdirs();
		}
		return false;
	}

	/** 初始化升级包下载路径 */
	public static boolean ensureUpdateDir(Context context) {
		if (StorageUtil.isStorageAvailable()) {
			File updateDir = new File(FilePaths.getUpdateDir(context));
			return (updateDir.exists()) ? true : updateDir.mkdirs();
		}
		return false;
	}

	/** 获取远程文件大小，地址格式错误时为-2 */
	public static long getRemoteFileSize(String downloadUrl) {
		// -2 marks a malformed address; any other value comes from NetworkUtil2.getContentLength.
		long total = -2;
		try {
			URL url = new URL(downloadUrl);
			total = NetworkUtil2.getContentLength(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return total;
	}
}
