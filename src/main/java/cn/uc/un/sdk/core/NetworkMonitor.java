/*
 * Registers one receiver for connectivity changes on the SDK's application context, which
 * SDKMain.init must have set first.
 */
package cn.uc.un.sdk.core;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.uc.un.sdk.common.AppContext;

/**
 * 网络环境监听类
 */
public class NetworkMonitor {

	/**日志TAG*/
	static final String tag = NetworkMonitor.class.getSimpleName();
	
	/**网络状态广播接收器*/
	private static NetworkReceiver receiver = null;
	
	/**
	 * 注册网络环境监听,收集客户端网络环境
	 */
	public synchronized static void register(){
		// The null check under the class lock makes repeat calls do nothing, so the receiver is
		// never registered twice.
		if(receiver == null){
			Log.d(tag, "注册网络环境改变广播");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new NetworkReceiver();
		    AppContext.applicationContext.registerReceiver(receiver, intentFilter);
		}
	}
}
