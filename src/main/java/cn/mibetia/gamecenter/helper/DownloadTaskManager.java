/*
 * Keeps two in-memory lists of download tasks behind one lazily built instance. The first holds
 * persisted tasks restored from a preference string. The second holds pending tasks rebuilt from
 * apk files found in the apk directory. The constructor scans the directory first, marking each
 * readable apk installed or downloaded and deleting unreadable ones. It then restores only saved
 * tasks whose files no longer exist, so a task is not listed twice. Changes to the persisted list
 * reach storage only through saveTasks. getAllTasks and removeTaskAt share one index order:
 * persisted tasks first, then pending ones.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;

import cn.mibetia.gamecenter.download.DownloadManager2;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.AppUtils.AppInfo;
import cn.mibetia.gamecenter.util.PreferenceUtil;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.model.DownloadTask2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 长期持有的下载任务列表，任务通过 PreferenceUtil 持久化
 */
public class DownloadTaskManager {
	private static DownloadTaskManager instance;

	/**
	 * Joins serialized tasks in the stored string, so a serialized task that contained ';' would
	 * come back as separate pieces on reload.
	 */
	public final String SEPARATOR = ";";
	/**
	 * Preference key holding the joined task string read by the constructor and written by
	 * saveTasks.
	 */
	private final String TASK_INFO_KEY = "ewan_gamecenter_download_task_info";

	// 存储的任务
	private List<DownloadTask2> downloadTasks;

	// 磁盘上已有 apk 文件对应的任务
	private List<DownloadTask2> pendingTasks;

	private DownloadTaskManager(Context context) {
		String dirPath = FilePaths.getApkDir(context);
		File dir = new File(dirPath);
		pendingTasks = new ArrayList<DownloadTask2>();

		// 读取磁盘上所有的 apk 文件，核实其是否已安装
		if (dir.exists()) {
			File[] apks = dir.listFiles();
			for (File apk : apks) {
				// Only files ending in .apk are examined; anything else in the directory is left
				// alone.
				if(apk.getPath().endsWith(".apk")){
					AppInfo appInfo = AppUtils.getApkInfo(context, apk.getPath());
					if(appInfo != null){
						DownloadTask2 task = new DownloadTask2(context, false);
						task.setFilePath(apk.getPath());
						task.setAppInfo(appInfo);
						// The file on disk is treated as the finished download, so its length
						// becomes the total size.
						task.setTotalSize(apk.length());
						
						if(AppUtils.isInstalled(context, appInfo.packageName)){
							task.setState(DownloadTask2.STATE_INSTALLED);
						}else{
							task.setState(DownloadTask2.STATE_DOWNLOADED);
						}
						pendingTasks.add(task);
					}else{
						// An apk that AppUtils.getApkInfo cannot read is deleted from disk rather
						// than listed.
						apk.delete();
					}
				}
			}
		}

		String json = PreferenceUtil.getPreferences(context).getString(
				TASK_INFO_KEY, "");
		// Nothing saved yet: return with downloadTasks still null, a case the other methods check
		// for.
		if (StringUtil2.isEmpty(json)) {
			return;
		}
		String[] taskJsons = json.split(SEPARATOR);
		for (String taskJson : taskJsons) {
			DownloadTask2 task = new DownloadTask2(taskJson);
			// Pieces that fail isValid are dropped silently.
			if (task.isValid()) {
				// 文件仍存在的任务已在待定列表中，此处只添加文件不存在的任务
				if (!new File(task.getFilePath()).exists()) {
					// Passing false avoids rewriting storage while restoring; the list is only
					// rebuilt in memory.
					addTask(context, task, false);
				}
			}
		}
	}

