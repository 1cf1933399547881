/*
 * Posts one module update record from a background thread. run builds a JSON body from the four
 * values given at construction, posts it to the stat URL for LogType.UPDATE, and only logs the
 * result. Nothing is returned to the caller and nothing is retried.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.HttpWorker;
import cn.uc.un.sdk.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * 模块更新日志上传任务
 */

final class ModuleUpdateUploadTask extends Thread {
	
	final String moduleName;
	final int exModuleVersion;
	final int curModuleVersion;
	final String detail;
	
	ModuleUpdateUploadTask(String moduleName, int exModuleVersion, int curModuleVersion, String detail) {
		this.moduleName = moduleName;
		this.exModuleVersion = exModuleVersion;
		this.curModuleVersion = curModuleVersion;
		this.detail = detail;
	}
	@Override
	public void run(){
		Log.i(SDKLogUploader.TAG, "模块更新日志上传");
		// The target URL comes from LogFileManager for the UPDATE type; the fields below become
		// the JSON keys of the same names.
		String url = LogFileManager.getStatUrl(LogType.UPDATE);
		// 组装上传内容
		JSONObject jsonElement = new JSONObject();
		JsonUtil.putValue(jsonElement,"moduleName",this.moduleName);
		JsonUtil.putValue(jsonElement,"exModuleVersion",this.exModuleVersion);
		JsonUtil.putValue(jsonElement,"curModuleVersion",this.curModuleVersion);
		JsonUtil.putValue(jsonElement,"detail",this.detail);
		
		try{
			// An exception from the post or from reading the response goes to the catch below, so
			// the thread logs it and ends with no second attempt.
			JSONObject result = HttpWorker.post(url, jsonElement, AppContext.applicationContext).getResponseJson();
			String responseCode = JsonUtil.getJsonString(result, "code", "");
			Log.i(SDKLogUploader.TAG, "responceCode: "+responseCode);
			// Only code "2000000" logs success. Any other code is just logged and not retried,
			// including a missing one, which is read as "".
			if("2000000".equals(responseCode))
			{
				Log.i(SDKLogUploader.TAG, "action upload success");
			}

			}catch(Exception e){
					Log.e("Interface Exception","模块更新日志上传失败"+e.getMessage());
		}
	}
}
