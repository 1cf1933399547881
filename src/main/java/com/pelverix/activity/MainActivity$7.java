package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.pelverix.model.CloundInfo;
import com.pelverix.service.SettingService;
import com.pelverix.task.CloundInfoLoadTask;

final class MainActivity$7 extends CloundInfoLoadTask {
	MainActivity$7(Context context) {
		super(context);
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		compareVersion((CloundInfo) data);
	}

	protected void compareVersion(CloundInfo data) throws Exception {
		if (data != null) {
			// Versions are parsed as floats, e.g. "3.5" gives 3.5; a name like "3.5.1" throws
			// NumberFormatException. The result is only logged.
			float bestNewVersion = Float.parseFloat(data.getCurrentVer());
			float currentVersion = Float.parseFloat(SettingService.getVersionNameOf(getContext()));
			LogUtil.d(tag, "currentVersion=" + currentVersion + " bestNewVersion=" + bestNewVersion);
		}
	}
}
