/*
 * Fetches the comments for one book id from BookService and returns the list unchanged, with no
 * local caching or filtering. shouldHandleError returns false.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.Comments;

import java.util.List;

/**
 * 书籍评论任务
 *
 */
public class CommentsListTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;
    String bookId;

    @Override
    public Object doWork() throws Exception {
        return loadComments();
    }

    public CommentsListTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    public List<Comments> loadComments() throws Exception {
        return bookService.getComments(bookId);
    }

    @Override
    protected boolean shouldHandleError() {
        return false;
    }

}
