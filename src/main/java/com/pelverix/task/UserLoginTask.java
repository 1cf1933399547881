/*
 * Logs a user in with a name and password. The service validates the credentials first, and the
 * name and password are then kept in static fields for other tasks to read. After that, an Android
 * account carrying uid, pwd and login_name extras is added, the user is saved to the database, and
 * it becomes the application's current user. doWork runs login, and the static getters return
 * whatever the most recent successful validation stored.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.inject.Inject;
import com.pelverix.activity.LoginActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.http.UserService;
import com.pelverix.model.User;

public class UserLoginTask extends BaseRoboAsyncTask
{
    @Inject
    AccountManager accountManager;

    final String userName;

    final String password;

    @Inject
    UserService userService;

    @Inject
    UserDao userDao;

    public UserLoginTask(Context context, String accountName, String accountPassword)
    {
        super(context);
        this.userName = normalize(accountName);
        this.password = accountPassword;
    }

    /**
     * Shared by every instance and written only after validateUser returns, so a failed validation
     * leaves the previous values in place.
     */
    private static String loginName = "";

    private static String loginPassword = "";

    /**
     * Makes the write of both static fields and each getter's read take the same monitor.
     */
    private static Object lock = new Object();

    @Override
    public Object doWork() throws Exception
    {
        return login();
    }

    public User login() throws Exception
    {
        User user = userService.validateUser(userName, password);
        synchronized (lock)
        {
            loginName = userName;
            loginPassword = password;
        }
        user.setPlatform("youloft");
        user.setLgaxy(password);
        final Account account = new Account(user.getUserID(), LoginActivity.getAccountType());
        Bundle ex = new Bundle();
        ex.putString("uid", user.getUserID());
        ex.putString("pwd", password);
        ex.putString("login_name", userName);
        accountManager.addAccountExplicitly(account, password, ex);
        userDao.saveUser(user);
        SupperApplication.setCurrentUser(user);
        return user;
    }

    public String getPassword()
    {
        return password;
    }

    public static String getLoginName()
    {
        synchronized (lock)
        {
            return loginName;
        }
    }

    public static String getLoginPassword()
    {
        synchronized (lock)
        {
            return loginPassword;
        }
    }

}
