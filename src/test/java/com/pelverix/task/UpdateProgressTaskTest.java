package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateProgressTaskTest extends TaskTestBase {

    @Test
    public void loggedInUserSyncsReadingProgress() throws Exception {
        String tel = login();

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

    @Test
    public void progressSentFromAnotherDeviceComesDown() throws Exception {
        String tel = login();
        UpdateProgressParam elsewhere = new UpdateProgressParam("1003", 2, 0.5f, 0.75f, 10);
        elsewhere.setBookid("1003");
        new UserService().updateProgress(Arrays.asList(elsewhere), tel, "", "pw");

        final Object[] a = new Object[1];
        new UpdateProgressTask(activity) {
            protected void onSuccess(List<UpdateProgressParam> t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals("1003", ((List<UpdateProgressParam>) result(a)).get(0).getBookid());
        ReadRecord record = injector.getInstance(ReadRecordDao.class).getLastRecord("1003");
        assertEquals(2, record.getChapter());
        assertEquals(0.75f, record.getTotalPercent(), 0.001f);
    }
}
