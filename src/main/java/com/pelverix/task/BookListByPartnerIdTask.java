/*
 * Fetches one page of a partner's books from BookService. doWork passes the stored partner ID and
 * page number to getBooksByPartner and returns its result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

public class BookListByPartnerIdTask extends BaseRoboAsyncTask {

    String partnerId = null;
    int page=0;
    public BookListByPartnerIdTask(Context context, String partnerId, int page) {
        super(context);
        this.partnerId = partnerId;
        this.page=page;
    }

    @Override
    public Object doWork() throws Exception {
        return loadBooks();
    }

    @Inject
    BookService bookService;

    public List<Book> loadBooks() throws Exception {
        return bookService.getBooksByPartner(partnerId,page);
    }
}
