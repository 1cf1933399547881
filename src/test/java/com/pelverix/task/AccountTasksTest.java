/*
 * Runs the user-centre account tasks against the stub book server and checks their results through
 * callbacks that store either the value or the exception in a one-element array. The first test
 * shows that a plain load returns the user held before, a forced load fetches it again, and
 * logging out removes the account. The second test shows that an account the server refuses is
 * removed.
 */
package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pelverix.activity.LoginActivity;

import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.books.BookServer;

/** The user-centre's account tasks: the user loaded again from the server, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTasksTest extends TaskTestBase {

    /**
     * Runs a UserLoadTask and returns what its callbacks stored through answer, either the User or
     * the Exception.
     */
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
        // The 30 coins were given on the server after login, so a load without force still shows 0
        // and only the forced load shows 30.
        assertEquals(0, (int) ((User) loadUser(false)).getAndroidGoldNum());
        assertEquals(30, (int) ((User) loadUser(true)).getAndroidGoldNum());
        final Object[] a = new Object[1];
        new UserLogoutTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals(true, result(a));
        assertEquals(0, AccountManager.get(activity).getAccounts().length);
        // With no account left, loading is expected to fail with UserNeverLoginedException.
        assertTrue(loadUser(false) instanceof UserNeverLoginedException);
    }

    @Test
    public void anAccountWhosePasswordTheServerRefusesIsRemoved() throws Exception {
        AccountManager accounts = AccountManager.get(activity);
        // The password wrong is one the server refuses, so the task should report no user and
        // remove this account.
        accounts.addAccountExplicitly(new Account("13700000001", LoginActivity.getAccountType()), "wrong", null);
        final Object[] a = new Object[1];
        new UserLoadOrRemoveTask(activity) {
            protected void onUserLoaded(User t) { a[0] = t == null ? "no user" : t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals("no user", answer(a));
        assertEquals(0, accounts.getAccountsByType(LoginActivity.getAccountType()).length);
    }
}
