/*
 * Loads the saved reader style through ReaderStyleDao and returns it as the task result; doWork
 * only delegates to loadReaderStyle.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.ReaderStyleDao;

public class ReadStyleLoadTask extends BaseRoboAsyncTask {

	@Inject
	ReaderStyleDao readerStyleDao;

	@Override
	public Object doWork() throws Exception {
		return loadReaderStyle();
	}

	public ReadStyleLoadTask(Context context) {
		super(context);
	}

	public ReaderStyle loadReaderStyle() throws Exception {
		return readerStyleDao.getReaderStyle();
	}


}
