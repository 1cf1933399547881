/*
 * Drives the contents screen that the reader starts for a result, and checks that its chapter,
 * bookmark and note tabs send the reader to the chosen place. openDir clicks the reader's contents
 * button, builds BookDirNewActivity from the recorded intent and selects a tab. list and items
 * reach that tab's ListView inside its pager fragment, and click and longClick turn list indexes
 * into adapter positions past the header rows. answer then delivers the finished screen's result
 * to the reader's onActivityResult, and each test waits for the reader to show the target page.
 */
package com.pelverix.activity;

import static com.pelverix.activity.BookReadingActivityTest.await;
import static com.pelverix.activity.BookReadingActivityTest.chapter;
import static com.pelverix.activity.BookReadingActivityTest.open;
import static com.pelverix.activity.BookReadingActivityTest.page;
import static com.pelverix.activity.BookReadingActivityTest.records;
import static com.pelverix.activity.BookReadingActivityTest.select;
import static com.pelverix.activity.BookReadingActivityTest.tap;
import static com.pelverix.activity.BookReadingActivityTest.writeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookMarkDao;
import com.pelverix.model.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Contents, bookmarks and notes: BookDirNewActivity opened from the reader, and its answer back. */
@RunWith(RobolectricTestRunner.class)
public class BookDirActivityTest extends StoreTestBase {

    @Before
    public void defaultStyle() {
        // readerStyle is a static field of the reader class, so without this reset a style changed
        // by an earlier test would carry into this test's reader.
        BookReadingActivityNew.readerStyle = null;
    }

    /** Taps the reader's contents button and opens the screen it starts, on the given tab. */
    static BookDirNewActivity openDir(BookReadingActivityNew reader, int tab) throws Exception {
        reader.findViewById(R.id.layout_reader_bottom_menu_dir).performClick();
        // peek leaves the intent queued, so answer can later take the same intent with
        // getNextStartedActivityForResult and match it to the request.
        Intent intent = shadowOf(reader).peekNextStartedActivityForResult().intent;
        assertEquals(BookDirNewActivity.class.getName(), intent.getComponent().getClassName());
        BookDirNewActivity dir = Robolectric.buildActivity(BookDirNewActivity.class, intent).setup().get();
        ((ViewGroup) dir.findViewById(R.id.act_tabhost_bottom_layout)).getChildAt(tab).performClick();
        await(() -> list(dir, tab) != null);
        return dir;
    }

