package com.pelverix.activity;

import android.content.Context;

import com.pelverix.core.ReaderStyle;
import com.pelverix.task.ReadStyleLoadTask;

class MainActivity$1 extends ReadStyleLoadTask {
	final MainActivity activity;

	MainActivity$1(MainActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onSuccess(Object data) throws Exception {
		openReader((ReaderStyle) data);
	}

	/**
	 * Only stores the style for the reading activity; nothing is opened here.
	 */
	protected void openReader(ReaderStyle data) throws Exception {
		BookReadingActivityNew.setCurrentStyle(data);
	}

}
