/*
 * Relays update-result broadcasts to an UpdateListener. Constructing it registers an inner
 * BroadcastReceiver for UPDATE_ACTION. Each matching intent supplies its int "code" extra and the
 * "updateobj_packagename" string to onUpdateResult. unregister removes the receiver and clears the
 * field.
 */
package cn.mibetia.gamecenter.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UpdateReceiver {
	private final String TAG = UpdateReceiver.class.getSimpleName();
	
	public static final String UPDATE_ACTION = "ewan_gamecenter_apk_update_receiver_intent_filter";

	private UpdateBroadcastReceiver receiver = null;
	private UpdateListener listener;
	
    private class UpdateBroadcastReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(UpdateReceiver.UPDATE_ACTION)){
				// Absent "code" reads as 0, and an absent package name arrives as null.
				int returnResult = intent.getIntExtra("code", 0);
				String packagName = intent.getStringExtra("updateobj_packagename");
				
				listener.onUpdateResult(returnResult, packagName);
			}

		}

	}
	
	
	public interface UpdateListener {
		/**
		 * update result callback
		 */
		public void onUpdateResult(int code, String packageName);
	}
	
	public UpdateReceiver(Context context, UpdateListener cb) {
		this.listener = cb;

		if(null == receiver){
			receiver = new UpdateBroadcastReceiver();
			// Registration starts listening as soon as the object is constructed.
			context.registerReceiver(receiver, new IntentFilter(UpdateReceiver.UPDATE_ACTION));
        }
	}

	public void unregister(Context context) {
		
		if( null != receiver ){
			context.unregisterReceiver(receiver);
			// Clearing the field makes a second unregister a no-op.
			receiver = null;
		}
	}
	
}
