/*
 * Builds a lookup of the chapter ids the signed-in account has bought for one book. The base task
 * passes the Account to doWithAccount, which calls getBoughtChapterIds with the lower-cased
 * account name and the constructor's book id.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.http.BookService;
import com.pelverix.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class GetChapterIdListForAlreadyBoughtTask extends AccountAuthenticatedTask {

    String bookId;

    @Inject
    BookService bookService;

    /**
     * 获取已经购买章节的章节id集合
     */
    public GetChapterIdListForAlreadyBoughtTask(Context context,String bookId) {
        super(context);
        this.bookId=bookId;
    }

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return getBoughtChapterIds(account);
    }

    protected HashMap<String,String> getBoughtChapterIds(Account account) throws Exception {
        String userName = StringUtil.toLowerSafe(account.name);
        // The map is created before the call, so a null or empty service result gives an empty
        // map, never null.
        HashMap<String,String> map=new HashMap<String, String>();
        List<String> ids= bookService.getPurchasedChapters(bookId, userName);
        if(ids!=null&& ids.size()>0){
            // Ids become keys with null values, so callers can test membership with containsKey; a
            // repeated id collapses into one key, for example [7, 7, 9] gives two keys.
            for (String s:ids)map.put(s,null);
        }

        return map;
    }


}
