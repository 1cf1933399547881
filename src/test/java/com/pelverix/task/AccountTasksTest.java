package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.graphics.Bitmap;

import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.Book;
import com.pelverix.model.Comments;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.books.BookServer;

/** The account tasks of the login, register and user-centre screens, and a user's comments and favourites. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest extends TaskTestBase {

    @Test
    public void aCommentWithARatingIsAddedAndListed() throws Exception {
        String name = login();
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        new CommentsAddTask(activity, "1003", "短而有味", 4) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals(true, result(a));
        new CommentsListTask(activity, "1003") {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        Comments latest = ((List<Comments>) result(b)).get(0);
        assertEquals("短而有味", latest.getBookComments());
        assertEquals(4, latest.getBookRating());
        assertEquals(name, latest.getBookCommentsByUserID());
    }

    private Object collect(String bookId, boolean collect) throws Exception {
        final Object[] a = new Object[1];
        new BookCollectTask(activity, bookId, collect) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return result(a);
    }

    private List<Book> favourites() throws Exception {
        final Object[] a = new Object[1];
        new MyFavoritesBooksLoadTask(activity, 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return result(a);
    }

    @Test
    public void aCollectedBookIsAFavouriteUntilUncollected() throws Exception {
        login();
        assertEquals(true, collect("1003", true));
        assertEquals("1003", favourites().get(0).getBookID());
        assertEquals(true, collect("1003", false));
        assertTrue(favourites().isEmpty());
        assertEquals(false, collect("1003", false));
    }

    private Object register(String name, String captcha) throws Exception {
        final Object[] a = new Object[1];
        new UserRegisterTask(activity, name, "secret", name + "@mail.example", "读者", captcha) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return answer(a);
    }

    private Object captchaImage() throws Exception {
        final Object[] a = new Object[1];
        new LoadAuthCodeTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return result(a);
    }

    private Object logIn(String name, String password) throws Exception {
        final Object[] a = new Object[1];
        new UserLoginTask(activity, name, password) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return answer(a);
    }

    @Test
    public void registerWithTheCaptchaImageThenLogIn() throws Exception {
        String name = "reader" + System.nanoTime() % 1000000000L;
        assertTrue(captchaImage() instanceof Bitmap);
        assertTrue(register(name, "x") instanceof YZMErrorException);
        captchaImage();
        assertEquals(true, register(name, BookServer.captcha(String.valueOf(SettingService.getDeviceID()))));
        assertTrue(logIn(name, "wrong") instanceof Exception);
        User user = (User) logIn(name.toUpperCase(), "secret");
        assertEquals(name, user.getUserID());
        assertEquals(name, AccountManager.get(activity).getAccounts()[0].name);
    }

    @Test
    public void registerByPhoneWithTheTextedCode() throws Exception {
        String tel = "136" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        final Object[] c = new Object[1];
        new LoadAuthCodeByPhoneTask(activity, tel) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals(true, result(a));
        new UserRegisterByPhoneTask(activity, tel, "pw", BookServer.smsCode(tel)) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        assertEquals(true, result(b));
        new UserRegisterByPhoneTask(activity, tel, "pw", "000000") {
            protected void onSuccess(Object t) { c[0] = t; }
            protected void onException(Exception e) { c[0] = e; }
        }.execute();
        assertEquals("该手机已注册", ((Exception) answer(c)).getMessage());
        assertEquals(tel, ((User) logIn(tel, "pw")).getUserID());
    }

    private Object loadUser(boolean force) throws Exception {
        final Object[] a = new Object[1];
        new UserLoadTask(activity, force) {
            protected void onUserLoaded(User t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return answer(a);
    }

    @Test
    public void theUserIsLoadedAgainFromTheServerAndLoggedOut() throws Exception {
        String name = login();
        BookServer.giveCoins(name, 30);
        assertEquals(0, (int) ((User) loadUser(false)).getAndroidGoldNum());
        assertEquals(30, (int) ((User) loadUser(true)).getAndroidGoldNum());
        final Object[] a = new Object[1];
        new UserLogoutTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals(true, result(a));
        assertEquals(0, AccountManager.get(activity).getAccounts().length);
        assertTrue(loadUser(false) instanceof UserNeverLoginedException);
    }
}
