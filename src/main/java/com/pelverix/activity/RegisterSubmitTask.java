/*
 * Submits the registration form for UserRegisterActivity, showing its progress dialog while the
 * request runs and closing it in onFinally. A true result shows a success toast and finishes the
 * activity with the phone number and password held by the base task. A false result does nothing
 * more here.
 */
package com.pelverix.activity;

import android.content.Context;
import android.widget.Toast;

import com.core.sdk.utils.ToastUtil;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.task.UserRegisterTask;

class RegisterSubmitTask extends UserRegisterTask {

    final UserRegisterActivity activity;

    RegisterSubmitTask(UserRegisterActivity activity, Context context, String username, String password, String email, String nickname, String authCode) {
        super(context, username, password, email, nickname, authCode);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(Object object) throws Exception {
        onRegisterResult((Boolean) object);
    }

    @Override
    protected void onPreExecute() throws Exception {
        activity.showProgressDialog("正在为你注册...");
    }

    protected void onRegisterResult(Boolean result) throws Exception {
        if (result) {
            ToastUtil.show(activity, "恭喜你注册成功！请登录", Toast.LENGTH_LONG);
            activity.finishWithResult(getPhoneNumber(), getPassword());
        }
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // A YZMErrorException clears only the code field, so the user retypes the code while the
        // other fields keep their input. Other errors get only the base handling.
        if (e instanceof YZMErrorException) {
            activity.authCodeEdit.setText("");
        }
    }

    @Override
    protected void onFinally() throws RuntimeException {
        activity.closeProgressDialog();
    }

}
