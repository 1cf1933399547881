package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;

import java.io.File;

/**
 * A file or folder row in the file browser.
 */
public class FileItem implements AdapterEntity {

    private File file;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
