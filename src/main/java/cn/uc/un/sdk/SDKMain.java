/*
 * Stores the caller's context in the shared AppContext fields and later opens SDKActivity from it.
 * init must succeed before loadMainInfo, which checks the same fields and the isInit flag and
 * returns false when they are not set.
 */
package cn.uc.un.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.request.ClientInfo;
import cn.uc.un.sdk.ui.SDKActivity;

/**
 * SDK启动入口类
 */
public class SDKMain {
	
	/** 日志tag */
	private static final String tag = SDKMain.class.getSimpleName();

	/**
	 * 重新初始化，保存全局context
	 * @param parentContext 调用方context
	 * @return 是否初始化成功
	 */
	public static boolean init(Context parentContext){
		boolean isSuccess = true;
		if(parentContext == null){
			isSuccess = false;
			Log.e(tag, "初始化失败 : 请求context不能为空");
		}else{
			Log.i(tag, "初始化开始");
			// The application context saved here is the one NetworkMonitor later registers its
			// receiver on.
			AppContext.parentContext = parentContext;
			AppContext.applicationContext = parentContext.getApplicationContext();
			AppContext.ex = new ClientInfo();
			AppContext.isInit = true;
		}
		return isSuccess;
	}
	
	/**
	 * 加载主界面
	 * @return 是否已启动主界面
	 */
	public static boolean loadMainInfo() {
		Log.i(tag, "加载主界面");
		boolean isSuccess = true;
		// All three conditions must hold, so calling this before a successful init, or after init
		// was given null, only logs an error and returns false.
		if(AppContext.parentContext != null && AppContext.applicationContext != null && AppContext.isInit){

			Intent intent = new Intent();
			intent.setClass(AppContext.parentContext, SDKActivity.class);
			AppContext.parentContext.startActivity(intent);

		}else {
			isSuccess = false;
			Log.e(tag, "系统初始化未完成,请先调用重新初始化方法");
		}
		
		return isSuccess;
	}
}
