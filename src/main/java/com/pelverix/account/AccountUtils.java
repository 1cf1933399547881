package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OperationCanceledException;
import android.app.Activity;

import com.pelverix.activity.LoginActivity;

/**
 * The app's accounts: their type is the package name.
 */
public class AccountUtils {

    public static Account[] getAccounts(AccountManager manager) {
        return manager.getAccountsByType(LoginActivity.getAccountType());
    }

    /**
     * The first account. With none, the login screen is opened through the authenticator and this
     * waits for it (so it must not run on the main thread); a login that ends without an account
     * throws OperationCanceledException.
     */
    public static Account getAccount(AccountManager manager, Activity activity) throws Exception {
        Account[] accounts = getAccounts(manager);
        if (accounts.length == 0) {
            manager.addAccount(LoginActivity.getAccountType(), null, null, null, activity, null, null).getResult();
            accounts = getAccounts(manager);
            if (accounts.length == 0) {
                throw new OperationCanceledException();
            }
        }
        return accounts[0];
    }
}
