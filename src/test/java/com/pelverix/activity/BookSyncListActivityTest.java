/*
 * Drives the reading-progress sync screen end to end with a logged-in user. The screen is opened
 * from the user centre, then progress is seeded on both sides: chapter 2 of book 1001 in the local
 * record store, and chapter 5 of book 1003 straight on the server as if read elsewhere. One tap on
 * the sync row must merge both ways: the screen lists two books, the local store gains the 1003
 * record, the server holds both, and the header shows the stored last-sync date.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.inject.Injector;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ProgressSyncDateDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.http.BookService;
import com.pelverix.http.UserService;
import com.pelverix.model.UpdateProgressParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class BookSyncListActivityTest extends AccountJobsBase {

    @Test
    public void syncReadingProgressUpAndDown() throws Exception {
        String name = loggedInUser("secret");
        openUserCentre();
        clickRow("我的同步");
        BookSyncListActivity sync = next(main, BookSyncListActivity.class);
        TextView time = sync.findViewById(R.id.item_user_center_new_header_2_sync_time);
        // Waits until the header shows a last-sync time, so the screen has finished its own
        // loading before any progress is seeded.
        await(() -> time.getText().toString().startsWith("最后同步时间:"));

        // read here: chapter 2 of one book; read on another device: chapter 5 of another
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        // Saves book 1001 in the local book store first, so that the local record written next
        // belongs to a book the app holds.
        injector.getInstance(BookDao.class).saveBook(new BookService().getBooksByIds("1001").get(0));
        ReadRecord here = ReadRecord.newInstance("1001");
        here.setChapter(2);
        here.setTotalPercent(0.2f);
        injector.getInstance(ReadRecordDao.class).saveRecord(here);
        new UserService().updateProgress(Collections.singletonList(new UpdateProgressParam("1003", 5, 0.5f, 0.6f, 0)), name, "", "secret");

        sync.findViewById(R.id.item_user_center_new_sync_layout).performClick();
        // Two rows means one book pushed up and one pulled down.
        await(() -> sync.adapter.getCount() == 2);
        assertEquals("2本", ((TextView) sync.findViewById(R.id.item_user_center_new_header_2_book_count_tv)).getText().toString());
        assertEquals(5, injector.getInstance(ReadRecordDao.class).getLastRecord("1003").getChapter());
        assertEquals(0.6f, injector.getInstance(ReadRecordDao.class).getLastRecord("1003").getTotalPercent(), 0.001f);
        // An empty update returns the server's full list without changing it, which lets the test
        // read what sync uploaded.
        List<UpdateProgressParam> onServer = new UserService().updateProgress(Collections.<UpdateProgressParam>emptyList(), name, "", "secret");
        assertEquals(2, onServer.size());
        for (UpdateProgressParam p : onServer) {
            // 1001 must carry the local chapter 2 and 1003 keeps the server's chapter 5.
            assertEquals(p.getBookid().equals("1001") ? 2 : 5, p.getChapter());
        }
        String last = injector.getInstance(ProgressSyncDateDao.class).getByUserId(name).getLastUpdateDate();
        // The header text is the prefix plus the date that sync stored for this user in
        // ProgressSyncDateDao.
        assertEquals("最后同步时间:" + last, time.getText().toString());
    }
}
