/*
 * Static helpers that query the package manager and activity manager about apps, parse APK
 * archives, and start installs or launches through intents. Each method stands alone and uses the
 * Context passed on that call.
 */
package cn.mibetia.gamecenter.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 提供操作APP的方法
 * 
 */
public final class AppUtils {
	/**
	 * 判断包是否已安装
	 * 
	 * @param context
	 *            上下文对象
	 * @param packName
	 *            应用包名
	 * @return 是否已安装
	 */
	public static boolean isInstalled(Context context, String packName) {
		boolean exist = false;
		if (!StringUtil2.isEmpty(packName)) {
			try {
				// Flags 0 request no extra data; only whether the lookup throws matters, and
				// NameNotFoundException leaves exist false.
				context.getPackageManager().getPackageInfo(packName, 0);
				exist = true;
				Logger.info("isApkInstalled", packName + " found!");
			} catch (NameNotFoundException e) {
			}
		}

		return exist;
	}

	/**
	 * 系统安装应用
	 * 
	 * @param context
	 * @param apkPath
	 */
	public static void installApk(Context context, String apkPath)
	{
	    Intent intent = new Intent();  
	    // Needed because the context may not be an Activity.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.putExtra("ewan_install_tag", "123456");
	    intent.setDataAndType(Uri.fromFile(new File(apkPath)),  
	           "application/vnd.android.package-archive");  
	    context.startActivity(intent);
	}
	
	/**
	 * 根据包名启动应用
	 * 
	 * @param context
	 * @param packageName
	 */
	public static void launchApp(Context context, String packageName) {
		// Precondition: the package has a launchable activity, since the returned intent is used
		// without a null check.
		Intent app = context.getPackageManager().getLaunchIntentForPackage(packageName);
		app.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		context.startActivity(app);
	}

	/**
	 * 判断应用是否存在
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	@SuppressWarnings("unused")
	public static boolean isPackageExists(Context context, String packageName) {
		boolean exist = false;
		if (packageName == null || "".equals(packageName))
			return exist;

		try {
			// This flag also matches packages uninstalled with their data kept, so this can return
			// true where isInstalled returns false.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			exist = true;
		} catch (NameNotFoundException e) {
			exist = false;
		}

		return exist;
	}

	/**
	 * 尝试判断应用是否在前台运行
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAppOnTop(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and packageName must be non-null; on newer
		// platform releases this call may list only the caller's own tasks.
		List<RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			System.err.println("tasksInfo=" + tasksInfo.get(0).topActivity.getPackageName());
			System.err.println("packageName=" + packageName);
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
     * 判断某个界面是否在前台
     * 
     * @param activity
     *            要判断的Activity
     * @return 是否在前台显示
     */
    public static boolean isTopActivity(Activity activity)
    {

    	// A finishing activity counts as not in front, even if it is still on top.
    	if (activity.isFinishing()) {
			return false;
		}
        String packageName = activity.getPackageName();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.size() > 0 && packageName.equals(runningTaskInfos.get(0).topActivity.getPackageName()))
        {
        	String current = activity.getClass().getSimpleName();
        	Logger.info("isTopActivity", "current = " + current);
        	String top = runningTaskInfos.get(0).topActivity.getClassName();
        	// Keeps the part after the last dot to compare with getSimpleName; for example,
        	// com.example.ui.MainActivity becomes MainActivity.
        	top = top.substring(top.lastIndexOf(".") + 1);
        	Logger.info("isTopActivity", "top = " + top);
		   return top.equals(current);
        }

        return false;
    }
    
	/**
	 * apkpath为sd上apk的路径
	 * @param context	
	 * @param apkPath
	 * @return
	 */
	public static AppInfo getApkInfo(Context context, String apkPath)
	{
		AppInfo appInfo = null;
		PackageManager pm = context.getPackageManager();
		// Reads the manifest from an APK file that need not be installed; returns null when the
		// archive cannot be parsed.
		PackageInfo info = pm.getPackageArchiveInfo(apkPath,
									PackageManager.GET_ACTIVITIES);
		if (info != null) {
			ApplicationInfo applicationInfo = info.applicationInfo;
		    // Archive info lacks these paths; setting them lets the label and icon below load from
		    // the APK file.
		    applicationInfo.sourceDir = apkPath;
		    applicationInfo.publicSourceDir = apkPath;

		    appInfo = new AppInfo(apkPath, applicationInfo.packageName, 
		    		pm.getApplicationLabel(applicationInfo).toString(), info.versionName, applicationInfo.loadIcon(pm));
		}
		return appInfo;
	}
	
	/**
	 * 对应用信息封装
	 *
	 */
	public static class AppInfo 
	{
		/** apk文件的路径 */
		public String path;
		/**app的包名*/
		 public String packageName;
		 /**app的名称*/
		 public String label;
		 /**app的图标*/
		 public Drawable icon;
		 /**app的版本号*/
		 public String version;
		 
		 /**
		  * Plain holder filled by getApkInfo; every field is public and mutable.
		  */
		 public AppInfo(String path, String packageName,
				String label, String version, Drawable icon) {
			super();
			this.path = path;
			this.packageName = packageName;
			this.label = label;
			this.version = version;
			this.icon = icon;
		 }
	}
	
	public static String getInstalledPackageSourceDir(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();  
        // Scans every installed package and returns the matching one's source APK path, or null
        // when none matches; packageName must be non-null.
        List<PackageInfo> packages = pm.getInstalledPackages(0);  
        String sourceDir = null; 
        for (int i = 0; i < packages.size(); i++) {  
            PackageInfo packageInfo = packages.get(i);  
            sourceDir = packageInfo.applicationInfo.sourceDir;
            if (packageName.equals(packageInfo.packageName)) {
				return sourceDir;
			}
        }
        return null;
	}
}
