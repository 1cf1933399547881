package com.pelverix.activity;

import android.content.Context;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.FileItem;
import com.pelverix.task.LoadAlreadlyImportedBookList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs after an import: it refreshes the imported names and unchecks every row without rebuilding
 * the list.
 */
class FileBrowserActivity$3 extends LoadAlreadlyImportedBookList {
	
		final FileBrowserActivity activity;
		FileBrowserActivity$3(FileBrowserActivity owner, Context context) {
			super(context);
			activity=owner;
		}

		@Override
		protected void onSuccess(Object t) throws Exception {
			onBookMapLoaded((Map<String, String>)t);
		}
		
		protected void onBookMapLoaded(Map<String, String> books) throws Exception {
			activity.importedBookNames.clear();
			if (books != null && books.size() > 0) {
				activity.importedBookNames.putAll(books);
			}
			if (activity.adapter != null) {
				ArrayList<AdapterItem<FileItem, FileBrowserState>> temp = activity.adapter.getItems();
				if (temp != null && temp.size() > 0) {
					Iterator<AdapterItem<FileItem, FileBrowserState>> tempIterator = temp.iterator();
					while (tempIterator.hasNext()) {
						// Unchecking every row stops the files just imported from being submitted
						// again by the same selection.
						tempIterator.next().getState().setSelected(false);
					}
				}
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
