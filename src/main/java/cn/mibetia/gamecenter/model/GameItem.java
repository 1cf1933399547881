/*
 * Mutable record for one game in the update list, with plain accessors and no checks. It holds
 * server update info (new version, sizes, package name, update URL and flag), plus details copied
 * from the installed app by InstalledAppScanner (installed version, APK path, label, icon). It
 * also holds the download and patch file paths, and download progress with a state. totalSize and
 * backupTotalSize follow the same rule as in DownloadTask2, the backup keeping the last positive
 * total.
 */
package cn.mibetia.gamecenter.model;

import android.graphics.drawable.Drawable;

/**
 * Game entry. State is one of STATE_DOWNLOADING through STATE_PREPARED, values 0 to 4.
 */
public class GameItem {
	/**
	 * Values 0 to 3 are numerically the same as DownloadTask2's states. DownloadTask2 has no
	 * counterpart for STATE_PREPARED, the value InstalledAppScanner gives every item it fills.
	 */
	public static final int STATE_DOWNLOADING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_DOWNLOADED = 2;
	public static final int STATE_INSTALLED = 3;
	public static final int STATE_PREPARED = 4;
	
	private long appId;
	private String packetId;
	private String newVersion;
	private double newSize;
	private double oldSize; 
	private String packageName;
	private String updateUrl;
	/**
	 * UpdateOperate.installUpdate installs the downloaded APK only when this is 1.
	 */
	private int updateFlag;
	private String installedVersion;
	private String apkPath;
	private String appName;
	private Drawable icon;
	
	private String downloadPath;
	/**
	 * Set by InstalledAppScanner to the download path plus .patch.
	 */
	private String patchPath;
	
	private int state;
	private long totalSize;
	private long backupTotalSize;
	
	public String getPacketid() {
		return packetId;
	}
	
	public void setPacketid(String packetId) {
		this.packetId = packetId;
	}
	
	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
	
	public String getDownloadPath() {
		return downloadPath;
	}
	
	public void setPatchPath(String patchPath) {
		this.patchPath = patchPath;
	}
	
	public String getPatchPath() {
		return patchPath;
	}
	
	/**
	 * Stored unchecked; nothing here keeps it within 0 to 4.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * setTotalSize(0) after setTotalSize(2048) leaves the backup at 2048.
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		
		if (this.totalSize > 0) {
			this.backupTotalSize = totalSize;
		}
	}
	
	public long getBackupTotalSize() {
		return backupTotalSize;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	
	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}
	
	public long getDownloadedSize() {
		return downloadedSize;
	}
	
	private long downloadedSize;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public long getAppId() {
		return appId;
	}
	
	public void setNewSize(double newSize) {
		this.newSize = newSize;
	}
	
	public double getNewSize() {
		return newSize;
	}
	
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	
	public String getNewVersion() {
		return newVersion;
	}
	
	public void setOldSize(double oldSize) {
		this.oldSize = oldSize;
	}
	
	public double getOldSize() {
		return oldSize;
	}
	
	public void setPackagename(String packageName) {
		this.packageName = packageName;
	}
	
	public String getPackagename() {
		return packageName;
	}
	
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	
	public String getUpdateUrl() {
		return updateUrl;
	}
	
	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}
	
	public int getUpdateFlag() {
		return updateFlag;
	}
	
	public void setInstalledVersion(String installedVersion) {
		this.installedVersion = installedVersion;
	}
	
	public String getInstalledVersion() {
		return installedVersion;
	}
	
	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}
	
	public String getApkPath() {
		return apkPath;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	/**
	 * A Drawable loaded from the installed package, not a URL.
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public Drawable getIcon() {
		return icon;
	}
}
