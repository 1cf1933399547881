/*
 * Bridges download-result broadcasts to a DownloadListener. The constructor registers an inner
 * BroadcastReceiver for DOWNLOAD_ACTION. Each matching intent passes its int "code" extra and its
 * serialized DownloadTask2 "downloadobj" extra to onDownloadResult. unregister releases the
 * receiver and clears the reference.
 */
package cn.mibetia.gamecenter.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.mibetia.gamecenter.model.DownloadTask2;

public class DownloadReceiver {
	private final String TAG = DownloadReceiver.class.getSimpleName();
	
	public static final String DOWNLOAD_ACTION = "ewan_gamecenter_apk_download_receiver_intent_filter";

	private DownloadBroadcastReceiver receiver = null;
	private DownloadListener listener;
	
    private class DownloadBroadcastReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DownloadReceiver.DOWNLOAD_ACTION)){
				// A missing "code" extra reads as 0.
				int returnResult = intent.getIntExtra("code", 0);
				// The extra must be a DownloadTask2, otherwise the cast throws.
				DownloadTask2 downloadObj = (DownloadTask2)intent.getSerializableExtra("downloadobj");
				
				listener.onDownloadResult(returnResult, downloadObj);
			}

		}

	}
	
	
	public interface DownloadListener {
		/**
		 * download result callback
		 */
		public void onDownloadResult(int code, DownloadTask2 task);
	}
	
	public DownloadReceiver(Context context, DownloadListener cb) {
		this.listener = cb;

		if(null == receiver){
			receiver = new DownloadBroadcastReceiver();
			// From API 33 (TIRAMISU) the receiver is registered as not exported, so only
			// broadcasts from this app are delivered to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, new IntentFilter(DownloadReceiver.DOWNLOAD_ACTION), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, new IntentFilter(DownloadReceiver.DOWNLOAD_ACTION));
			}
        }
	}

	public void unregister(Context context) {
		
		if( null != receiver ){
			context.unregisterReceiver(receiver);
			// Nulling the field makes repeated unregister calls harmless.
			receiver = null;
		}
	}
	
}
