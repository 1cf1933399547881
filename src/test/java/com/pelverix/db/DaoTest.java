/*
 * DAOs taken from the RoboGuice injector are checked for round trips and shared state. BookDao and
 * ReadRecordDao must hold the same DBHelper. Saving a group name twice must return one group, and
 * saving a read record twice must leave a single row with the later chapter. A ReaderStyle saved
 * through either save method must read back. The second test closes and deletes the database file.
 * A new DBHelper must then still return a group saved before the deletion.
 */
package com.pelverix.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.inject.Injector;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Injector injector = RoboGuice.getInjector(app);

    @Test
    public void savedRowsAreReadBack() throws Exception {
        BookDao bookDao = injector.getInstance(BookDao.class);
        ReadRecordDao readRecordDao = injector.getInstance(ReadRecordDao.class);
        // Both DAOs must share the injected helper, or they could each open the database
        // separately.
        assertSame(bookDao.dbHelper, readRecordDao.dbHelper);

        Book book = new Book();
        book.setBookID("b1");
        book.setBookTitle("Title");
        assertEquals(true, bookDao.saveBook(book));
        assertEquals("Title", bookDao.getBookById("b1").getBookTitle());

        BookGroupDao groupDao = injector.getInstance(BookGroupDao.class);
        BookGroup group = groupDao.saveGroup(new BookGroup("g"));
        // Saving a second group with the same name returns the existing group's id instead of
        // adding a row.
        assertEquals(group.getGroupId(), groupDao.saveGroup(new BookGroup("g")).getGroupId());
        assertEquals("g", groupDao.getGroupById(group.getGroupId()).getGroupName());

        BookMarkDao bookMarkDao = injector.getInstance(BookMarkDao.class);
        Bookmark mark = new Bookmark("b1_2_3_4");
        mark.setBookId("b1");
        mark.setChapterIndex(2);
        bookMarkDao.saveBookmark(mark);
        assertEquals(2, bookMarkDao.getBookmarksByBookId("b1").get(0).getChapterIndex());

        ReadRecord record = ReadRecord.newInstance("b1");
        record.setChapterIndex(5);
        // The same record is saved twice; the second save replaces the first, so listAll returns
        // one row and getLastRecord returns chapter 6.
        readRecordDao.saveRecord(record);
        record.setChapterIndex(6);
        readRecordDao.saveRecord(record);
        List<ReadRecord> all = readRecordDao.listAll("u");
        assertEquals(1, all.size());
        assertEquals(6, readRecordDao.getLastRecord("b1").getChapterIndex());

        ReaderStyleDao styleDao = injector.getInstance(ReaderStyleDao.class);
        // Returns null while no style has been saved.
        assertNull(styleDao.getReaderStyle());
        ReaderStyle style = ReaderStyle.createDefault();
        style.setFontSize(30);
        styleDao.saveReaderStyle(style);
        style.setFontSize(32);
        // saveReaderStyle and saveStyle both write the stored style; the later value, 32, is the
        // one read back.
        styleDao.saveStyle(style);
        assertEquals(32, styleDao.getReaderStyle().getFontSize());
    }

    @Test
    public void groupsComeBackFromTheirBackupWhenTheDatabaseIsNew() throws Exception {
        BookGroup group = injector.getInstance(BookGroupDao.class).saveGroup(new BookGroup("kept"));
        // The shared helper is closed first, so the file is not deleted while a connection is open
        // on it.
        injector.getInstance(DBHelper.class).close();
        app.deleteDatabase(DBHelper.DB_NAME);

        DBHelper fresh = new DBHelper(app);
        // openDao on the new helper reads the BookGroup table of the recreated database, where the
        // saved group must reappear.
        BookGroup restored = fresh.openDao(BookGroup.class).queryForId(group.getGroupId());
        assertEquals("kept", restored.getGroupName());
    }
}
