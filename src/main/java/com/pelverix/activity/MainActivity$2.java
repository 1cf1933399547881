package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.CheckUpdateTask;

import java.util.HashMap;

class MainActivity$2 extends CheckUpdateTask {
	final MainActivity activity;

	MainActivity$2(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		showUpdateInfo((HashMap<String, String>) data);
	}

	@Override
	protected boolean shouldHandleError() {
		return false;
	}

	protected void showUpdateInfo(HashMap<String, String> data) throws Exception {
		// The dialog needs both CurrentVerDesc and CurrentVerURL; a null or empty map, or either
		// key missing, shows nothing.
		if (data != null && data.size() != 0) {
			String message = data.get("CurrentVerDesc");
			String url = data.get("CurrentVerURL");
			if (message != null && url != null) {
				MainActivity.showUpdateDialog(activity, message, url);
			}
		}
	}
}
