/*
 * Logs in through a third-party platform. The platform's open ID and token are first registered
 * with the user service. Then the user is validated and stored the same way as a normal login: an
 * Android account, a database row and the application's current user. The SHARE_MEDIA value given
 * to the constructor picks the platform string saved on the user. Unlike UserLoginTask, it does
 * not update the static login name and password.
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
import com.umeng.socialize.bean.SHARE_MEDIA;

//第3方平台登录
public class UserOtherPlatformLoginTask extends BaseRoboAsyncTask
{
    @Inject
    AccountManager accountManager;

    String userName;

    String sharePassword;

    String shareToken;

    String password;

    /**
     * Stays at this default for any SHARE_MEDIA value other than QZONE and SINA.
     */
    String platform = "youloft";

    @Inject
    UserService userService;

    @Inject
    UserDao userDao;

    public UserOtherPlatformLoginTask(Context context, String userName, String accountPassword, String token, String password, SHARE_MEDIA platform)
    {
        super(context);
        this.userName = normalize(userName);
        this.sharePassword = accountPassword;
        this.shareToken = token;
        this.password = normalize(password);
        if (platform == SHARE_MEDIA.QZONE){
            this.platform = "qq";
        }
        else if (platform == SHARE_MEDIA.SINA){
            this.platform = "sina";
        }

    }

    @Override
    public Object doWork() throws Exception
    {
        return login();
    }

    public User login() throws Exception
    {
        // Registration must succeed before validation. A false result aborts with an exception, so
        // no account or user is stored.
        boolean registered = userService.registerForOpenId(userName, sharePassword, shareToken);
        if (!registered)
        {
            throw new Exception("登录失败！");
        }

        // Validation uses the normalized password field, not the platform's sharePassword.
        User user = userService.validateUserBasic(userName, password);

        user.setPlatform(platform);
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

    public String getUserName(){
        return userName;
    }

    public String getPassword(){
        return password;
    }
}
