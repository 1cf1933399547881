package com.pelverix.activity;

import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.LogUtil;

import java.io.File;

class FileBrowserActivity$5 extends Handler {
	
		final FileBrowserActivity activity;
		FileBrowserActivity$5(FileBrowserActivity owner) {
			activity=owner;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what 52394 are handled. obj is read as a file path, and that file
			// is added at the top of the list.
			if (msg.what == 52394) {
				String path = msg.obj.toString();
				LogUtil.e(activity.tag, path);
				File file = new File(path);
				activity.addFileItem(file);
			}
		}
	}
