/*
 * Adds the bundled preloaded books to the local book database once per app type, and does nothing
 * for the shuxiang type. A stored per-app-type flag marks the work as done. The flag is set after
 * the loop even if some books failed to save, so failed books are not retried.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.util.List;

/**
 * 第一次进入应用，加入内置书籍
 */
public class BookBuildInAddTask extends BaseRoboAsyncTask
{

    @Inject
    BookDao bookDao;

    @Override
    public Object doWork() throws Exception
    {
        return addBuildInBooks();
    }

    public BookBuildInAddTask(Context context)
    {
        super(context);
    }

    /**
     * 第一次进入应用加入内置书籍
     */
    public Boolean addBuildInBooks() throws Exception
    {
        PathUtil.AppType appType = PathUtil.getAppType();
        if (appType == PathUtil.AppType.shuxiang)
        {
            return true;
        }
        // True means the books were already added on an earlier run.
        boolean add_build_in_flag = ShareRefrenceUtil.getAppFlag(appType);
        if (add_build_in_flag)// 曾经加入过
        {
            return true;
        }
        List<Book> list_books = BookOpenInitTask.getPreloadedBooks();
        for (Book book : list_books)
        {
            // Books whose URL has no file suffix are skipped, since the suffix is needed to name
            // the local file.
            String fileSuffix = IOUtil.getFileSuffix(book.getBookURL());
            if (fileSuffix == null || fileSuffix.length() <= 0)
            {
                continue;
            }
            String oldBookFileName = book.getOldBookFileName();
            // An existing non-empty file under the default directory, named by the old file name
            // plus the suffix, replaces the URL so the book opens from disk.
            if (oldBookFileName != null && oldBookFileName.length() > 10)
            {
                File preloadedFile = new File(PathUtil.getDefaultDir() + oldBookFileName + fileSuffix);
                if (preloadedFile.exists() && preloadedFile.length() > 0)
                { // 内置书籍使用旧的
                    book.setBookURL(preloadedFile.getAbsolutePath());
                }
            }
            try
            {
                book.setGroupId(0);
                bookDao.saveBook(book);
            }
            catch (Exception e)
            {
                // A failed save is only printed, so the remaining books are still added.
                e.printStackTrace();
            }
        }
        ShareRefrenceUtil.setAppFlag(appType, true);
        return true;
    }

}
