/*
 * Tests creating an account with an image captcha, creating one with an SMS code, and logging out
 * from the user centre. Both register screens are opened from the login screen, so each test ends
 * the same way. The register screen finishes, its result is handed to the login screen, and the
 * new name must then appear as the first account of the login screen's account type in
 * AccountManager. Valid codes come from BookServer: the captcha is keyed by device ID and the SMS
 * code by phone number.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.http.UserService;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AccountJobsBase {

    /**
     * The login screen is reached by tapping the user centre's header.
     */
    private LoginActivity openLogin() throws Exception {
        openUserCentre();
        userCentre.getView().findViewById(R.id.fg_user_center_click_login).performClick();
        return next(main, LoginActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The register screen hands name and password back; the login screen logs in with them at once. */
    private static void assertLoggedInAs(LoginActivity login, Activity register, String name) throws Exception {
        // The register screen must have finished with its result before the result is passed to
        // the login screen.
        await(register::isFinishing);
        returnResult(login, register);
        await(login::isFinishing);
        assertEquals(name, AccountManager.get(login).getAccountsByType(LoginActivity.getAccountType())[0].name);
    }

    @Test
    public void registerWithTheCaptcha() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.act_login_user_register).performClick();
        UserRegisterActivity register = next(login, UserRegisterActivity.class);
        await(() -> register.authCodeBitmap != null);
        // The nanoTime suffix keeps the name new on the shared server. Its value is below
        // 100000000, so at most 8 digits follow "reader".
        String name = "reader" + System.nanoTime() % 100000000L;
        type(register, R.id.act_reg_username, name);
        type(register, R.id.act_reg_nickname, "Reader");
        type(register, R.id.act_reg_password1, "pw1234");
        type(register, R.id.act_reg_password2, "pw1234");
        type(register, R.id.act_reg_email, "reader@mail.example");

        // a wrong code is refused and cleared; the image is good for one try, so a new one is loaded
        type(register, R.id.act_reg_et_authcode, "x");
        register.registerButton.performClick();
        await(() -> register.authCodeEdit.getText().length() == 0);
        assertFalse(register.isFinishing());
        // The old Bitmap is kept so that the refresh can be detected by identity: the wait ends
        // only when a different object is loaded.
        Bitmap used = register.authCodeBitmap;
        register.refreshAuthCodeButton.performClick();
        await(() -> register.authCodeBitmap != used);

        // The right captcha is asked of the server for this device's ID, so it matches the freshly
        // loaded image.
        type(register, R.id.act_reg_et_authcode, BookServer.captcha(SettingService.getDeviceID()));
        register.registerButton.performClick();
        assertLoggedInAs(login, register, name);
    }

    @Test
    public void registerByPhoneWithTheCodeAndItsCountdown() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.act_login_user_register_fast).performClick();
        PhoneRegisterActivity register = next(login, PhoneRegisterActivity.class);
        // Builds an 11-digit number: 9 zero-padded digits follow "15". For example, 1234 gives
        // "15000001234".
        String tel = "15" + String.format("%09d", System.nanoTime() / 1000 % 1000000000L);
        type(register, R.id.act_phone_reg_username, tel);
        Button getCode = register.findViewById(R.id.act_phone_reg_get_code);
        getCode.performClick();
        // Asking for a code disables the button and starts its label at (59).
        await(() -> "(59)".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // Advancing the main looper's clock by 59 seconds runs the countdown out. The label then
        // returns to its prompt and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(register, R.id.act_phone_reg_password, "pw1234");
        type(register, R.id.act_phone_reg_et_authcode, BookServer.smsCode(tel));
        register.findViewById(R.id.act_phone_reg_register).performClick();
        assertLoggedInAs(login, register, tel);
        // Registering the same number again straight through UserService must throw with the
        // server's already-registered message.
        try {
            new UserService().registerByTel(tel, "pw", "000000");
            fail();
        } catch (Exception e) {
            assertEquals("该手机已注册", e.getMessage());
        }
    }

    @Test
    public void logOutFromTheUserCentre() throws Exception {
        String name = loggedInUser("secret");
        openUserCentre();
        TextView header = userCentre.getView().findViewById(R.id.fg_user_center_click_login);
        // The header shows the user's name once the login is loaded.
        await(() -> header.getText().toString().equals(name));
        clickRow("退出登录");
        await(() -> header.getText().toString().equals("点击登录"));
        // After logging out, no account of the app's type is left, and main starts the login
        // screen.
        assertEquals(0, AccountManager.get(main).getAccountsByType(LoginActivity.getAccountType()).length);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
