/*
 * Adds a book to, or removes it from, the signed-in user's favourites; the collect flag fixed at
 * construction chooses which book-service call runs. Unlike the buy task, it has no
 * stored-password fallback and fails with a re-login message when no password is available.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.UserDao;
import com.pelverix.http.BookService;
import com.pelverix.model.User;
import com.pelverix.util.StringUtil;

/**
 * 收藏书籍任务
 */
public class BookCollectTask extends AccountAuthenticatedTask
{

    @Inject
    BookService bookService;
    @Inject
    UserDao userDao;

    User currentUser = null;
    boolean collect = false;

    private String bookId;

    @Override
    protected Object doWithAccount(Account account) throws Exception
    {
        return collectBook(account);
    }

    public BookCollectTask(Context context, String bookId, boolean collect)
    {
        super(context);
        this.bookId = bookId;
        this.collect = collect;
    }

    /**
     * 收藏与取消收藏
     */
    protected Boolean collectBook(Account account) throws Exception
    {
        Boolean result = false;
        String accUserName = account.name;
        // The account name is lowercased before it is passed to either service call.
        accUserName = StringUtil.toLowerSafe(accUserName);
        String password = getPassword();
        if (TextUtils.isEmpty(password))
        {
            throw new Exception("请重新登录");
        }

        if (collect)// 收藏
        {
            // Collecting goes through checkPurchaseHistory with a final argument of 1; the
            // service's boolean answer becomes the task result.
            result = bookService.checkPurchaseHistory(bookId, accUserName, password, 1);
        }
        else
        // 取消收藏
        {
            result = bookService.removeFavoriteBook(bookId, accUserName, password);
        }
        return result;
    }

    public boolean isCollect()
    {
        return collect;
    }

    public String getBookId()
    {
        return bookId;
    }

}
