/*
 * Scans installed packages once, in the constructor run by the first getInstance call. It keeps
 * only non-system apps accepted by ChannelFilter, in a map keyed by package name. The map is never
 * rescanned, so later calls ignore their context and do not see packages installed afterwards.
 * getGameItems takes the game list from CacheManager's cached category info and copies installed
 * version, APK path, label and icon from the map onto each item. It marks each item prepared and
 * gives it download and patch paths in the update directory. The filled list is kept and returned
 * on every later call.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.mibetia.gamecenter.config.ChannelFilter;
import cn.mibetia.gamecenter.download.DownloadManager2;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.util.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppScanner {
	private final String TAG = InstalledAppScanner.class.getSimpleName();
	
	private static InstalledAppScanner instance = null;
	private Map<String, AppUtils.AppInfo> appMap = null;
	private List<GameItem> gameItems = null;

	private InstalledAppScanner(Context context) {
		scanInstalledApps(context);
	}

	public static synchronized InstalledAppScanner getInstance(Context context) {
		if (instance == null) {
			instance = new InstalledAppScanner(context);
		}
		return instance;
	}

	/**
	 * 扫描手机上已安装的APK
	 * @param context 上下文
	 */
	private void scanInstalledApps(Context context) {
		appMap = new HashMap<String, AppUtils.AppInfo>();
		PackageManager pm = context.getPackageManager();
		
		List<PackageInfo> pkgs = pm.getInstalledPackages(0);
		
		for (int i = 0; i < pkgs.size(); i++) {
			PackageInfo pkgInfo = pkgs.get(i);
			ApplicationInfo applicationInfo = pkgInfo.applicationInfo;		
			// Label and icon are loaded for every package, including those the filter below then
			// drops.
			AppUtils.AppInfo appInfo = new AppUtils.AppInfo(applicationInfo.sourceDir, 
					applicationInfo.packageName, pm.getApplicationLabel(applicationInfo).toString(), 
					pkgInfo.versionName, applicationInfo.loadIcon(pm));
			
			if (((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
					&& ChannelFilter.matchesChannel(pkgInfo.packageName)) {
				appMap.put(appInfo.packageName, appInfo);
			}
		}
	}

	public Map<String, AppUtils.AppInfo> getAppMap() {
		return appMap;
	}
	
	public List<GameItem> getGameItems(Context context) {
		// While the category info or its item list is null this returns null and leaves gameItems
		// unset, so a later call tries again.
		if (gameItems == null) {
			if (CacheManager.getInstance().getCategoryInfo(context) == null) {
				return null;
			} 
			
			gameItems = CacheManager.getInstance().getCategoryInfo(context).getItems();
			
			if (gameItems == null) {
				return null;
			} 
			
			for (int i = 0; i < gameItems.size(); i++) {
				AppUtils.AppInfo appInfo = appMap.get(gameItems.get(i).getPackagename());

				gameItems.get(i).setInstalledVersion(appInfo.version);
				gameItems.get(i).setApkPath(appInfo.path);
				gameItems.get(i).setAppName(appInfo.label);
				gameItems.get(i).setIcon(appInfo.icon);
				// Every item is marked prepared here, whatever its previous state.
				gameItems.get(i).setState(GameItem.STATE_PREPARED);
				
				String apkFileName = DownloadManager2.toApkFileName(gameItems.get(i)
						.getUpdateUrl());
				// Download path is update dir, separator, apk name; the patch path is the same with
				// ".patch" added.
				gameItems.get(i).setDownloadPath(FilePaths.getUpdateDir(context) + 
						System.getProperty("file.separator") + apkFileName);
				gameItems.get(i).setPatchPath(FilePaths.getUpdateDir(context) + 
						 System.getProperty("file.separator") + apkFileName + ".patch");
			}
		}
		
		return gameItems;
	}
}
