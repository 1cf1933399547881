package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.UserLoadOrRemoveTask;

/**
 * Startup task that loads or removes the stored user; it keeps a reference to the owning activity.
 */
class GuideActivity$2 extends UserLoadOrRemoveTask {
		final GuideActivity activity;
		GuideActivity$2(GuideActivity owner, Context context) {
			super(context);
			activity=owner;
		}
		
	}
