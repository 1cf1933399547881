package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.AdvertLocationLoadTask;

/**
 * Startup task that loads advert locations; it keeps a reference to the owning activity.
 */
class GuideActivity$4 extends AdvertLocationLoadTask {
		final GuideActivity activity;
		GuideActivity$4(GuideActivity owner, Context context) {
			super(context);
			activity=owner;
		}
	}
