/*
 * Loads the app config. The database copy is published to SupperApplication first, then
 * BookService is asked for a newer one using the stored version. A non-null remote result is saved
 * with id 1 and replaces the stored copy. The chosen config is published again and its download
 * URL prefix is kept in a static field. getDownloadHosts splits that prefix, so it returns hosts
 * only after a loadConfig has set it.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.ConfigInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.ConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfigInfoLoadTask extends BaseRoboAsyncTask {

	@Inject
	ConfigInfoDao configInfoDao;

	/**
	 * Shared by all instances and read by getDownloadHosts; stays null until loadConfig finds a
	 * config.
	 */
	private static String downloadUrlPrefix = null;

	@Inject
	BookService bookService;

	@Override
	public Object doWork() throws Exception {
		return loadConfig();
	}

	public ConfigInfoLoadTask(Context context) {
		super(context);
	}

	public ConfigInfo loadConfig() throws Exception {
		ConfigInfo configInfo = configInfoDao.getConfigInfo();
		// The stored version is sent to the service; it is 0 when nothing is stored.
		int configInfoTimeout = 0;
		if (configInfo != null) {
			configInfoTimeout = configInfo.getVer();
			SupperApplication.setConfigInfo(configInfo);
		}

		Exception exception = null;
		ConfigInfo temp = null;
		try {
			temp = bookService.getConfigInfo(configInfoTimeout);
			// With no stored config, a null reply is asked for once more with version 0.
			if (configInfoTimeout == 0 && temp == null)
				temp = bookService.getConfigInfo(configInfoTimeout);
		} catch (Exception e) {
			exception = e;
			temp = null;
			// A fetch error is rethrown only when there is no stored config to fall back on;
			// otherwise the stored config is returned.
			if (configInfo == null) {
				throw exception;
			}
		}
		if (temp != null) {
			// Every save uses the same id 1.
			temp.setId(1);
			configInfo = temp;
			configInfoDao.saveConfigInfo(temp);
		}
		if (configInfo != null) {
			SupperApplication.setConfigInfo(configInfo);
			downloadUrlPrefix = configInfo.getDownloadurlprefix();
			LogUtil.d(tag, "config.prefix=" + configInfo.getDownloadurlprefix());
		} else {
			LogUtil.d(tag, "config is null");
		}

		return configInfo;

	}

	public static List<String> getDownloadHosts() {
		List<String> downloadurlprefixList = null;
		if (downloadUrlPrefix != null && downloadUrlPrefix.trim().length() > 0) {
			// Example: "a.com:80;b.com" gives ["a.com", "b.com"], since each entry keeps only the
			// text before its first colon; a blank prefix returns null, not an empty list.
			String[] splits = downloadUrlPrefix.split(";");
			int length = splits.length;
			try {
				downloadurlprefixList = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					String aDownloadurl = splits[i];
					if (aDownloadurl.indexOf(":") >= 0) {
						String[] rs = aDownloadurl.split(":");
						downloadurlprefixList.add(rs[0]);
					} else
						downloadurlprefixList.add(aDownloadurl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return downloadurlprefixList;
	}

	@Override
	protected boolean shouldHandleError() {
		return false;
	}
}
