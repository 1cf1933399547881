/*
 * Clears the app's cached data: chapter info rows in the database, "_bak" entries in the default
 * directory, the cache and unzip directories, ".yltxte" files in the app directory and an
 * "aaa_dir" directory on external storage. Each directory is first renamed to a timestamped path
 * and the renamed copy is deleted; if the rename fails, the original is deleted in place. The
 * database, default-directory and external-storage steps each catch and log their own errors, so a
 * failure there does not stop later steps. The static deleteEmptyDirs is separate and is not
 * called by clearCache.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.ChapterInfoDao;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 清除缓存(临时文件夹和解压缩目录)
 *
 */
public class CacheClearTask extends BaseRoboAsyncTask {

    @Inject
    ChapterInfoDao chapterInfoDao;

    @Override
    public Object doWork() throws Exception {
        return clearCache();
    }

    public CacheClearTask(Context context) {
        super(context);
    }

    public Boolean clearCache() throws Exception {
        // 清除书籍章节信息
        try {
            // Failure is only logged so that the file cleanup below still runs.
            chapterInfoDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 删除默认目录下的_bak文件
        try {
            File names = new File(PathUtil.getDefaultDir());
            File[] files = names.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    // Only the name suffix is checked; File.delete removes a matching directory
                    // only when it is empty.
                    if (file.getName().endsWith("_bak"))
                        file.delete();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // 删除临时目录
        String defaultPath = PathUtil.getCacheDir();
        // The cache directory is renamed to this timestamped path and the renamed copy deleted; on
        // a failed rename the original path is deleted instead, and the cache directory is then
        // recreated empty.
        String bakPath = PathUtil.getTimestampedPath(defaultPath);
        File bakHtmlCache = new File(bakPath);
        // rename to bak
        if (!new File(defaultPath).renameTo(bakHtmlCache)) bakHtmlCache = new File(defaultPath);
        // delete bak
        IOUtil.deleteDir(bakHtmlCache);
        // mkdir the default
        IOUtil.mkDir(defaultPath);


        // 删除解压目录
        String unzipPath = PathUtil.getUnzipDir();
        // Same rename-then-delete as the cache directory, but the unzip directory is not recreated
        // afterwards.
        String bakUnzipIPath = PathUtil.getTimestampedPath(unzipPath);
        File bakUnzipIHtmlCache = new File(bakUnzipIPath);
        // rename to bak
        if (!new File(unzipPath).renameTo(bakUnzipIHtmlCache)) bakUnzipIHtmlCache = new File(unzipPath);
        // delete bak
        IOUtil.deleteDir(bakUnzipIHtmlCache);

        // 删除应用目录下的.yltxte文件
        deleteTxtCacheFiles();

        // 删除外部存储中的aaa_dir目录
        try {
            // Errors anywhere in this step are logged and do not fail the task.
            String shareTmpImgPath = IOUtil.getExternalStoragePath()
                    + "aaa_dir";
            String bakShareTmpImgPath = PathUtil
                    .getTimestampedPath(shareTmpImgPath);
            File bakShareTmpImgFile = new File(bakShareTmpImgPath);
            // rename to bak
            if (!new File(shareTmpImgPath).renameTo(bakShareTmpImgFile)) bakShareTmpImgFile = new File(shareTmpImgPath);
            // delete bak
            IOUtil.deleteDir(bakShareTmpImgFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Thread.sleep(500);
        return true;
    }

    // 删除应用目录下的.yltxte文件
    private void deleteTxtCacheFiles() {
        // listFiles gives null when the path is not a readable directory, which the check below
        // treats like an empty directory.
        File[] files = new File(PathUtil.getAppDir()).listFiles();
        if (files == null || files.length == 0)
            return;
        for (File file : files) {
            // Only regular files match, and the suffix comparison is case-insensitive.
            if (file.isFile()
                    && file.getName().toLowerCase().endsWith(".yltxte"))
                file.delete();
        }
    }

    // 删除解压目录下的空目录
    public static void deleteEmptyDirs() {
        // Only direct children of the unzip directory are checked, and only those with no entries
        // are deleted; it does not recurse.
        try {
            String unzipPath = PathUtil.getUnzipDir();
            File unzipF = new File(unzipPath);
            File[] listFiles = unzipF.listFiles();
            if (listFiles == null || listFiles.length == 0)
                return;
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    String[] list = file.list();
                    // A directory whose listing comes back null is also passed to delete.
                    if (list == null || list.length == 0)
                        file.delete();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
