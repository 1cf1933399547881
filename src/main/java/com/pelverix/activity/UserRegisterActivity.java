/*
 * Registration screen that collects account fields, shows a verification-code image fetched by
 * AuthCodeLoadTask, checks the input locally and hands it to RegisterSubmitTask. Both tasks read
 * and write this activity's package-private views and fields, so those fields are state shared
 * with them. On success the activity finishes with RESULT_OK and the new credentials, and on
 * destroy it recycles the last code bitmap.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;

import roboguice.inject.InjectView;

public class UserRegisterActivity extends SupperActivity implements OnClickListener {
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UserRegisterActivity.class);
        return intent;
    }

    @InjectView(R.id.act_reg_password1)
    EditText passwordEdit;
    @InjectView(R.id.act_reg_password2)
    EditText confirmPasswordEdit;
    @InjectView(R.id.act_reg_username)
    EditText usernameEdit;
    @InjectView(R.id.act_reg_nickname)
    EditText nicknameEdit;
    @InjectView(R.id.act_reg_email)
    EditText emailEdit;
    @InjectView(R.id.act_reg_register)
    Button registerButton;
    @InjectView(R.id.act_reg_reset)
    Button resetButton;
    @InjectView(R.id.act_reg_img_authcode)
    ImageView authCodeImage;
    @InjectView(R.id.act_reg_et_authcode)
    EditText authCodeEdit;
    @InjectView(R.id.act_reg_img_refresh)
    Button refreshAuthCodeButton;

    /**
     * Latest code image, owned here. AuthCodeLoadTask recycles the previous one when it stores a
     * new one, and onDestroy recycles the last.
     */
    Bitmap authCodeBitmap;

    /**
     * Set by AuthCodeLoadTask for the length of a load and checked by loadAuthCode, so repeated
     * refresh taps don't start overlapping loads.
     */
    boolean authCodeLoading = false;

    @Override
    protected int getContentView() {
        return R.layout.act_reg;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("注册");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        refreshAuthCodeButton.setOnClickListener(this);
        // The error placeholder stays until the first successful load replaces it.
        authCodeImage.setImageResource(R.drawable.error_authcode);
        loadAuthCode();
    }

    private void loadAuthCode() {
        if (!authCodeLoading) {
            new AuthCodeLoadTask(this, this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            submitRegistration();
            return;
        }
        if (v == resetButton) {
            resetForm();
            return;
        }
        if (v == refreshAuthCodeButton) {
            loadAuthCode();
        }
    }

    private void submitRegistration() {
        String username = usernameEdit.getText().toString().trim();
        String nickname = nicknameEdit.getText().toString().trim();
        String password1 = passwordEdit.getText().toString().trim();
        String password2 = confirmPasswordEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String authCode = authCodeEdit.getText().toString().trim();

        // Checks run in a fixed order and stop at the first failure, so each tap shows only one
        // message. All values were trimmed, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(this, "请输入昵称");
            return;
        }
        if (TextUtils.isEmpty(authCode)) {
            ToastUtil.show(this, "请输入验证码");
            return;
        }
        if (TextUtils.isEmpty(password1)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }
        // An empty confirmation and a mismatch share one message, so "abc" against "abd" fails
        // here.
        if (TextUtils.isEmpty(password2) || (!password1.equals(password2))) {
            ToastUtil.show(this, "两次密码输入不一致");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.show(this, "请输入邮箱");
            return;
        }
        // Only a loose shape check: there must be an "@" that is neither first nor last. So "a@"
        // and "@b" are rejected while "a@b" passes.
        if ((email.indexOf("@") < 0) || email.trim().startsWith("@") || email.trim().endsWith("@")) {
            ToastUtil.show(this, "请输入正确的邮箱");
            return;
        }

        // Only password1 is passed, since it equals password2 at this point.
        new RegisterSubmitTask(this, this, username, password1, email, nickname, authCode).execute();
    }

    /**
     * Clears the text fields but leaves the verification-code field and image as they are.
     */
    private void resetForm() {
        usernameEdit.setText("");
        nicknameEdit.setText("");
        passwordEdit.setText("");
        confirmPasswordEdit.setText("");
        emailEdit.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the view before recycling it, so the view no longer draws it.
        authCodeImage.setImageBitmap(null);
        if (authCodeBitmap != null && (!authCodeBitmap.isRecycled())) {
            authCodeBitmap.recycle();
        }
        authCodeBitmap = null;
    }

    /**
     * Called by RegisterSubmitTask after a successful registration. Returns the values to the
     * starting activity under the "uid" and "pwd" extras.
     */
    void finishWithResult(String username, String password) {
        Intent intent = new Intent();
        intent.putExtra("uid", username);
        intent.putExtra("pwd", password);
        setResult(RESULT_OK, intent);
        finish();
    }

}
