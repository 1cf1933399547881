package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.task.UserLoginTask;

class MainActivity$5 extends UserLoginTask {
	final MainActivity activity;

	MainActivity$5(MainActivity activity, Context context, String loginName, String password) {
		super(context, loginName, password);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		onLoginSuccess((User) data);
	}

	/**
	 * Left empty: a failed auto-login is silent and the stored credentials are kept.
	 */
	@Override
	protected void onException(Exception e) throws RuntimeException {

	}

	/**
	 * After the base success handling, progress is synced online and the saved name and password
	 * are cleared through the application.
	 */
	protected void onLoginSuccess(User data) throws Exception {
		super.onSuccess(data);
		activity.autoSyncProgress(true);
		SupperApplication app = (SupperApplication) activity.getApplication();
		if (app != null) {
			boolean rm = app.clearSavedCredentials();
			LogUtil.d(tag, "oldUsername And oldPassword removed=" + rm);
		}
	}
}
