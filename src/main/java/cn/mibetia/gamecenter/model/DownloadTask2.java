/*
 * Describes one download: app identity, URLs, file path, total and downloaded sizes, and one of
 * the four state constants. A task built as persistent by the field or boolean constructor
 * registers itself with DownloadTaskManager while still being constructed. serialize writes eleven
 * comma-separated fields that the String constructor reads back in the same order, always as a
 * paused persistent task. The String constructor flags the task invalid when the field count is
 * wrong or a number fails to parse. backupTotalSize holds the last positive total size, so
 * progress and restore still have a size after totalSize becomes zero or negative.
 */
package cn.mibetia.gamecenter.model;

import android.content.Context;

import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.util.AppUtils;

import java.io.Serializable;

/**
 * 下载模型
 */
public class DownloadTask2 implements Serializable {
	

	public static final int STATE_DOWNLOADING = 0;//下载中
	public static final int STATE_PAUSED = 1;//暂停状态
	public static final int STATE_DOWNLOADED = 2;//下载完成
	public static final int STATE_INSTALLED = 3;//已安装

	/**
	 * The String constructor splits on the same comma, so a name, URL or path containing a comma
	 * yields more than eleven parts and restores as invalid.
	 */
	public final String SEPARATOR = ",";
	/**
	 * 应用的id
	 */
	private long appId;
	/**
	 * 下载任务id
	 */
	private long taskId;
	/**
	 * app的图标地址
	 */
	private String iconUrl;
	/**
	 * app的名称
	 */
	private String name;
	/**
	 * app的版本号
	 */
	private String version;
	/**
	 * app的下载地址
	 */
	private String downloadUrl;
	/**
	 * app的大小
	 */
	private long totalSize;
	/**
	 * 这个值表示当前app下载了多少,取值在 0~totalSize
	 */
	private long downloadedSize;
	/**
	 * 此属性表示该app的下载状态，取值为 0,1,2,3 0:下载中，1:暂停状态,2:下载完成,3:已安装
	 */
	private int state;
	
	/**
	 * 文件路径
	 */
	private String filePath;
	/**
	 * 此app的来源id
	 */
	private long sourceId;
	/**
	 * 是否是持久化任务，true：持久化，false：非持久化
	 */
	private boolean persistent;
	
	/**
	 * App将要安装的信息
	 */
	private AppUtils.AppInfo appInfo;
	
	
	/**
	 * Only the String constructor clears this.
	 */
	private boolean valid = true;
	
	private long backupTotalSize;
	
