/*
 * Registers a new account by phone number, password and verification code. doWork passes all three
 * to the user service and returns its Boolean, and the getters let the caller read back the number
 * and password it submitted.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;

public class UserRegisterByPhoneTask extends BaseRoboAsyncTask
{

    @Inject
    UserService userService;

    String phoneNumber;

    String password;

    String verifyCode;

    @Override
    protected Object doWork() throws Exception
    {
        return register();
    }

    public UserRegisterByPhoneTask(Context context, String phoneNumber, String password, String verifyCode)
    {
        super(context);
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    protected Boolean register() throws Exception
    {
        // Exceptions from the service propagate out of doWork.
        return userService.registerByTel(phoneNumber, password, verifyCode);
    }

    public String getPhoneNumber(){
        return phoneNumber;
    }

    public String getPassword(){
        return password;
    }
}
