/*
 * Resolves the first account to a User and removes accounts whose credential cannot be validated.
 * An account that already has a "uid" entry returns its cached database user with no server call.
 * Otherwise a credential is taken from the account or by decrypting the cached user's stored
 * value, then checked against the server on one or both validation endpoints. On success the
 * account is replaced by one named with the server user id, carrying uid, pwd and login_name data,
 * and the user is saved. onSuccess makes the result the current user, and getRetryCount disables
 * retries.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.utils.AESUtil;
import com.google.gson.JsonParseException;
import com.google.inject.Inject;
import com.pelverix.account.AccountUtils;
import com.pelverix.activity.LoginActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.http.UserService;
import com.pelverix.model.User;

import java.util.concurrent.TimeUnit;

public class UserLoadOrRemoveTask extends BaseRoboAsyncTask<User>
{

    public UserLoadOrRemoveTask(Context context)
    {
        super(context);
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

    public User loadUser() throws Exception
    {
        User result=null;

        final AccountManager accountManager = AccountManager.get(getContext());
        Account[] accounts= AccountUtils.getAccounts(accountManager);
        Account account=null;
        if(accounts!=null && accounts.length>0) account=accounts[0];
        // With no account the caller receives UserNeverLoginedException instead of a null user.
        if(account==null) throw new UserNeverLoginedException();
        String LoginName=account.name;
        User tempUser=userDao.getUser(LoginName);
        // A uid is written at the end of a successful validation below, so its presence lets this
        // path skip the server.
        String userId=accountManager.getUserData(account, "uid");
        if(userId==null || userId.trim().length()<=0)
        {
            String lgaxy=accountManager.getPassword(account);
            if(lgaxy==null||lgaxy.trim().length()==0)
            {
                if(tempUser!=null)
                {
                    try
                    {
                        // The stored value is decrypted with the login name as the key. Decryption
                        // failure is ignored and leaves the credential empty, which leads to
                        // removal below.
                        lgaxy=AESUtil.decrypt(LoginName, tempUser.getLgaxy());
                    }catch (Exception ex){}
                }
            }
            if(lgaxy==null||lgaxy.trim().length()==0) {
                // 密码没有，那么帐号肯定是不合法的，删除，返回空
                removeAccount(accountManager,account);
                return null;
            }
            // A refused password comes back as a reply that is no user and fails to parse; only
            // other failures (no network, a server error) keep the account.
            Exception validateError=null;
            if(tempUser!=null)
            {
                // 先拿一次本地缓存的平台类型作为登录的尝试
                String platform_flag=tempUser.getPlatform();
                // With a cached user, only its stored platform is tried, up to two times. tempUser
                // is cleared so that only a successful server reply counts.
                tempUser=null;
                for(int i=0;i<2;i++)
                {
                    try
                    {
                        if(platform_flag!=null && platform_flag.equals("youloft"))
                        {
                            tempUser=userService.validateUser(LoginName, lgaxy);
                        }else
                        {
                            tempUser=userService.validateUserBasic(LoginName, lgaxy);
                        }
                    }catch (Exception ex){ex.printStackTrace();validateError=ex instanceof JsonParseException?null:ex;}
                    if(tempUser!=null)
                    {
                        tempUser.setPlatform(platform_flag);
                        break;
                    }
                }

            }else
            {
                // 这种情况就需要把2个平台都尝试一遍
                for(int i=1;i<=4;i++)
                {
                    String platform_flag=null;
                    try
                    {
                        if(i%2==0){
                            platform_flag="youloft";
                            tempUser=userService.validateUser(LoginName, lgaxy);
                        }else {
                            platform_flag="qq";
                            tempUser=userService.validateUserBasic(LoginName, lgaxy);
                        }
                    }catch (Exception ex){ex.printStackTrace();validateError=ex instanceof JsonParseException?null:ex;}
                    if(tempUser!=null)
                    {
                        tempUser.setPlatform(platform_flag);
                        break;
                    }
                }
            }
            if(tempUser!=null)
            {
                // The account is replaced only if removal succeeds; removal also deletes all saved
                // users first. If removal fails, the validated user is still returned but is
                // neither saved nor re-added.
                if(removeAccount(accountManager,account))
                {
                    Account _account = new Account(tempUser.getUserID(),LoginActivity.getAccountType());
                    Bundle userData = new Bundle();
                    userData.putString("uid", tempUser.getUserID());
                    userData.putString("pwd", lgaxy);
                    userData.putString("login_name", LoginName);
                    accountManager.addAccountExplicitly(_account, lgaxy, userData);
                    userDao.saveUser(tempUser);
                }
                result=tempUser;
            }else
            {
                // A non-parse failure such as a network error is rethrown and the account kept.
                // Otherwise the account is removed and null is returned.
                if(validateError!=null) throw validateError;
                removeAccount(accountManager,account);
            }
        }else
        {
            if(tempUser!=null) SupperApplication.setCurrentUser(tempUser);
            result=tempUser;
        }
        return result;
    }

    /**
     * Waits up to 10 seconds for the removal. A true result also clears every user in userDao; any
     * exception or timeout counts as false.
     */
    private boolean removeAccount(AccountManager accountManager,Account account){
        boolean removeResult=false;
        try
        {
            AccountManagerFuture<Boolean> removeFlag=accountManager.removeAccount(account,null,null);
            removeResult=removeFlag.getResult(10, TimeUnit.SECONDS);
            if(removeResult) userDao.deleteAll();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return removeResult;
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
     * The base onSuccess runs first, then the user becomes the current one; a null result from a
     * removed account clears it.
     */
    protected void onUserLoaded(User user) throws Exception
    {
        super.onSuccess(user);
        SupperApplication.setCurrentUser(user);
    }

}
