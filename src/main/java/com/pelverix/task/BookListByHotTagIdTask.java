/*
 * Fetches one page of books for a home tag ID from BookService. doWork passes the stored ID and
 * page straight to getBooksByHomeTagId and returns its list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

public class BookListByHotTagIdTask extends BaseRoboAsyncTask {

    String hotTagId = null;
    /**
     * The page defaults to 0, but the constructor always overwrites it with the caller's value.
     */
    int page=0;
    public BookListByHotTagIdTask(Context context, String hotTagId, int page) {
        super(context);
        this.hotTagId = hotTagId;
        this.page=page;
    }

    @Override
    public Object doWork() throws Exception {
        return loadBooks();
    }

    @Inject
    BookService bookService;

    public List<Book> loadBooks() throws Exception {
        return bookService.getBooksByHomeTagId(hotTagId,page);
    }
}
