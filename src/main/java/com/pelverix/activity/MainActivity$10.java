package com.pelverix.activity;

import android.content.Context;
import android.content.DialogInterface;

final class MainActivity$10 implements DialogInterface.OnClickListener {
	final String url;
	final Context context;

	MainActivity$10(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String url = this.url;
		String title = "书香云集-更新";
		String description = "最给力的阅读软件";
		// Always saves as reader_new.apk; a second tap for the same URL is rejected as a
		// duplicate.
		MainActivity.downloadApkFile(context, url, "reader_new.apk", title, description);
	}
}
