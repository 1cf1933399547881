/*
 * Tests the login screen reached from the user centre's login header. A correct name and password
 * add one account of the app's type, return RESULT_OK and make the user centre show the name and
 * coin balance. A wrong password leaves the screen open with a refusal dialog and no account. The
 * two social-platform buttons only show an authorisation-error toast here. A last case starts from
 * AccountAuthenticator.addAccount and reaches the same screen, then checks that the login result
 * comes back through the authenticator response.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.account.AccountAuthenticator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AccountJobsBase {

    /**
     * Opens the login screen the way a user does and returns the activity that main started.
     */
    private LoginActivity openLogin() throws Exception {
        openUserCentre();
        userCentre.getView().findViewById(R.id.fg_user_center_click_login).performClick();
        return next(main, LoginActivity.class);
    }

    private static void typeAndLogIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.act_login_account)).setText(name);
        ((EditText) login.findViewById(R.id.act_login_pwd)).setText(password);
        login.findViewById(R.id.act_login_btn_ok).performClick();
    }

    /**
     * Number of accounts of the app's type; 0 shows a login added no account.
     */
    private static int accounts(Activity activity) {
        return AccountManager.get(activity).getAccountsByType(LoginActivity.getAccountType()).length;
    }

    @Test
    public void logInWithNameAndPasswordShowsTheUserInTheUserCentre() throws Exception {
        String name = newUser("secret");
        // Gives the new user 300 coins on the stub server, so the user centre can later show the
        // balance "金币:300".
        BookServer.giveCoins(name, 300);
        LoginActivity login = openLogin();
        typeAndLogIn(login, name, "secret");
        // The login request is asynchronous, and the screen finishes only after it succeeds.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, AccountManager.get(login).getAccountsByType(LoginActivity.getAccountType())[0].name);

        // Hands the login result to main, which lets the user centre refresh its header with the
        // logged-in name.
        returnResult(main, login);
        TextView header = userCentre.getView().findViewById(R.id.fg_user_center_click_login);
        await(() -> header.getText().toString().equals(name));
        assertEquals("金币:300", ((TextView) userCentre.getView().findViewById(R.id.fg_user_center_gold_num)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheRefusal() throws Exception {
        String name = newUser("secret");
        LoginActivity login = openLogin();
        typeAndLogIn(login, name, "guess");
        await(() -> shownDialog("用户名或密码出错") != null);
        // A refused login keeps the screen open, and no account is created.
        assertFalse(login.isFinishing());
        assertEquals(0, accounts(login));
    }

    @Test
    public void qqAndSinaSignInGoThroughTheSocialService() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.act_login_platform_qq).performClick();
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes sure the second assertion sees the second button's
        // toast, not the first one's.
        ShadowToast.reset();
        login.findViewById(R.id.act_login_platform_sina).performClick();
        assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals(0, accounts(login));
    }

    @Test
    public void theAuthenticatorAddsAnAccountThroughTheLoginScreen() throws Exception {
        String name = newUser("secret");
        // A one-element array, because the anonymous callback can only assign through a final
        // local.
        final Bundle[] answer = new Bundle[1];
        AccountAuthenticatorResponse response = new AccountAuthenticatorResponse(new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle result) {
                answer[0] = result;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
            }
        });
        // Instead of creating the account itself, addAccount returns a bundle holding the intent
        // that opens the login screen.
        Bundle asked = new AccountAuthenticator(RuntimeEnvironment.getApplication()).addAccount(response, LoginActivity.getAccountType(), null, null, null);
        Intent intent = asked.getParcelable(AccountManager.KEY_INTENT);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        typeAndLogIn(login, name, "secret");
        // The result arrives through the response callback once the login screen succeeds, and it
        // carries the account name.
        await(() -> answer[0] != null);
        assertEquals(name, answer[0].getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(1, accounts(login));
    }
}
