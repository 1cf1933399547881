/*
 * Saves a bookmark at the reader's current position. Its ID joins the book ID with the chapter
 * index, the showable index and the index within the showable, so two bookmarks at the same spot
 * in the same book share an ID.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookMarkDao;
import com.pelverix.model.Bookmark;

public class BookMarkAddTask extends BaseRoboAsyncTask {

    public BookMarkAddTask(Context context,
                           ReadRecord readRecord,
                           String bookId,
                           String title,
                           float scale) {
        super(context);
        this.readRecord = readRecord;
        this.bookId = bookId;
        this.title = title;
        this.scale = scale;
    }

    @Override
    public Object doWork() throws Exception {
        return saveBookmark();
    }

    @Inject
    BookMarkDao bookMarkDao;
    ReadRecord readRecord = null;
    String bookId = null;
    String title = null;
    float scale = 0f;

    /**
     * readRecord must not be null. The result is always true once saveBookmark returns, and any
     * exception from the DAO reaches the caller instead.
     */
    public Boolean saveBookmark() throws Exception {
        // For book "b1", chapter 3, showable 0 and index 12, the ID is "b1_3_0_12".
        String id = bookId + "_" + readRecord.getChapterIndex() + "_" + readRecord.getShowableIndex() + "_" + readRecord.getIndexOfShowable();
        Bookmark bookmark= new Bookmark(id);
        bookmark.setTitle(title);
        bookmark.setBookId(bookId);
        bookmark.setChapterIndex(readRecord.getChapterIndex());
        bookmark.setScale(scale);
        bookmark.setShowableIndex(readRecord.getShowableIndex());
        bookmark.setIndexOfShowable(readRecord.getIndexOfShowable());
        bookMarkDao.saveBookmark(bookmark);
        return true;
    }
}
