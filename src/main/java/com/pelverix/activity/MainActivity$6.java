package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.task.UpdateProgressAutoTask;

import java.util.List;

class MainActivity$6 extends UpdateProgressAutoTask {
	final MainActivity activity;

	MainActivity$6(MainActivity activity, Context context, boolean online) {
		super(context, online);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(List<UpdateProgressParam> data) throws Exception {
		onAutoSyncDone((List<UpdateProgressParam>) data);
	}

	@Override
	protected boolean shouldHandleError() {
		return false;
	}

	/**
	 * Started offline at launch and online after auto-login; the returned list is not used, and
	 * completion is only logged.
	 */
	protected void onAutoSyncDone(List<UpdateProgressParam> data) throws Exception {
		LogUtil.d(tag, "自动同步任务已完成");
	}
}
