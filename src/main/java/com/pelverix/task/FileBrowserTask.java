/*
 * Walks a directory tree from a root path and reports each importable file it finds. For each one
 * it sends an MSG_FILE_FOUND message to the task's handler, with the absolute path as obj. A
 * FileFilter both counts entries and filters them: directories always pass, while zero-length and
 * non-importable files are dropped. Directories named "AIReader", in any letter case, are not
 * entered. Counts and elapsed time are logged when the walk ends, and the result is null.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.LogUtil;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseRoboAsyncTask;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件浏览任务
 *
 */
public class FileBrowserTask extends BaseRoboAsyncTask {

    String rootPath = null;

    /**
     * Raised by the filter for every non-directory entry it examines, including rejected ones.
     */
    int fileCount = 0;

    /**
     * Starts at 1 before any subdirectory is seen; the filter adds one for each subdirectory
     * examined, including skipped "AIReader" ones.
     */
    int dirCount = 1;

    public static final int MSG_FILE_FOUND = 52394;


    /**
     * Runs inside listFiles, so the counters change as a side effect of each directory listing.
     */
    private final FileFilter fileFilter = new FileFilter() {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                dirCount++;
                return true;
            } else {
                fileCount++;
                // Zero-length files are dropped before isImportable is consulted.
                if (file.isFile() && file.length() == 0)
                    return false;
                return FileBrowserActivity.isImportable(file);
            }

        }
    };

    @Override
    protected Object doWork() throws Exception {
        return browseFiles();
    }

    public FileBrowserTask(Context context, Handler handler, String rootPath) {
        super(context, handler);
        this.rootPath = rootPath;
    }

    protected Void browseFiles() throws Exception {
        long beginTime = System.currentTimeMillis();
        scanFiles(new File(rootPath));
        long time = System.currentTimeMillis() - beginTime;
        LogUtil.d(tag, "共扫描目录:" + dirCount + "个,文件:" + fileCount + "个,耗时:"
                + time + "毫秒");
        return null;
    }

    private void scanFiles(File rootFile) {
        if (rootFile == null)
            return;
        if (!rootFile.exists())
            return;
        // A root that is itself a file is checked with isImportable only; its length is not tested
        // here.
        if (rootFile.isFile()) {
            if (FileBrowserActivity.isImportable(rootFile)) {
                Message msg = new Message();
                msg.what = MSG_FILE_FOUND;
                msg.obj = rootFile.getAbsolutePath();
                handler().sendMessage(msg);
            }
            return;
        }
        // listFiles gives null on an I/O error, which is treated like an empty folder.
        File[] files = rootFile.listFiles(fileFilter);
        if (files == null || files.length == 0)
            return;
        for (File file : files) {
            if (file.isDirectory()) {
                String name = file.getName();
                // The filter has already counted this directory before it is skipped here.
                if (name.equalsIgnoreCase("AIReader"))
                    continue;
                scanFiles(file);
            } else {
                // Files reaching here have already passed the filter, so they are non-empty and
                // importable.
                if (file.isFile()) {
                    Message msg = new Message();
                    msg.what = MSG_FILE_FOUND;
                    msg.obj = file.getAbsolutePath();
                    handler().sendMessage(msg);
                }
            }
        }
    }
}