	/**
	 * 根据各字段构造下载任务
	 */
	public DownloadTask2(Context context, long appId, long sourceId, long id, String iconUrl,
			String name, String version, String downloadUrl, String filePath,
			long totalSize, int state, long downloadedSize, boolean isPresistent) {
		super();
		this.appId = appId;
		this.sourceId = sourceId;
		this.taskId = id;
		this.iconUrl = iconUrl;
		this.name = name;
		this.version = version;
		this.downloadUrl = downloadUrl;
		this.totalSize = totalSize;
		this.state = state;
		this.downloadedSize = downloadedSize;
		this.filePath = filePath;
		this.persistent = isPresistent;
		this.backupTotalSize = this.totalSize;
		// addTask receives this only after every field above is set.
		if (persistent) {
			DownloadTaskManager.getInstance(context).addTask(context, this, true);
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param isPresistent
	 *            是否持久化
	 */
	public DownloadTask2(Context context, boolean isPresistent) {
		this.persistent = isPresistent;
		// Here the task is registered while all its other fields still hold their defaults.
		if (persistent) {
			DownloadTaskManager.getInstance(context).addTask(context, this, true);
		}
	}
	
	/**
	 * 拷贝构造
	 * 
	 * @param download
	 *            DownLoad对象
	 */
	public DownloadTask2(DownloadTask2 download) {
		// The copy is not registered with DownloadTaskManager even when persistent, and it drops
		// appInfo.
		this.appId = download.getAppId();
		this.sourceId = download.getSourceId();
		this.taskId = download.getTaskId();
		this.iconUrl = download.getIconUrl();
		this.name = download.getName();
		this.version = download.getVersion();
		this.downloadUrl = download.getDownloadUrl();
		this.totalSize = download.getTotalSize();
		this.state = download.getState();
		this.downloadedSize = download.getDownloadedSize();
		this.filePath = download.getFilePath();
		this.persistent = download.isPersistent();
		this.backupTotalSize = download.backupTotalSize;
		this.appInfo = null;
	}
	
	/**
	 * 从字符串恢复下载进度
	 */
	public DownloadTask2(String task) {
		// A valid record looks like 7,12,icon,Game,1.0,url,1000,250,/sdcard/a.apk,3,1000; a null
		// string field is written as the text null and comes back as that text, not as null.
		String[] items = task.split(",");
		if (items.length == 11) {
			try {
				this.appId = Long.parseLong(items[0]);
				this.taskId = Long.parseLong(items[1]);
				this.iconUrl = items[2];
				this.name = items[3];
				this.version = items[4];
				this.downloadUrl = items[5];
				this.totalSize = Long.parseLong(items[6]);
				this.downloadedSize = Long.parseLong(items[7]);
				this.filePath = items[8];
				this.sourceId = Long.parseLong(items[9]);
				this.backupTotalSize = Long.parseLong(items[10]);
			} catch (Exception e) {
				this.valid = false;
			}
		} else {
			this.valid = false;
		}
		
		// State and persistence are not serialized; a restored task is always paused and
		// persistent.
		this.state = STATE_PAUSED;
		this.persistent = true;
		
		// A restored total of -1 with a backup of 1000 becomes 1000; a record rejected for its
		// field count keeps 0.
		if (this.totalSize < 0) {
			this.totalSize = this.backupTotalSize;
		}
	}
	
	public boolean isValid() {
		return this.valid;
	}
	
	public String serialize() {
		StringBuilder builder = new StringBuilder();
		builder.append(this.appId);
		builder.append(SEPARATOR).append(this.taskId);
		builder.append(SEPARATOR).append(this.iconUrl);
		builder.append(SEPARATOR).append(this.name);
		builder.append(SEPARATOR).append(this.version);
		builder.append(SEPARATOR).append(this.downloadUrl);
		builder.append(SEPARATOR).append(this.totalSize);
		builder.append(SEPARATOR).append(this.downloadedSize);
		builder.append(SEPARATOR).append(this.filePath);
		builder.append(SEPARATOR).append(this.sourceId);
		builder.append(SEPARATOR).append(this.backupTotalSize);
		return builder.toString();
	}
	
	public long getBackupTotalSize() {
		return this.backupTotalSize;
	}

	/** The downloaded share of getBackupTotalSize(), 0 while that size is not known yet. */
	public float getDownloadedFraction() {
		// For 250 downloaded of a backup size of 1000 this gives 0.25; using the backup keeps
		// progress when totalSize has been reset.
		return backupTotalSize <= 0 ? 0 : (float) downloadedSize / backupTotalSize;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return this.filePath;
	}
	
	public void setAppInfo(AppUtils.AppInfo appInfo) {
		this.appInfo = appInfo;
	}
	
	public AppUtils.AppInfo getAppInfo() {
		return this.appInfo;
	}
	
	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long id) {
		this.taskId = id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * Only positive sizes reach the backup: setTotalSize(1000) then setTotalSize(-1) leaves
	 * totalSize -1 and backupTotalSize 1000.
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		
		if (this.totalSize > 0) {
			this.backupTotalSize = this.totalSize;
		}
	}

	public int getState() {
		return state;
	}

	/**
	 * The value is stored unchecked.
	 */
	public void setState(int state) {
		this.state = state;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long currentSize) {
		this.downloadedSize = currentSize;
	}

	public long getAppId() {
		return appId;
	}

	public void setAppId(long appId) {
		this.appId = appId;
	}

	@Override
	public int hashCode() {
		// Built from appId and name only, matching equals; appId's two 32-bit halves are xor-ed
		// into one int.
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (appId ^ (appId >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof keeps a subclass instance from equalling
		// a DownloadTask2.
		if (getClass() != obj.getClass())
			return false;
		DownloadTask2 other = (DownloadTask2) obj;
		if (appId != other.appId)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "DownLoad [id=" + taskId + ", iconUrl="
				+ iconUrl + ", name=" + name + ", version=" + version
				+ ", downUrl=" + downloadUrl + ", totalSize=" + totalSize
				+ ", state=" + state + ", curDown=" + downloadedSize
				+ ", appId=" + appId + ",bakTotalSize="
				+ this.backupTotalSize + "]";
	}

}
