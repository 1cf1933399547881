/*
 * Fetches one page of the books in a series from BookService by the stored ID. The page is kept so
 * a caller can read it back with getPage and match the returned list to it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

public class BookSpecialLoadTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;

    @Override
    public Object doWork() throws Exception {
        return loadBooks();
    }

    private String specialId;
    private int page;

    public BookSpecialLoadTask(Context context, String specialId, int page) {
        super(context);
        this.specialId = specialId;
        this.page = page;
    }


    public List<Book> loadBooks() throws Exception {
        return bookService.getBooksBySeriesId(specialId,page);
    }

    public int getPage() {
        return page;
    }
}
