package com.pelverix.task;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.inject.Injector;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.http.UserService;
import com.pelverix.model.Book;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import roboguice.util.SafeAsyncTask;
import stubs.server.books.BookServer;

/** What the task tests share: the book server, an activity the tasks run from, a user, waiting. */
public abstract class TaskTestBase {

    protected Activity activity;
    protected Injector injector;

    private Set<String> booksBefore;

    @Before
    public void openActivity() throws Exception {
        BookServer.start();
        activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        injector = RoboGuice.getInjector(activity.getApplication());
        booksBefore = books();
    }

    /** The ids of the books on the shelf and of those with a reading record (the database outlives a test). */
    private Set<String> books() throws Exception {
        Set<String> ids = new HashSet<String>();
        for (Book book : injector.getInstance(BookDao.class).listByGroupId(-1)) {
            ids.add(book.getBookID());
        }
        for (ReadRecord record : injector.getInstance(ReadRecordDao.class).listAll(null)) {
            ids.add(record.getBookId());
        }
        return ids;
    }

    /**
     * Lets the tasks still running answer before the test ends: each waits for its steps on the main
     * looper, and RoboGuice runs them all on one pool of 25 threads, which stuck tasks would fill.
     */
    @After
    public void finishTasks() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) TaskThreads.pool();
        long end = System.currentTimeMillis() + 5000;
        while (tasks.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SupperApplication.setCurrentUser(null);
        for (String id : books()) {
            if (!booksBefore.contains(id)) {
                injector.getInstance(BookDao.class).deleteBookById(id);
                injector.getInstance(ReadRecordDao.class).deleteByBookId(id);
            }
        }
    }

    private abstract static class TaskThreads extends SafeAsyncTask<Void> {
        static Executor pool() {
            return DEFAULT_EXECUTOR;
        }
    }

    /** A new user registered by phone on the server and logged in through the login task; returns the name. */
    protected String login() throws Exception {
        String tel = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
        new UserService().sendValidCode("device", tel);
        new UserService().registerByTel(tel, "pw", BookServer.smsCode(tel));
        new UserLoginTask(activity, tel, "pw").login();
        return tel;
    }

    /** Runs the main looper until a task's onSuccess or onException put its answer in answer[0]. */
    protected static Object answer(Object[] answer) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer[0];
    }

    /** The answer, which must be a success. */
    @SuppressWarnings("unchecked")
    protected static <T> T result(Object[] answer) throws Exception {
        Object a = answer(answer);
        if (a instanceof Exception) {
            throw new AssertionError("task failed", (Exception) a);
        }
        return (T) a;
    }
}
