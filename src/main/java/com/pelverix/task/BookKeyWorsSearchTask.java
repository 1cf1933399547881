package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import java.util.List;

/**
 * doWork hands the keywords and page to BookService unchanged, so paging and empty-keyword
 * handling are left to the service.
 */
public class BookKeyWorsSearchTask  extends BaseRoboAsyncTask{

    private int page;
    @Inject
    BookService bookService;

    private String keyWords=null;

    public BookKeyWorsSearchTask(Context context,String keyWords,int page){
        super(context);
        this.keyWords=keyWords;
        this.page=page;
    }

    @Override
    protected Object doWork() throws Exception {
        return searchBooks();
    }

    protected List<Book> searchBooks() throws Exception {
        return bookService.getBooksByKeyWords(keyWords,page);
    }

    public int getPage() {
        return page;
    }
}
