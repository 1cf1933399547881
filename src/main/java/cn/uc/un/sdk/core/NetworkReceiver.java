/*
 * Receives the connectivity broadcasts registered by NetworkMonitor and only logs the name of the
 * current network.
 */
package cn.uc.un.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.util.APNUtil;
import cn.uc.un.sdk.common.util.StringUtil;

/**
 * 网络环境广播接收器
 */
class NetworkReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    // Other actions are ignored; the network name is read from the saved application context
	    // rather than from the one passed in.
	    if (StringUtil.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
	    	Log.d(NetworkMonitor.tag, "网络环境发生改变,当前网络："+ APNUtil.getNetWorkName(AppContext.applicationContext));
	    }
	}
}
