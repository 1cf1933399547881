/*
 * Points the app at a loopback port where nothing answers, adds an account of the login screen's
 * type, and runs UserLoadOrRemoveTask. The test passes when the task reports an exception and the
 * account is still registered afterwards. It does not extend TaskTestBase, so it starts no book
 * server and idles the looper with its own 20-second limit.
 */
package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.pelverix.activity.LoginActivity;
import com.pelverix.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.activity.RoboActivity;

/** A start with no server to reach keeps the signed-in account (the book server is read once per JVM). */
@RunWith(RobolectricTestRunner.class)
public class UserLoadOfflineTest {

    @Test
    public void anOfflineStartKeepsTheAccount() throws Exception {
        System.setProperty("books.server", "http://127.0.0.1:9"); // nothing listens there
        Activity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        AccountManager accounts = AccountManager.get(activity);
        accounts.addAccountExplicitly(new Account("13700000002", LoginActivity.getAccountType()), "pw", null);
        final Object[] a = new Object[1];
        new UserLoadOrRemoveTask(activity) {
            // A null user is stored as the string "no user" so the wait loop still ends, and the
            // instanceof check below then fails.
            protected void onUserLoaded(User t) { a[0] = t == null ? "no user" : t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // The callbacks are posted to the main looper, so each round idles it before sleeping 20
        // ms.
        for (long end = System.currentTimeMillis() + 20000; a[0] == null; Thread.sleep(20)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a[0] instanceof Exception);
        assertEquals(1, accounts.getAccountsByType(LoginActivity.getAccountType()).length);
    }
}
