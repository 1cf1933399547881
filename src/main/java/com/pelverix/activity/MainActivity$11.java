package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.extra.task.DownloadTask;
import com.core.sdk.extra.task.filter.TaskFilter;

/**
 * Plain download task; its display name comes from the filter built in addDownloadTask.
 */
final class MainActivity$11 extends DownloadTask {

	MainActivity$11(Context context, String url, String fullLocalPath, TaskFilter filter) {
		super(context, url, fullLocalPath, filter);
	}

}
