/*
 * Signs the current account out by removing it from the Android account manager, deleting the
 * matching stored user and clearing the application's current user. doWithAccount hands the
 * account it receives to logout.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.StringUtil;

import java.util.concurrent.TimeUnit;

public class UserLogoutTask extends AccountAuthenticatedTask
{

    /**
     * Keeps this default unless logout gets past both the account removal and deleteUser.
     */
    private String userName = "unknow";

    @Override
    protected Object doWithAccount(Account account) throws Exception
    {
        return logout(account);
    }

    public UserLogoutTask(Context context)
    {
        super(context);
    }


    protected Boolean logout(Account account) throws Exception
    {

        boolean result = false;

        try
        {
            AccountManager accountManager = AccountManager.get(getContext());
            // Blocks for up to five seconds. A timeout or failure throws and skips the remaining
            // steps, and logout then returns false.
            result = accountManager.removeAccount(account, null, null).getResult(5, TimeUnit.SECONDS);
            userDao.deleteUser(account.name);
            userName = StringUtil.toLowerSafe(account.name);
            SupperApplication.setCurrentUser((User) null);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public String getUserName()
    {
        return userName;
    }


}
