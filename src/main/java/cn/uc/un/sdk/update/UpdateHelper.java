/*
 * Drives updates of the sdkcore jar. startUpdate spawns an UpdateChecker, which may call
 * updateLibFiles to start a download, and copyJarFromAssets restores the bundled jar when the
 * local one is missing. File writes go through the caller's write lock, and the copy resets the
 * stored core version to 1.
 */
package cn.uc.un.sdk.update;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import cn.uc.un.sdk.core.CoreConfig;
import cn.uc.un.sdk.core.CoreDownloader;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 自动更新功能代码定义
 */
public class UpdateHelper {
	
	/**
	 * 是否正在更新
	 */
	public static boolean updating = false;
	
	/**
	 * 自动更新
	 * @param activity 当前Activity
	 * @param lock 读写锁
	 * @param jarFile 包位置
	 * @param cacheFolder 目录位置
	 * @param localSdkCoreVersion 本地版本
	 * @param module 模块名
	 */
	public static void startUpdate(Activity activity, ReentrantReadWriteLock lock,
									File jarFile, File cacheFolder, int localSdkCoreVersion, String module){
		try {
			UpdateChecker uc = new UpdateChecker(module, activity, localSdkCoreVersion, lock, jarFile, cacheFolder);
			uc.start();
		}catch (Exception e) {
			SDKLogger.error("CoreUpdateHandler", "backGameBtn.onClick", "excepiton", e.getMessage(), e, 102);
		}
	}
	
	/**
	 * 从assets目录复制jar
	 * @param activity
	 * @param lock
	 * @param file 目标目录
	 * @return
	 */
	public static boolean copyJarFromAssets(Activity activity, ReentrantReadWriteLock lock,File file){
		Log.i("load lib from assets", "从assets目录加载jar");
		InputStream in = null;
		try {
			AssetManager am = activity.getAssets();
			// The lock is taken before the asset is opened, so a download thread renaming the jar
			// under the same lock cannot overlap this copy.
			lock.writeLock().lock();
			in = am.open("sdkcore.jar");
			FileUtil.copyFile(in, file + File.separator + "sdkcore.jar", true);
			Log.i("load lib from assets", "从assets目录加载jar完成");
			//设置版本文件
			SharedPreferences preferences = CoreConfig.getPreferences();
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt("sdkCoreVersion", 1);
			edit.commit();
		}catch (Exception e) {
			Log.e("Exception", "从assets目录加载jar发生异常");
			// The finally block still runs after this return, closing the stream and releasing the
			// lock.
			return false;
		}finally{
			if(in != null){
				try {
					in.close();
				}catch (IOException e) {
					Log.e("release input stream failed", String.valueOf(e.getMessage()));
				}
			}
			if(lock.writeLock().isHeldByCurrentThread()){
				lock.writeLock().unlock();
			}
		}
		return true;
	}
	
	/**
	 * 更新jar包
	 * @param activity
	 * @param lock
	 * @param jarFile
	 * @param downloadUrl
	 * @param md5
	 * @param cacheFolder
	 * @param legVersion
	 * @param nowVersion
	 * @return
	 */
	public static boolean updateLibFiles(Activity activity, ReentrantReadWriteLock lock,
													File jarFile, String downloadUrl, 
														String md5, File cacheFolder, int legVersion, int nowVersion){
		boolean result = true;
		
		try {
			// This only starts a download thread and returns at once, so the existence check below
			// does not wait for the download to finish.
			CoreDownloader.download(activity, lock, "sdkcore", downloadUrl, md5, cacheFolder.getPath(), legVersion, nowVersion);
		} catch (Exception e) {
			Log.e("tryToUpdateLibFiles", String.valueOf(e.getMessage()));
		}
		
		// If the jar is missing, the bundled one is copied into cacheFolder, and only that copy's
		// outcome decides the return value; the download's result never does.
		if(!jarFile.exists()){
			//如果本地包不存在,则从assets目录下拷贝一个
			result = copyJarFromAssets(activity, lock, cacheFolder);
		}
		
		return result;
	}
}
