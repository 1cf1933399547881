package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.BookHobbyLoadTask;

/**
 * Startup task that loads book hobbies; it keeps a reference to the owning activity.
 */
class GuideActivity$3 extends BookHobbyLoadTask {
		final GuideActivity activity;
		GuideActivity$3(GuideActivity owner,Context context) {
			super(context);
			activity=owner;
		}
	}
