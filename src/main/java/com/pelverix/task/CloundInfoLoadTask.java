/*
 * Fetches cloud info from BookService with up to two attempts and falls back to the copy stored in
 * the database. Whichever value it gets is saved back to the database and returned. When neither
 * source yields a value, it throws the last fetch exception, or a generic exception if no attempt
 * threw.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.CloundInfo;

public class CloundInfoLoadTask extends BaseRoboAsyncTask {

	@Inject
	CloundInfoDao cloundInfoDao;

	@Inject
	BookService bookService;

	@Override
	public Object doWork() throws Exception {
		return loadCloundInfo();
	}

	public CloundInfoLoadTask(Context context) {
		super(context);
	}

	public CloundInfo loadCloundInfo() throws Exception {
		Exception exception = null;
		CloundInfo cloundInfo = null;
		// The loop stops early once a non-null value arrives; an exception from one attempt is
		// kept only while no value has been found.
		for (int i = 1; i <= 2; i++) {
			exception = null;
			try {
				cloundInfo = bookService.getCloudInfo();
				exception = null;
			} catch (Exception e) {
				exception = e;
			}
			if (cloundInfo != null) {
				exception = null;
				break;
			}
		}

		if (cloundInfo == null)
			cloundInfo = cloundInfoDao.getCloundInfo();
		// Example: both attempts throw and the database holds nothing, so the second attempt's
		// exception is rethrown.
		if (exception != null && cloundInfo == null)
			throw exception;
		if (cloundInfo == null)
			throw new Exception("获取CloundInfo配置文件失败");
		if (cloundInfo != null)
			cloundInfoDao.saveCloundInfo(cloundInfo);
		return cloundInfo;
	}

	@Override
	protected boolean shouldHandleError() {
		return false;
	}
}
