/*
 * Lists the saved bookmarks of one book by asking BookMarkDao for every bookmark stored under the
 * book ID given to the constructor, and returns that list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookMarkDao;
import com.pelverix.model.Bookmark;

import java.util.List;

public class BookMarkListTask extends BaseRoboAsyncTask {

    public BookMarkListTask(Context context,
                            String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object doWork() throws Exception {
        return loadBookmarks();
    }

    @Inject
    BookMarkDao bookMarkDao;
    ReadRecord readRecord = null;
    String bookId = null;

    public List<Bookmark> loadBookmarks() throws Exception {
        return bookMarkDao.getBookmarksByBookId(bookId);
    }
}
