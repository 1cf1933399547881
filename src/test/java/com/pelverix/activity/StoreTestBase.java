package com.pelverix.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.http.UserService;
import com.pelverix.task.UserLoginTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

import stubs.server.books.BookServer;

/** Shared steps of the store screens' tests: the book server, a logged-in user, waiting for tasks. */
public abstract class StoreTestBase {

    /** Takes the books these tests download or buy off the shelf again and logs out, so later tests start afresh. */
    @After
    public void takeBooksOffTheShelf() throws Exception {
        finishTasks();
        List<String> ids = Arrays.asList("1001", "1002", "2001");
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).deleteBooksByIds(ids);
        for (String id : ids) {
            delete(new File(PathUtil.getAppDir(), id + (id.startsWith("2") ? "" : ".txt")));
            delete(new File(PathUtil.getKinfoPath("books/" + id + ".txt")));
            delete(new File(PathUtil.getOnlineBookDir(id)));
        }
        DownloadOnLineFreeBookTask.loadChapterIds("2001");
        SupperApplication.setCurrentUser(null);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper until no background task waits for it any more: a task whose result or
     * onFinally is still queued when a test ends would hold its pool thread for good (the looper is
     * reset between tests), and all tests share RoboGuice's task pool.
     */
    static void finishTasks() throws Exception {
        for (int i = 0; i < 250 && waitingTasks(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean waitingTasks() {
        return runningTask("postToUiThreadAndWait");
    }

    private static boolean runningTask(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals(method) && e.getClassName().startsWith("roboguice.util.SafeAsyncTask")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the tasks under way finish, up to their onFinally (5 s at most). */
    static void settle() throws Exception {
        for (int i = 0; i < 10 || (i < 250 && runningTask("call")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Registers a new user by phone on the book server and logs in with the app's task; returns the user's name. */
    static String login() throws Exception {
        return login(Robolectric.buildActivity(RoboActivity.class).create().get());
    }

    static String login(Activity activity) throws Exception {
        BookServer.start();
        String tel = "138" + (System.nanoTime() % 100000000L);
        new UserService().sendValidCode("device", tel);
        new UserService().registerByTel(tel, "pw", BookServer.smsCode(tel));
        new UserLoginTask(activity, tel, "pw").login();
        return tel;
    }
}
