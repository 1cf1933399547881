/*
 * Registers an account with phone number, password, verification code, nickname and invite code,
 * and returns the user service's Boolean result. The getters expose the submitted number and
 * password to the caller.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;

public class UserRegisterTask extends BaseRoboAsyncTask
{

    @Inject
    UserService userService;

    String phoneNumber;

    String password;

    String verifyCode;

    String nickname;

    //邀请码
    String inviteCode;

    @Override
    protected Object doWork() throws Exception
    {
        return register();
    }

    public UserRegisterTask(Context context, String phoneNumber, String password, String verifyCode, String nickname, String inviteCode)
    {
        super(context);
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
        this.nickname = nickname;
        this.inviteCode = inviteCode;
    }

    /**
     * Registration asks the base task for a retry count of 1, where GetBatchChapterConfigTask asks
     * for 2.
     */
    @Override
    protected int getRetryCount()
    {
        return 1;
    }

    protected Boolean register() throws Exception
    {
        return userService.registerAccount(phoneNumber, password, verifyCode, nickname, inviteCode);
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getPassword()
    {
        return password;
    }
}
