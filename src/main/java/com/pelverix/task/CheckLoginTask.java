/*
 * Account-authenticated task whose own work is empty: checkLogin ignores the account and returns
 * null. When OperationCanceledException reaches onException and the context is an Activity, that
 * Activity is finished. Other exceptions go to the base class handler.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;

import com.pelverix.account.AccountAuthenticatedTask;

public class CheckLoginTask extends AccountAuthenticatedTask {

    @Override
    protected Object doWithAccount(Account account) throws Exception {
        return checkLogin(account);
    }

    public CheckLoginTask(Context context) {
        super(context);
    }

    protected Void checkLogin(Account account) throws Exception {
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // A cancel with a non-Activity context is swallowed without further action.
        if (e instanceof OperationCanceledException) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else
            super.onException(e);
    }
}
