package com.pelverix.activity;

import android.content.Context;

import com.pelverix.task.LoadAlreadlyImportedBookList;

import java.util.Map;

class FileBrowserActivity$2 extends LoadAlreadlyImportedBookList {
	
		final FileBrowserActivity activity;
		FileBrowserActivity$2(FileBrowserActivity owner, Context context) {
			super(context);
			activity=owner;
		}

		@Override
		protected void onSuccess(Object t) throws Exception {
			onBookMapLoaded((Map<String, String>)t);
		}
		
		protected void onBookMapLoaded(Map<String, String> books) throws Exception {
			// Replaces the shared name map wholesale; a null or empty result leaves it empty.
			activity.importedBookNames.clear();
			if (books != null && books.size() > 0) {
				activity.importedBookNames.putAll(books);
			}
			// The list is built only after the imported names are in place.
			activity.loadCurrentMode();
		}
	}
