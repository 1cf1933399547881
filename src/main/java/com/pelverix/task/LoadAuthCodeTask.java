/*
 * Fetches a verification-code image as a Bitmap from the injected UserService on a background
 * task; nothing is cached, so each run calls the service again.
 */
package com.pelverix.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;

import javax.inject.Inject;

public class LoadAuthCodeTask extends BaseRoboAsyncTask {
    @Override
    protected Object doWork() throws Exception {
        return loadAuthCodeImage();
    }

    public LoadAuthCodeTask(Context context) {
        super(context);
    }

    @Inject
    UserService userService;

    protected Bitmap loadAuthCodeImage() throws Exception{
        return userService.getVerifyCodeImage();
    }
}
