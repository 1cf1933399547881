package com.pelverix.activity;

import android.content.Context;
import android.os.Handler;

import com.pelverix.task.FileBrowserTask;

/**
 * Search task used when mode is not 0. Its loading dialog opens in onPreExecute and closes in
 * onFinally.
 */
class FileBrowserActivity$4 extends FileBrowserTask {
	
		final FileBrowserActivity activity;
		FileBrowserActivity$4(FileBrowserActivity owner, Context context,
				Handler handler, String rootPath) {
			super(context, handler, rootPath);
			activity=owner;
		}

		@Override
		protected void onPreExecute() throws Exception {
			activity.showProgressDialog("加载中...");
		}

		@Override
		protected void onFinally() throws RuntimeException {
			activity.closeProgressDialog();
		}
	}
