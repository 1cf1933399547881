package com.pelverix.activity;

import java.io.File;
import java.io.FileFilter;

class FileBrowserActivity$6 implements FileFilter{
		final FileBrowserActivity activity;
		FileBrowserActivity$6(FileBrowserActivity owner) {
			activity=owner;
		}

		@Override
		public boolean accept(File pathname) {
			// Every folder passes so the user can open it; a file passes only if isImportable
			// accepts it.
			if (pathname.isDirectory()) {
				return true;
			}
			return FileBrowserActivity.isImportable(pathname);
		}
	}
