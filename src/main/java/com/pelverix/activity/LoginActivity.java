/*
 * Implements a login screen for an account authenticator, with two ways to sign in: a form with
 * account name and password, or a third-party login through a social SDK. Both paths end in
 * finishWithUser, which hands a result back through AccountManager and closes the screen. The
 * userName, password, confirmCredentials and authTokenType fields are shared state: onCreate and
 * attemptLogin set them, and the finish methods read them. A single progressDialog field is shown
 * and dismissed by both login paths and by onDestroy. Results from the register screens come back
 * in onActivityResult and start a form login right away.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Key;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.task.UserLoginTask;
import com.pelverix.task.UserOtherPlatformLoginTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.utils.OauthHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import roboguice.util.RoboContext;

public class LoginActivity extends AccountAuthenticatorActivity implements View.OnClickListener, RoboContext {

    /**
     * Read in onCreate, with false as the default. When true, a successful login confirms the
     * credentials of an existing account instead of returning a new account.
     */
    private static final String EXTRA_CONFIRM_CREDENTIALS = "confirmCredentials";
    public static final String EXTRA_AUTH_TOKEN_TYPE = "authtokenType";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_RE_LOGIN = "RE_LOGIN";
    protected static final String TAG = LoginActivity.class.getSimpleName();

    private boolean confirmCredentials = false;

    /**
     * Starts as the name extra, or null. attemptLogin overwrites it with the typed name, and the
     * finish methods read it as the account name.
     */
    private String userName = null;
    private String password = null;
    /**
     * Requested token type. finishWithAccount includes a token only when this equals
     * getAccountType(); a null value never matches.
     */
    private String authTokenType = null;

    private AccountManager accountManager = null;

    EditText accountInput;
    EditText passwordInput;
    Button okButton;
    TextView registerText;
    TextView fastRegisterText;
    Button qqButton;
    Button sinaButton;

    /**
     * Carries no extras, so onCreate reads a null user name and the default confirmCredentials of
     * false.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private boolean addingNewAccount = false;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.act_login);
        accountManager = AccountManager.get(this);
        final Intent intent = getIntent();    //获取登陆页面的intent
        userName = intent.getStringExtra(EXTRA_USER_NAME);
        authTokenType = intent.getStringExtra(EXTRA_AUTH_TOKEN_TYPE);
        confirmCredentials = intent.getBooleanExtra(EXTRA_CONFIRM_CREDENTIALS, false);
        addingNewAccount = userName == null;

        accountInput = (EditText) this.findViewById(R.id.act_login_account);
        passwordInput = (EditText) this.findViewById(R.id.act_login_pwd);
        okButton = (Button) this.findViewById(R.id.act_login_btn_ok);
        okButton.setOnClickListener(this);
        registerText = (TextView) this.findViewById(R.id.act_login_user_register);
        registerText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        registerText.setOnClickListener(this);
        fastRegisterText = (TextView) this.findViewById(R.id.act_login_user_register_fast);//快速注册
        fastRegisterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        fastRegisterText.setOnClickListener(this);
        qqButton = (Button) this.findViewById(R.id.act_login_platform_qq);     //qq登陆
        sinaButton = (Button) this.findViewById(R.id.act_login_platform_sina);   //sina登陆
        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        // The SDK service is needed both by onActivityResult and by the platform-login path.
        shareService = ShareActivity.createLoginService(this);

    }

    UMSocialService shareService = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handed to the SDK's SSO handler first, so an OAuth flow started in
        // startOauth can complete. Only then is the register case checked.
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK) {
            // An OK result from the register or phone-register screen carries "uid" and "pwd"
            // extras, which fill the form and log in at once.
            if (requestCode == registerRequestCode || requestCode == phoneRegisterRequestCode) {
                String uid = data.getStringExtra("uid");
                String pwd = data.getStringExtra("pwd");
                accountInput.setText(uid);
                passwordInput.setText(pwd);
                attemptLogin();
            }
        }
    }

    private final int registerRequestCode = 1;
    private final int phoneRegisterRequestCode = 2;

    @Override
    public void onClick(View v) {

        // Clicks are told apart by comparing the View with the stored fields. A click on any view
        // other than these six does nothing.
        if (v == okButton) {
            attemptLogin();
        } else if (v == registerText) {
            Intent intent = UserRegisterActivity.createIntent(this);
            startActivityForResult(intent, registerRequestCode);
        } else if (v == fastRegisterText) {
            startActivityForResult(PhoneRegisterActivity.createIntent(this), phoneRegisterRequestCode);
        } else {
            SHARE_MEDIA platform = null;
            if (v == qqButton) {
                // The QQ button is mapped to the QZONE platform, and appendPlatformSuffix gives
                // both the same suffix.
                platform = SHARE_MEDIA.QZONE;
            } else if (v == sinaButton) {
                platform = SHARE_MEDIA.SINA;
            }
            if (platform != null) {
                // If the SDK already holds an unexpired token for this platform, the OAuth step is
                // skipped and profile data is fetched at once.
                boolean isValid = OauthHelper.isAuthenticatedAndTokenNotExpired(this, platform);
                if (isValid) {
                    fetchPlatformInfo(this, platform);
                } else {
                    try {
                        startOauth(platform);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 授权
     */
    private void startOauth(final SHARE_MEDIA platform) throws Exception {
        // Recreates the service if it is missing, so the method does not depend on onCreate having
        // set it.
        if (null == shareService) {
            shareService = ShareActivity.createLoginService(this);
        }
        shareService.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(getApplicationContext(), "\u6388\u6743\u5f00\u59cb", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(getApplicationContext(), "\u6388\u6743\u9519\u8bef", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                String msg = "\u6388\u6743\u5b8c\u6210,uid=" + value.getString("uid");
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                Set<String> keys = value.keySet();
                for (String k : keys) {
                    LogUtil.e(TAG, "key=" + k);
                }
                LogUtil.e(TAG, "##########################################################");
                fetchPlatformInfo(LoginActivity.this, platform);
                return;
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(getApplicationContext(), "\u6388\u6743\u53d6\u6d88", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取其他平台用户信息
     *
     * @param context
     * @param platform
     */
    private void fetchPlatformInfo(final Context context, final SHARE_MEDIA platform) {
        // The dialog is skipped when the activity is finishing, because a dialog cannot be shown
        // for a window that is closing. Every branch below dismisses it again either way.
        if (!isFinishing()) {
            showProgressDialog("\u767b\u5f55\u4e2d...");
        }
        shareService.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(int status, Map<String, Object> data) {
                // Login goes ahead only for status 200, non-null data and a uid that is not blank.
                // A missing uid becomes "" and falls into the else branch.
                if (status == 200 && data != null) {
                    String id = "";
                    if (data.get("uid") != null) {
                        id = data.get("uid").toString();
                    }
                    if (!TextUtils.isEmpty(id.trim())) {
                        // For example, uid "12ab" on SINA becomes platformId "12absina" and
                        // normalizedId "1212sin1". The task receives both the raw and the
                        // normalized form.
                        String platformId = appendPlatformSuffix(platform, id);
                        String normalizedId = normalizeUserId(platformId);
                        String screen_name = "";
                        String profile_image_url = "";
                        if (data.get("screen_name") != null) {
                            screen_name = data.get("screen_name").toString();
                        }
                        if (data.get("profile_image_url") != null) {
                            profile_image_url = data.get("profile_image_url").toString();
                        }
                        new UserOtherPlatformLoginTask(getApplicationContext(), platformId,
                                screen_name, profile_image_url, normalizedId, platform) {

                            @Override
                            protected void onSuccess(Object t) throws Exception {
                                saveUser((User) t);
                            }

                            // A null user leaves the screen open. Only the progress dialog is
                            // closed, in onFinally.
                            protected void saveUser(User user) throws Exception {
                                if (user != null) {
                                    LoginActivity.this.setResult(Activity.RESULT_OK);
                                    finishWithUser(user);
                                }
                            }

                            @Override
                            protected void onFinally() throws RuntimeException {
                                dismissProgressDialog();
                            };

                        }.execute();
                    } else {
                        ToastUtil.show(getApplicationContext(), "\u83b7\u53d6\u5e73\u53f0\u4fe1\u606f\u5931\u8d25,uid\u4e3a\u7a7a");
                        dismissProgressDialog();
                    }
                } else {
                    // Status 5014 restarts OAuth instead of showing an error. Any other failure
                    // shows a toast with the status.
                    if (status == 5014) {
                        try {
                            startOauth(platform);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(getApplicationContext(), "\u83b7\u53d6\u5e73\u53f0\u4fe1\u606f\u5931\u8d25,status=" + status);
                    }
                    dismissProgressDialog();

                }

            }
        });
    }

    /**
     * Appends a suffix per platform so that the same uid on different platforms gives different
     * IDs. Platforms not listed here keep the uid unchanged.
     */
    private String appendPlatformSuffix(final SHARE_MEDIA platform, String id) {
        if (platform == SHARE_MEDIA.DOUBAN)    //豆瓣
        {
            id += "db";
        } else if (platform == SHARE_MEDIA.SINA) {
            id += "sina";
        } else if (platform == SHARE_MEDIA.QQ || SHARE_MEDIA.QZONE == platform) {
            id += "QQ";
        }
        return id;
    }

    /**
     * Lowercases the ID, then replaces 9, a, b, c and d with digits, one after another. The
     * replacements target only 9 and letters, so a digit added by one step is never changed again.
     * Example: "99db" becomes "00db", then "00d2", then "0042". A "QQ" suffix becomes "qq".
     */
    private String normalizeUserId(String id) {
        return id.toLowerCase().replaceAll("9", "0").replaceAll("a", "1").replaceAll("b", "2").replaceAll("c", "3")
                .replaceAll("d", "4");
    }

    private View createProgressView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_progress_bar, null);
        return view;
    }

    private AlertDialog progressDialog = null;

    /**
     * 显示进度条
     *
     * @param message
     */
    final AlertDialog showProgressDialog(String message) {
        // Only one dialog is kept at a time. An existing one is dismissed before it is replaced,
        // so it cannot remain on screen without a reference.
        if (progressDialog != null) {
            dismissProgressDialog();
        }
        progressDialog = LightProgressDialog.create(this, message);
        progressDialog.show();
        // The custom view is set after show(), because AlertDialog installs its own content the
        // first time it is shown. Setting the view earlier would be overwritten.
        View view = createProgressView();
        ((TextView) view.findViewById(R.id.layout_progress_bar_tv_loading)).setText(message);
        progressDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return progressDialog;
    }

    /**
     * 取消进度条
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Attempts to sign in with the account and password entered in the login
     * form. If a field is missing, a message is shown and no login attempt is
     * made.
     */
    private void attemptLogin() {

        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String nameStr = accountInput.getText().toString().trim();
        String pwdStr = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(nameStr)) {
            ToastUtil.show(this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d");
            return;
        }
        if (TextUtils.isEmpty(pwdStr)) {
            ToastUtil.show(this, "\u8bf7\u8f93\u5165\u5bc6\u7801");
            return;
        }
        // Kept for the account handed back once the login succeeds.
        userName = nameStr;
        password = pwdStr;
        // The task calls onPreExecute, which shows the dialog, then onSuccess or onException, and
        // then onFinally, which closes the dialog on both outcomes.
        new UserLoginTask(this, nameStr, pwdStr) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                finishLogin((User) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                LoginActivity.this.showProgressDialog("\u767b\u5f55\u4e2d...");
            }

            ;

            protected void finishLogin(User user) throws Exception {
                // The base success handling runs before the activity finishes, so it still has a
                // live activity.
                super.onSuccess(user);
                finishWithUser(user);
            }

            @Override
            protected void onException(Exception ex) throws RuntimeException {
                // A JsonSyntaxException is treated as a wrong name or password and shown in an
                // alert. All other exceptions go to the base task's handling.
                if (ex instanceof JsonSyntaxException) {
                    showAlert("\u7528\u6237\u540d\u6216\u5bc6\u7801\u51fa\u9519");
                } else {
                    super.onException(ex);
                }
            }

            ;

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                LoginActivity.this.dismissProgressDialog();
            }

            ;

        }.execute();

    }

    /**
     * RoboContext needs this map to hold objects scoped to this activity. The getter returns the
     * live map, not a copy.
     */
    protected HashMap<Key<?>, Object> scopedObjectMap = new HashMap<Key<?>, Object>();

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjectMap;
    }

    private void finishWithUser(User user) {
        // Records the analytics event for every successful login, form or platform, before
        // choosing how to finish.
        MobclickAgent.onEvent(this.getApplicationContext(), "login_in");
        // Uses the userName and password fields as they are at this moment. After a platform
        // login, these are whatever onCreate or an earlier attemptLogin left in them.
        if (!this.confirmCredentials) {
            this.finishWithAccount(userName, password, user);
        } else {
            this.finishWithCredentials(true, user);
        }
    }

    /**
     * Sets the confirmCredentials result as the AccountAuthenticatorResult
     * sent back to the caller and stores the password for the account in
     * AccountManager.
     *
     * @param result the confirmCredentials result
     */
    private void finishWithCredentials(boolean result, User u) {
        // The Account is identified by name and by the package-wide account type. setPassword
        // stores the password for an account that must already exist in AccountManager.
        final Account account = new Account(userName, getAccountType());
        accountManager.setPassword(account, password);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);


        // AccountAuthenticatorActivity delivers this bundle to the AccountManager caller when
        // finish() runs, so it must be set before finish().
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void finishWithAccount(String name, String pwd, User user) {
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getAccountType());
        // The password itself is returned as the auth token, but only when the caller asked for a
        // token type equal to the account type.
        if (getAccountType().equals(authTokenType)) {
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, pwd);
        }

        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The account type is the application's package name, so it matches whatever type the app
     * registers its authenticator under.
     */
    public static final String getAccountType() {
        return SupperApplication.getApplication().getPackageName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are tracked by pairing onResume with onPause. Both must be called for
        // every visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is destroyed, so a login still running does
        // not leave a dialog attached to a window that is gone.
        dismissProgressDialog();
        super.onDestroy();
    }

}
