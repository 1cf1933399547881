/*
 * Fetches the text of one already-purchased chapter for the signed-in account. The base task calls
 * doWithAccount with the Account, which goes to getChapterContent. That method sends the
 * lower-cased account name, the chapter id given to the constructor and the password from
 * getPassword to BookService.getChapterContent, and returns the service's result.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.util.StringUtil;

public class GetChapterContentByChapterIdTask extends AccountAuthenticatedTask {

    String chapterId;

    @Inject
    BookService bookService;

    /**
     * 获取已经购买章节的内容
     */
    public GetChapterContentByChapterIdTask(Context context,String chapterId) {
        super(context);
        this.chapterId=chapterId;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return getChapterContent(account);
    }

    protected OnLineChapterContent getChapterContent(Account account) throws Exception {
        // The name is lower-cased, so accounts whose names differ only in case send the same user
        // name.
        String userName = StringUtil.toLowerSafe(account.name);
        String password=getPassword();
        return bookService.getChapterContent(userName, chapterId, password);
    }


}
