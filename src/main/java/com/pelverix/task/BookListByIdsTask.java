/*
 * Fetches books for a string of IDs in one call to BookService. The ID string is passed through
 * unparsed, so its format is whatever getBooksByIds expects.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

public class BookListByIdsTask extends BaseRoboAsyncTask {

    String bookIds = null;

    public BookListByIdsTask(Context context, String bookIds) {
        super(context);
        this.bookIds = bookIds;
    }

    @Override
    public Object doWork() throws Exception {
        return loadBooks();
    }

    @Inject
    BookService bookService;

    public List<Book> loadBooks() throws Exception {
        return bookService.getBooksByIds(bookIds);
    }
}
