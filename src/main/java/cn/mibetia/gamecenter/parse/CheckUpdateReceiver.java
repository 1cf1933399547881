/*
 * Listens for the check-update-finished broadcast and calls
 * CheckUpdateListener.onCheckUpdateFinished. The constructor registers the broadcast receiver at
 * once, and unregister removes it. Callers must pair the two with a Context so that the
 * registration is released.
 */
package cn.mibetia.gamecenter.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CheckUpdateReceiver {
	private final String TAG = CheckUpdateReceiver.class.getSimpleName();
	
	public static final String CHECK_UPDATE_ACTION = "ewan_gamecenter_check_updata_finished_receiver_intent_filter";

	private CheckUpdateBroadcastReceiver receiver;
	private CheckUpdateListener listener;
	
    private class CheckUpdateBroadcastReceiver extends BroadcastReceiver{
		@Override
        public void onReceive(Context context, Intent intent) {
			// Only intents carrying CHECK_UPDATE_ACTION reach the listener.
			if(intent.getAction().equals(CheckUpdateReceiver.CHECK_UPDATE_ACTION)){
				// A null listener is tolerated, and the broadcast is then ignored.
				if (null != listener) {
					listener.onCheckUpdateFinished();
				}
			}

		}

	}
	
	
	public interface CheckUpdateListener {
		/**
		 * check update over callback
		 */
		public void onCheckUpdateFinished();
	}
	
	/**
	 * Registration happens inside the constructor, so creating an instance starts listening
	 * immediately.
	 */
	public CheckUpdateReceiver(Context context, CheckUpdateListener cb) {
		this.receiver = null;
		this.listener = cb;

		if(null == receiver){
			receiver = new CheckUpdateBroadcastReceiver();
			context.registerReceiver(receiver,
                    new IntentFilter(CheckUpdateReceiver.CHECK_UPDATE_ACTION));
        }
	}

	public void unregister(Context context) {
		
		if( null != receiver ){
			context.unregisterReceiver(receiver);
			// Clearing the field makes a second unregister call do nothing.
			receiver = null;
		}
	}
	
}
