package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.http.UserService;
import com.pelverix.model.UserCenterItem;
import com.pelverix.task.UserLoginTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import roboguice.util.SafeAsyncTask;
import stubs.server.books.BookServer;

/** What the account screens' tests share: the server, the user centre, registered users, waiting. */
abstract class AccountJobsBase {

    MainActivity main;
    UserCenterFragment userCentre;

    /** The signed-in user is held in a static, which outlives each test. */
    @Before
    public void signedOut() {
        SupperApplication.setCurrentUser(null);
    }

    /**
     * A background task hands each step to the main looper and waits for it there; a task still
     * running when a test ends would hold one of RoboGuice's 25 task threads for good. So the main
     * looper runs on until the tasks this test started are done (5 s at most). Then nobody is
     * signed in.
     */
    @After
    public void finishTasks() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) TaskThreads.pool();
        long end = System.currentTimeMillis() + 5000;
        while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        signedOut();
    }

    private abstract static class TaskThreads extends SafeAsyncTask<Void> {
        static Executor pool() {
            return DEFAULT_EXECUTOR;
        }
    }

    /** MainActivity on the user-centre tab, against the replacement book server. */
    UserCenterFragment openUserCentre() throws Exception {
        BookServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        userCentre = (UserCenterFragment) main.getSupportFragmentManager().findFragmentByTag("tab4");
        return userCentre;
    }

    /** Taps the user-centre row with this text. */
    void clickRow(String text) {
        ListView list = userCentre.getView().findViewById(R.id.fg_user_center_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AdapterItem && text.equals(((UserCenterItem) ((AdapterItem<?, ?>) item).getData()).getText())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no row " + text);
    }

    /** A user registered on the server by phone, with the given password; returns the name. */
    static String newUser(String password) throws Exception {
        BookServer.start();
        String tel = "13" + String.format("%09d", System.nanoTime() / 1000 % 1000000000L);
        new UserService().sendValidCode("device", tel);
        new UserService().registerByTel(tel, password, BookServer.smsCode(tel));
        return tel;
    }

    /** A new user, logged in on this device; returns the name. */
    static String loggedInUser(String password) throws Exception {
        String name = newUser(password);
        new UserLoginTask(RuntimeEnvironment.getApplication(), name, password).login();
        return name;
    }

    /** Runs the main looper while background tasks answer, until the condition holds (10 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** The activity the given one started last (for a result or not), built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it for a result. */
    static void returnResult(Activity from, Activity finished) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The dialog shown with this title or message, or null (other screens' dialogs may be up too). */
    static AlertDialog shownDialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                    || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
