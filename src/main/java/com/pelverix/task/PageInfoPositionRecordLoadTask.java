/*
 * Runs recordDao.findByBookId in the background for the id given at construction, and returns its
 * result unchanged, with no filtering or sorting here.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.PageInfoPositionRecordDao;

/**
 * 加载一本书的笔记与高亮记录。
 */
public class PageInfoPositionRecordLoadTask extends BaseRoboAsyncTask {

    @Inject
    PageInfoPositionRecordDao recordDao;

    private final String bookId;

    public PageInfoPositionRecordLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object doWork() throws Exception {
        return recordDao.findByBookId(bookId);
    }
}
