package com.pelverix.activity;

import android.content.Context;
import android.os.Handler;

import com.pelverix.task.BookImportTaskNew;

import java.util.List;

/**
 * Import task bound to the activity. On success it reloads the imported names; in every case it
 * then clears the flag, the selection and the dialog.
 */
class FileBrowserActivity$1 extends BookImportTaskNew {
	
		final FileBrowserActivity activity;
		FileBrowserActivity$1(FileBrowserActivity owner, Context context,
				List files, Handler handler) {
			super(context, files, handler);
			activity=owner;
		}


		@Override
		protected void onSuccess(Object t) throws Exception {
			onImportDone((Void) t);
		}
		
		@Override
		protected void onPreExecute() throws Exception {
			FileBrowserActivity.showImportDialogOf(activity, "正在处理，请稍候...");
		}
		protected void onImportDone(Void t) throws Exception {
			activity.reloadImportedBooks();
			activity.onBooksImported();
			
		}

		@Override
		protected void onFinally() throws RuntimeException {
			// Resetting the static flag here lets startImport run again, whether the import
			// succeeded or failed.
			activity.importing = false;
			activity.selectedFiles.clear();
			activity.dismissProgressDialog();
		}
	}
