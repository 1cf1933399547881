/*
 * Background thread that asks the server, through HttpWorker's POST to the version endpoint, for
 * the newest version of a module. It starts a jar update through UpdateHelper only when that
 * version is higher and marked forced. Any failure, whether network or parsing, is logged and the
 * thread ends.
 */
package cn.uc.un.sdk.update;

import android.app.Activity;
import android.util.Log;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.http.HttpWorker;
import cn.uc.un.sdk.common.util.JsonUtil;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * 自动更新
 */
final class UpdateChecker extends Thread {
	
	final String module;
	final Activity activity;
	
	final int localVersion;
	final ReentrantReadWriteLock lock;
	final File jarFile;
	final File cacheFolder;
	
	UpdateChecker(String module, Activity activity, int localVersion,
			ReentrantReadWriteLock lock,
			File jarFile, File cacheFolder) {
		this.module = module;
		this.activity = activity;
		this.localVersion = localVersion;
		this.lock = lock;
		this.jarFile = jarFile;
		this.cacheFolder = cacheFolder;
	}
	

	@Override
	public void run() {

		JSONObject parameters = new JSONObject();
    	JsonUtil.putValue(parameters, "module", module);
    	JsonUtil.putValue(parameters, "sdkVersion", AppCommonConfig.SDK_VERSION);
    	
		try {
			JSONObject result = HttpWorker.post("/mapi/version.chkUpdate", parameters, activity).getJsonResult();
			int version = JsonUtil.getJsonInt(result, "version", 0);
			String md5 = JsonUtil.getJsonString(result, "md5", "");
			String downloadUrl = JsonUtil.getJsonString(result, "url", "");
			int isForce = JsonUtil.getJsonInt(result, "force", 0);
			
			Log.d("从接口获得的版本号", Integer.toString(version));
			Log.d("从接口获得的下载链接", downloadUrl);
			Log.d("从接口获得的MD5码", md5);
			Log.d("强制更新", isForce == 1 ? "是" : "否");
			
			// Missing fields default to 0, so with a local version of 1 and no version in the
			// reply, 1 < 0 fails and nothing is updated; a newer but unforced version is also
			// skipped.
			if (localVersion < version &&
					isForce == 1) {
				UpdateHelper.updateLibFiles(activity, lock, jarFile, downloadUrl, md5, cacheFolder, localVersion, version);
			}
			
		}catch (Exception ex) {
			Log.e("CoreUpdateHandler", "自动更新失败,错误原因:" + ex.getMessage());
		}
	}
}
