/*
 * Deletes one bookmark by its ID through BookMarkDao. deleteBookmark returns true whenever the DAO
 * call does not throw, whether or not a row matched.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookMarkDao;

public class BookMarkDelTask extends BaseRoboAsyncTask {

    @Inject
    BookMarkDao bookMarkDao;
    String bookmarkId= null;

    public BookMarkDelTask(Context context,
                           String bookmarkId) {
        super(context);
        this.bookmarkId = bookmarkId;
    }

    @Override
    public Object doWork() throws Exception {
        return deleteBookmark();
    }

    public Boolean deleteBookmark() throws Exception {
        bookMarkDao.deleteBookmarkByUuid(bookmarkId);
        return true;
    }
}
