/*
 * Buys a book with the signed-in user's gold coins. It checks the locally stored balance, resolves
 * a password and calls the book service. On success it deducts the cost locally and publishes the
 * updated user app-wide. The getters expose the book, price and updated user to callers after the
 * task finishes.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.BookService;
import com.pelverix.model.User;

/**
 * 购书任务
 */
public class BookBuyTask extends AccountAuthenticatedTask
{

    @Inject
    BookService bookService;
    @Inject
    UserDao userDao;
    private User currentUser = null;

    private String bookId;

    private float price = 0;

    @Override
    protected Object doWithAccount(Account account) throws Exception
    {
        return buyBook(account);
    }

    public BookBuyTask(Context context, String bookId, float price)
    {
        super(context);
        this.bookId = bookId;
        this.price = price;
    }

    /**
     * 购书请求
     */
    protected Boolean buyBook(Account account) throws Exception
    {
        String user_name = account.name;
        currentUser = userDao.getUser(user_name);
        int androidGoldNum = (int) currentUser.getAndroidGoldNum();
        // The price is scaled by 100 and truncated, so a price of 2.5 costs 250 coins; the stored
        // balance is also truncated to int before the comparison.
        int price_temp = (int) (price * 100);
        if (androidGoldNum < price_temp)
        {
            // Thrown before any network call when the balance is short.
            throw new GoldCoinTooLittleException("余额不足，请先充值！");
        }
        String password = getPassword();
        if (TextUtils.isEmpty(password) && currentUser != null)
        {
            // Falls back to the password saved on the user record when the task has none.
            password = currentUser.getLgaxy();
        }
        if (password == null || password.trim().length() == 0)
        {
            throw new Exception("找不到密码");
        }
        boolean success = bookService.buyBookWithGold(bookId, user_name, password, price_temp);
        if (success)
        {
            // buy-success
            currentUser.setAndroidGoldNum(androidGoldNum - price_temp);
            // Deducting locally and saving keeps the stored balance in step with the purchase
            // without querying the server again.
            userDao.saveUser(currentUser);
            // Publishing the updated user lets the rest of the app see the new balance.
            SupperApplication.setCurrentUser(currentUser);
        }
        return success;
    }

    public User getCurrentUser()
    {
        return currentUser;
    }

    public String getBookId()
    {
        return bookId;
    }

    public float getPrice()
    {
        return price;
    }

}
