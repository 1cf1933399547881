/*
 * Registers a user by phone number. The screen checks the phone entry and requests a verification
 * code through an async task. It then runs a 60-second resend countdown on the activity's message
 * loop. Finally it submits phone, password and code through a second task and returns the
 * credentials to the caller. The countdown is held in the countdown field, and only executeMessage
 * advances it, reposting itself each second. The code button stays disabled from the request until
 * the countdown reaches zero or the request fails.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.task.LoadAuthCodeByPhoneTask;
import com.pelverix.task.UserRegisterByPhoneTask;

import roboguice.inject.InjectView;

public class PhoneRegisterActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_phone_reg_username)
    EditText usernameEdit;

    @InjectView(R.id.act_phone_reg_password)
    EditText passwordEdit;

    @InjectView(R.id.act_phone_reg_et_authcode)
    EditText authCodeEdit;

    @InjectView(R.id.act_phone_reg_get_code)
    Button getCodeButton;

    @InjectView(R.id.act_phone_reg_register)
    Button registerButton;

    private final int timerMessageWhat = 1;
    /**
     * Seconds left before a new code may be requested. Each tick decrements before the text is
     * shown, so the first visible value is 59. It is reset to 60 on reaching zero, so the next
     * request starts a full countdown.
     */
    private volatile int countdown = 60;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhoneRegisterActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_phone_reg;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    /**
     * Uses the same phone check as register: non-empty, exactly 11 characters and a leading "1".
     * For example "12345678901" passes, while "2345678901" fails on both length and prefix.
     */
    private void sendAuthCode(){
        String username = usernameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            ToastUtil.show(this,"请输入手机号");
        }else{
            if(username.length()!=11||!username.startsWith("1")){
                ToastUtil.show(this,"请输入正确的手机号");
            }else{
                // Disabled before the task starts so repeated taps cannot launch parallel code
                // requests; onFinally decides whether it comes back.
                getCodeButton.setEnabled(false);
                new LoadAuthCodeByPhoneTask(this,username){
                    // once a code is sent, the countdown enables the button again
                    boolean sent = false;

                    @Override
                    protected void onSuccess(Object o) throws Exception {
                        onAuthCodeResult((Boolean) o);
                    }

                    protected void onAuthCodeResult(Boolean flag) throws Exception {
                        if(flag){
                            sent = true;
                            ToastUtil.show(getApplicationContext(),"验证码发送成功，请注意接收",1);
                            // Starts the countdown at once. The first tick turns 60 into 59 and
                            // schedules the next tick 1000 ms later.
                            sendEmptyMessage(timerMessageWhat);
                        }else{
                            ToastUtil.show(getApplicationContext(),"获取验证码失败，请重试");
                        }
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        super.onException(e);
                        ToastUtil.show(getApplicationContext(),"获取验证码失败，请重试");
                    }

                    @Override
                    protected void onFinally() throws RuntimeException {
                        // After a successful send the button stays disabled and the countdown
                        // re-enables it. On a false result or an exception, sent stays false, so
                        // the button is usable again immediately.
                        getCodeButton.setEnabled(!sent);
                    }
                }.execute();
            }
        }
    }


    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        if(msg.what == timerMessageWhat){
            // Any pending tick is removed first so only one chain of delayed messages exists; a
            // stray duplicate cannot make the countdown run faster.
            removeMessage(timerMessageWhat);
            // resend countdown, one tick per second
            if(!destroyed) {
                countdown--;
                // Tick k runs about k-1 seconds after the send and leaves 60-k. So the 60th tick,
                // about 59 seconds in, reaches 0, restores the label and stops rescheduling.
                if(countdown<=0){
                    countdown = 60;
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                }else {
                    getCodeButton.setText("(" + countdown + ")");
                    sendEmptyMessageDelayed(timerMessageWhat, 1000);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued tick so no countdown message is handled after the activity is gone.
        removeMessage(timerMessageWhat);
    }

    @Override
    public void onClick(View v) {
        if(v==getCodeButton){
            sendAuthCode();
        }else if(v == registerButton){
            register();
        }

    }

    /**
     * Checks the fields in order (phone, password, code) and reports only the first problem. It
     * does not check that a code was actually requested on this screen.
     */
    private void register(){
        String username = usernameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(username)){
            ToastUtil.show(this,"请输入手机号");
        }else{
            if(username.length()!=11||!username.startsWith("1")){
                ToastUtil.show(this,"请输入正确的手机号");
            }else{
                String password = passwordEdit.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    ToastUtil.show(this,"请输入密码");
                }else{
                    String authCode = authCodeEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(authCode)){
                        ToastUtil.show(this,"请填写验证码");
                    }else{
                        new UserRegisterByPhoneTask(this,username,password,authCode){
                            @Override
                            protected void onSuccess(Object o) throws Exception {
                                onRegisterResult((Boolean) o);
                            }

                            @Override
                            protected void onPreExecute() throws Exception {
                                // The dialog opened here is closed in onFinally, so it is
                                // dismissed whether registration succeeds or throws.
                                showProgressDialog("注册中...");
                            }

                            protected void onRegisterResult(Boolean result) throws Exception {
                                if(result){
                                    ToastUtil.show(getApplicationContext(),"恭喜你注册成功！请登录",1);
                                    // The phone and password come from the task's own getters, so
                                    // they are the values the task was built with, not the current
                                    // field contents.
                                    finishWithResult(getPhoneNumber(),getPassword());
                                }
                            }

                            @Override
                            protected void onException(Exception e) throws RuntimeException {
                                super.onException(e);
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                closeProgressDialog();
                            }
                        }.execute();
                    }
                }
            }
        }
    }

    /**
     * The extras "uid" and "pwd" with RESULT_OK are what the starting activity receives in
     * onActivityResult after this screen closes.
     */
    private void finishWithResult(String username,String password){
        Intent intent = new Intent();
        intent.putExtra("uid",username);
        intent.putExtra("pwd",password);
        setResult(RESULT_OK,intent);
        finish();
    }

}
