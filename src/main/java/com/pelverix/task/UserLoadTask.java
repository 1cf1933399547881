/*
 * Loads the user for the first account from the local database and makes it the app's current
 * user. With forceReload and a cached platform flag, the user is fetched again from the server
 * using the cached credential. Errors are not handled by the base class and retries are off.
 * getUser returns the user from the last load.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.http.UserService;
import com.pelverix.model.User;

public class UserLoadTask extends BaseRoboAsyncTask<User>
{

    public UserLoadTask(Context context,boolean forceReload)
    {
        super(context);
        this.forceReload=forceReload;
    }

    @Inject
    UserService userService;

    @Inject
    UserDao userDao;

    @Override
    public User doWork() throws Exception
    {
        return loadUser();
    }

    @Override
    protected final boolean shouldHandleError()
    {
        return false;
    }

    /**
     * Set only by the constructor; read once in loadUser.
     */
    boolean forceReload=false;

    /**
     * Holds the user loaded by the most recent loadUser call; null until then.
     */
    User user=null;

    public User getUser(){
        return user;
    }

    public User loadUser() throws Exception
    {
        Account[] accounts= AccountUtils.getAccounts(AccountManager.get(getContext()));
        Account account=null;
        if(accounts!=null && accounts.length>0) account=accounts[0];
        // A missing account is reported as UserNeverLoginedException, not as a null user.
        if(account==null) throw new UserNeverLoginedException();
        String LoginName=account.name;
        user=userDao.getUser(LoginName);
	/* 是否强制刷新用户 */
        if(forceReload && user!=null)
        {
            // 先拿缓存的平台类型作为登录的尝试
            String platform_flag=this.user.getPlatform();
            // A user with a blank platform is returned from cache even under forceReload, and the
            // current user is set later by onSuccess.
            if(platform_flag==null || platform_flag.trim().length()==0) return user;
            String lgaxy=this.user.getLgaxy();
            // One platform flag selects validateUser; any other non-blank flag uses
            // validateUserBasic.
            if("youloft".equals(this.user.getPlatform())){
                user=userService.validateUser(LoginName, lgaxy);
            }else{
                user=userService.validateUserBasic(LoginName, lgaxy);
            }
            // The cached platform flag is copied onto the server's user object, so later reloads
            // choose the same endpoint.
            this.user.setPlatform(platform_flag);
            SupperApplication.setCurrentUser(this.user);
        }else
            SupperApplication.setCurrentUser(this.user);
        return this.user;
    }

    @Override
    protected int getRetryCount()
    {
        return 0;
    }

    @Override
    protected void onSuccess(User user) throws Exception
    {
        onUserLoaded(user);
    }

    /**
     * Sets the current user again after the base onSuccess, so callers that override onSuccess can
     * still call this.
     */
    protected void onUserLoaded(User user) throws Exception
    {
        super.onSuccess(user);
        SupperApplication.setCurrentUser(user);
    }

}
