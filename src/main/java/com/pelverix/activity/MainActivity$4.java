package com.pelverix.activity;

import android.content.Context;

import com.pelverix.model.ExtraConfig;
import com.pelverix.task.ExtraConfigTask;

import java.util.HashMap;

class MainActivity$4 extends ExtraConfigTask {
	final MainActivity activity;

	MainActivity$4(MainActivity activity, Context context, String mode, HashMap map) {
		super(context, mode, map);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		applyPushConfig((ExtraConfig) data);
	}

	protected void applyPushConfig(ExtraConfig data) throws Exception {
		// The remote setting overrides the enable() from initPush; a null config or a missing
		// agent leaves push unchanged.
		if (data != null) {
			if (MainActivity.pushAgent != null) {
				if (data.getPushEnable()) {
					MainActivity.pushAgent.enable();
				} else {
					MainActivity.pushAgent.disable();
				}
			}
		}
	}
}
