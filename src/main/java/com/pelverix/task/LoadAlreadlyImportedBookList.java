/*
 * Reads, on a background task, the map of book ids and file names that the injected BookDao builds
 * for imported books, and returns it from doWork without change or caching.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;

import java.util.Map;

/**
 * 加载已经导入的图书信息<br>
 */
public class LoadAlreadlyImportedBookList extends BaseRoboAsyncTask{

    @Override
    protected Object doWork() throws Exception {
        return loadImportedBookMap();
    }

    public LoadAlreadlyImportedBookList(Context context) {
        super(context);
    }

    @Inject
    BookDao bookDao;

    protected Map<String,String> loadImportedBookMap() throws Exception{
        return bookDao.getBookIdAndFileNames();
    }
}
