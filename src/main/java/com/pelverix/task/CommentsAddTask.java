/*
 * Posts a rating comment for a book through BookService.rateBook with the comment type, book id,
 * account name and text. The account comes from the base class through doWithAccount. The returned
 * flag is both the task result and stored in a field that isSuccess reads afterwards.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;

/**
 * 添加评论任务
 *
 */
public class CommentsAddTask extends AccountAuthenticatedTask {

    @Inject
    BookService bookService;
    String bookId;
    String content;
    int commentType;
    /**
     * Stays false until addComment completes; an exception from rateBook leaves it false.
     */
    boolean success = false;

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return addComment(account);
    }

    public CommentsAddTask(Context context, String bookId, String content,
                           int commentType) {
        super(context);
        this.bookId = bookId;
        this.content = content;
        this.commentType = commentType;
    }

    protected Boolean addComment(Account account) throws Exception {
        // Only the account name is sent to identify the user.
        String useAccount = account.name;
        success = bookService.rateBook(commentType, bookId, useAccount, content);
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

}
