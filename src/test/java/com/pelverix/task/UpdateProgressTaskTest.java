package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.google.inject.Injector;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.http.BookService;
import com.pelverix.http.UserService;
import com.pelverix.model.Book;
import com.pelverix.model.UpdateProgressParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;
import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateProgressTaskTest {

    @Test
    public void loggedInUserSyncsReadingProgress() throws Exception {
        BookServer.start();
        Activity activity = Robolectric.buildActivity(RoboActivity.class).setup().get();
        Injector injector = RoboGuice.getInjector(activity.getApplication());
        String tel = "139" + (System.nanoTime() % 100000000L);
        new UserService().sendValidCode("device", tel);
        new UserService().registerByTel(tel, "pw", BookServer.smsCode(tel));
        new UserLoginTask(activity, tel, "pw").login();

        Book book = new BookService().getBooksByType("_free", 1).get(0);
        injector.getInstance(BookDao.class).saveBook(book);
        ReadRecord record = ReadRecord.newInstance(book.getBookID());
        record.setChapter(3);
        record.setTotalPercent(0.5f);
        injector.getInstance(ReadRecordDao.class).saveRecord(record);

        List<UpdateProgressParam> synced = new UpdateProgressTask(activity).call();
        assertEquals(1, synced.size());
        assertEquals(book.getBookID(), synced.get(0).getBookid());
        assertEquals(3, synced.get(0).getChapter());
        assertNotEquals("1970-01-01 00:00:00", injector.getInstance(ProgressSyncDateDao.class).getByUserId(tel).getLastUpdateDate());
        assertEquals(book.getBookTitle(), new UpdateProgressParamLoadTask(activity).call().get(0).getBookTitle());
    }
}