    static ListView list(BookDirNewActivity dir, int tab) {
        // Fragment pager adapters tag each page "android:switcher:<pager id>:<position>"; a page
        // that is not made yet has no fragment under its tag.
        Fragment f = dir.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.act_tabhost_viewpager + ":" + tab);
        // Null covers both a missing fragment and one whose view is not made yet, which is what
        // openDir's await waits past.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.act_book_dir_list_lv);
    }

    static MyBaseAdapter<?, ?> items(ListView list) {
        ListAdapter a = list.getAdapter();
        // A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter, whose
        // count includes those rows; the wrapped adapter counts only the items.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return (MyBaseAdapter<?, ?>) a;
    }

    static void click(ListView list, int index) {
        // performItemClick takes an adapter position, so with one header row list index 0 becomes
        // position 1; the view argument is null.
        list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
    }

    static void longClick(ListView list, int index) {
        int position = index + list.getHeaderViewsCount();
        // The long-click listener is called directly, with a null view, because ListView has no
        // long-press counterpart to performItemClick; the position is shifted past the headers as
        // in click.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
    }

    /** Hands the contents screen's answer back to the reader, as the system does on finish. */
    static void answer(BookReadingActivityNew reader, BookDirNewActivity dir) {
        assertTrue(dir.isFinishing());
        // This takes the intent that openDir only peeked at, so the next openDir in the same test
        // finds a fresh one.
        Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
        shadowOf(reader).receiveResult(started, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
    }

    @Test
    public void contentsJumpToAChapter() throws Exception {
        BookReadingActivityNew reader = open(writeBook("dir.txt")).get();
        BookDirNewActivity dir = openDir(reader, 0);
        assertEquals("dir.txt", ((TextView) dir.findViewById(R.id.act_tabhost_bar_title)).getText().toString());
        ListView chapters = list(dir, 0);
        await(() -> items(chapters).getCount() == 3);

        click(chapters, 2);
        // The result intent carries the chosen chapter under "index"; the -1 default would reveal
        // a missing extra.
        assertEquals(2, shadowOf(dir).getResultIntent().getIntExtra("index", -1));
        answer(reader, dir);
        await(() -> chapter(reader) == 2);
        // Chapter titles count from 1, so index 2 is shown as the third chapter.
        assertEquals("章节-3", ((TextView) reader.findViewById(R.id.layout_reader_progress_chapter_title)).getText().toString());
    }

    @Test
    public void bookmarkIsAddedListedOpenedAndDeleted() throws Exception {
        Book book = writeBook("mark.txt");
        BookReadingActivityNew reader = open(book).get();
        tap(reader.readerView, SupperApplication.getScreenWidth() - 10);
        String first = page(reader);
        // A start index above 0 shows that the forward turn has finished and the page no longer
        // starts at the chapter's beginning.
        await(() -> reader.readerView.getCurrentReaderRecord().getStartShowableIndex() > 0);
        String marked = page(reader);
        reader.findViewById(R.id.layout_reader_bottom_menu_book_mark_iv).performClick();
        await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        tap(reader.readerView, 10);
        await(() -> !page(reader).equals(marked));

        BookDirNewActivity dir = openDir(reader, 1);
        ListView marks = list(dir, 1);
        await(() -> items(marks).getCount() == 1);
        // The mark lies in the first chapter, so its row's info text begins with that chapter's
        // title.
        assertTrue(((TextView) marks.getChildAt(marks.getHeaderViewsCount()).findViewById(R.id.item_chapter_info_tv))
                .getText().toString().startsWith("章节-1"));
        click(marks, 0);
        answer(reader, dir);
        await(() -> page(reader).equals(marked));

        dir = openDir(reader, 1);
        ListView again = list(dir, 1);
        await(() -> items(again).getCount() == 1);
        longClick(again, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.popup_book_mark_edit_del_tv).performClick();
        await(() -> items(again).getCount() == 0);
        // Deletion must also reach storage: the bookmark DAO from the RoboGuice injector has no
        // rows left for the book.
        assertEquals(0, RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookMarkDao.class)
                .getBookmarksByBookId(book.getBookID()).size());
    }

    @Test
    public void noteIsListedOpenedAndDeleted() throws Exception {
        Book book = writeBook("notes.txt");
        BookReadingActivityNew reader = open(book).get();
        reader.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        // openingInProgress being false means the next chapter has finished loading before a page
        // is turned in it.
        await(() -> chapter(reader) == 1 && !reader.openingInProgress);
        tap(reader.readerView, SupperApplication.getScreenWidth() - 10);
        await(() -> reader.readerView.getCurrentReaderRecord().getStartShowableIndex() > 0);
        String noted = page(reader);
        select(reader, 1, 2).getContentView().findViewById(R.id.popup_book_reading_action_notes).performClick();
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class,
                shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) note.findViewById(R.id.act_book_note_add_remarks_text)).setText("记下");
        note.onActionBarClick(note.getActionBarMenu().getChildItemView(0));
        // Going back to the first chapter means that opening the note has to cross chapters to
        // reach its page.
        reader.findViewById(R.id.layout_reader_progress_chapter_pre).performClick();
        await(() -> chapter(reader) == 0 && !reader.openingInProgress);

        BookDirNewActivity dir = openDir(reader, 2);
        ListView notes = list(dir, 2);
        await(() -> items(notes).getCount() == 1);
        assertEquals("记下", ((TextView) notes.getChildAt(notes.getHeaderViewsCount())
                .findViewById(R.id.item_note_remarks_text)).getText().toString());
        click(notes, 0);
        answer(reader, dir);
        await(() -> page(reader).equals(noted));

        dir = openDir(reader, 2);
        ListView again = list(dir, 2);
        await(() -> items(again).getCount() == 1);
        longClick(again, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_book_mark_edit_del_tv).performClick();
        await(() -> items(again).getCount() == 0);
        // Notes are stored as page position records, so no records for the book means the note is
        // gone from storage as well as from the list.
        assertEquals(0, records(book.getBookID()).size());
    }
}