	/**
	 * synchronized so racing first calls build a single instance; after that the context argument
	 * is ignored.
	 */
	public static synchronized DownloadTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadTaskManager(context);
		}
		return instance;
	}

	/* 查找未明确状态的任务 */
	public DownloadTask2 findPendingTask(Context context, String downloadUrl) {
		// Rebuilds the path this URL's apk would have in the apk directory, then returns the first
		// pending task whose AppInfo path equals it exactly, or null.
		String apkFile = DownloadManager2.toApkFileName(downloadUrl);
		StringBuilder sb = new StringBuilder();
		sb.append(FilePaths.getApkDir(context)).append(System.getProperty("file.separator"))
				.append(apkFile);
		String filePath = sb.toString();

		if (pendingTasks != null && pendingTasks.size() > 0) {
			for (DownloadTask2 task : pendingTasks) {
				if (task.getAppInfo().path.equals(filePath)) {
					return task;
				}
			}
		}

		return null;
	}

	/* 添加一个长期持有的任务 */
	public void addTask(Context context, DownloadTask2 task, boolean saveDirectly) {
		// Created lazily, so getTasks returns null until the first add.
		if (downloadTasks == null)
			downloadTasks = new ArrayList<DownloadTask2>();

		downloadTasks.add(task);

		if (saveDirectly) {
			saveTasks(context);
		}
	}

	/* 判断是否包含 */
	public boolean containsTask(DownloadTask2 task){
		// Membership is decided by DownloadTask2.equals.
		return downloadTasks != null && downloadTasks.size() > 0 && downloadTasks.contains(task);
	}

	/* 获取所有的长期持有的任务 */
	public List<DownloadTask2> getTasks() {
		// Returns the field itself, not a copy, and it may be null.
		return downloadTasks;
	}

	/* 通过下载链接查找任务 */
	public DownloadTask2 findTaskByKey(String downloadUrl) {
		if (downloadTasks != null) {
			for (DownloadTask2 task : downloadTasks) {
				if (task.getDownloadUrl().equals(downloadUrl)) {
					return task;
				}
			}
		}

		return null;
	}

	/* 通过 id 查找任务 */
	public DownloadTask2 findTaskById(long id) {
		if (downloadTasks != null) {
			for (DownloadTask2 task : downloadTasks) {
				if (task.getAppId() == id) {
					return task;
				}
			}
		}

		return null;
	}

	/* 删除任务 */
	public void removeTask(DownloadTask2 task) {
		if (downloadTasks != null)
			downloadTasks.remove(task);
	}

	/* 删除状态未明确的任务 */
	public void removePendingTask(DownloadTask2 task) {
		if (pendingTasks != null) {
			pendingTasks.remove(task);
		}
	}

	/* 根据下标删除任务 */
	public void removeTaskAt(int index) {
		// The index follows getAllTasks order. Example with 3 persisted and 2 pending tasks: index
		// 1 removes persisted task 1, while index 4 skips this branch and removes pending task 4 -
		// 3 = 1.
		if (downloadTasks != null && downloadTasks.size() > 0 && index < downloadTasks.size()) {
			downloadTasks.remove(index);
		} else if (pendingTasks != null && pendingTasks.size() > 0) {
			if (downloadTasks != null && downloadTasks.size() > 0) {
				index = index - downloadTasks.size();
				pendingTasks.remove(index);
			} else {
				pendingTasks.remove(index);
			}
		}
	}

	/* 获取所有任务（包括状态待定的） */
	public List<DownloadTask2> getAllTasks() {
		// Builds a fresh list on each call, so removing from the result does not change the
		// manager.
		List<DownloadTask2> allTasks = new ArrayList<DownloadTask2>();

		if (downloadTasks != null && downloadTasks.size() > 0) {
			for (DownloadTask2 task : downloadTasks) {
				allTasks.add(task);
			}
		}

		if (pendingTasks != null && pendingTasks.size() > 0) {
			for (DownloadTask2 task : pendingTasks) {
				allTasks.add(task);
			}
		}

		return allTasks;
	}

	/* 存储任务列表 */
	public void saveTasks(Context context) {
		if (downloadTasks != null) {
			StringBuilder sb = new StringBuilder();
			// 只存储持久任务，状态为 2、3 的任务不再存储
			for (DownloadTask2 task : downloadTasks) {
				// Downloaded and installed tasks are not written. On the next start their apk
				// files, if still present, return through the directory scan as pending tasks.
				if (task.isPersistent()
						&& task.getState() != DownloadTask2.STATE_DOWNLOADED
						&& task.getState() != DownloadTask2.STATE_INSTALLED) {
					// Each entry ends with SEPARATOR; String.split drops the trailing empty piece
					// on reload.
					sb.append(task.serialize()).append(SEPARATOR);
				}
			}
			// Overwrites the whole stored value, with an empty string when no task qualifies. If
			// downloadTasks is null nothing is written and the old value stays.
			PreferenceUtil.getPreferences(context).putString(TASK_INFO_KEY,
					sb.toString());
		}
	}
}
