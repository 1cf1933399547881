package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.CheckUpdateChannelTask;

class MainActivity$3 extends CheckUpdateChannelTask {
	final MainActivity activity;

	MainActivity$3(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		handleUpdateChannel((Integer) data);
	}

	@Override
	protected boolean shouldHandleError() {
		return false;
	}

	protected void handleUpdateChannel(Integer channel) throws Exception {
		// Channel 2 uses the Umeng updater and 1 the app's own check; any other value runs no
		// update check.
		if (channel == 2) {
			activity.umengUpdate();
		} else if (channel == 1) {
			activity.checkCustomUpdate();
		}
	}
}
