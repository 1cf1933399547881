package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.ConfigInfoLoadTask;

/**
 * Startup task that loads config info; it keeps a reference to the owning activity.
 */
class GuideActivity$1 extends ConfigInfoLoadTask {
		final GuideActivity activity;
		GuideActivity$1(GuideActivity owner, Context context) {
			super(context);
			activity=owner;
		}
	}
