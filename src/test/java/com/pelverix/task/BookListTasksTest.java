/*
 * Runs each store catalogue task the way a screen does. An anonymous subclass routes onSuccess or
 * onException into a one-element array, execute() starts the task, and result() from TaskTestBase
 * runs the main looper until that slot fills, failing the test if it holds an exception. Several
 * tests start two or three tasks before reading any answer, so those tasks are in flight together
 * and are checked afterwards. Some checks look past the returned value at what the task stored:
 * the cloud info DAO, the category DAO and the static download host list.
 */
package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelverix.db.CategoryDao;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.Category;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.HomeInfos;
import com.pelverix.model.Special;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.books.BookServer;

/** The update check and the store's catalogue tasks against the replacement book server, as the store screens run them. */
@RunWith(RobolectricTestRunner.class)
public class BookListTasksTest extends TaskTestBase {

    /**
     * Keeps the server's order, so list assertions check both which books came back and their
     * sequence.
     */
    private static List<String> ids(List<Book> books) {
        List<String> ids = new ArrayList<String>();
        for (Book b : books) {
            ids.add(b.getBookID());
        }
        return ids;
    }

    @Test
    public void configAndCloudInfoAreLoadedAndKept() throws Exception {
        // A one-element array because the anonymous callbacks can only capture effectively final
        // locals; either the value or the exception lands in slot 0 while result() idles the
        // looper.
        final Object[] a = new Object[1];
        new ConfigInfoLoadTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals("bookhub.example", ((ConfigInfo) result(a)).getDomain());
        // The hosts are read statically from ConfigInfoLoadTask, so loading the config leaves them
        // in class state; the expected list repeats an entry, so both order and duplicates are
        // checked.
        assertEquals(Arrays.asList("d", "d", "d", "r81"), ConfigInfoLoadTask.getDownloadHosts());

        final Object[] b = new Object[1];
        new CloundInfoLoadTask(activity) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        assertEquals("60:3", ((CloundInfo) result(b)).getCache_Hot());
        // Read back from the DAO rather than from the returned object, which shows the task stored
        // the cloud info as well as returning it.
        assertEquals("24:10", injector.getInstance(CloundInfoDao.class).getCloundInfo().getCache_Related());
    }

    /**
     * Shared by both update checks; returns the task's map, or fails the test if the task reported
     * an exception.
     */
    private Object checkUpdate() throws Exception {
        final Object[] a = new Object[1];
        new CheckUpdateTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return result(a);
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersion() throws Exception {
        // Before any release is published the check answers with an empty map rather than an
        // exception, meaning nothing newer is offered.
        assertTrue(((Map<?, ?>) checkUpdate()).isEmpty());
        BookServer.release(2, "修正");
        // The release stays published only for this block; finally sets the server back to version
        // 0 whatever the assertions do.
        try {
            Map<?, ?> update = (Map<?, ?>) checkUpdate();
            assertEquals("2", update.get("CurrentVer"));
            assertTrue(((String) update.get("CurrentVerURL")).endsWith("/apk/reader_2.apk"));
        } finally {
            BookServer.release(0, "");
        }
    }

    @Test
    public void categoriesAreLoadedAndKept() throws Exception {
        final Object[] a = new Object[1];
        new CategoryLoadTask(activity) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        List<Category> categories = result(a);
        assertEquals(3, categories.size());
        assertEquals("散文", categories.get(1).getName());
        // The DAO's recent list has the same three entries the task returned, so loading also
        // stored them.
        assertEquals(3, injector.getInstance(CategoryDao.class).getRecentCategories().size());
    }

    @Test
    public void booksByTypeComePagedAndByCategoryFiltered() throws Exception {
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        final Object[] c = new Object[1];
        // The last argument is the page: page 1 holds all seven free books and page 2 comes back
        // empty rather than failing.
        new BookSearchTask(activity, 0, BookSearchTask.BOOK_SEARCH_TYPE._free, 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        new BookSearchTask(activity, 0, BookSearchTask.BOOK_SEARCH_TYPE._free, 2) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        // Same task with 3 in the second place and _new as the type: only 2002 and 2001 come back,
        // in that order.
        new BookSearchTask(activity, 3, BookSearchTask.BOOK_SEARCH_TYPE._new, 1) {
            protected void onSuccess(Object t) { c[0] = t; }
            protected void onException(Exception e) { c[0] = e; }
        }.execute();
        List<Book> page1 = result(a);
        List<Book> page2 = result(b);
        assertEquals(7, page1.size());
        assertTrue(page2.isEmpty());
        // Book 1002 must be left out of the free list.
        assertTrue(!ids(page1).contains("1002"));
        assertEquals(Arrays.asList("2002", "2001"), ids(result(c)));
    }

    @Test
    public void hotKeysAndAKeywordSearch() throws Exception {
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        new BookKeyWorsSearchTask(activity, "灯塔", 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // A title the server does not know gives an empty list, not an exception.
        new BookKeyWorsSearchTask(activity, "不存在的书名", 1) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        assertEquals(Arrays.asList("1002"), ids(result(a)));
        assertTrue(((List<?>) result(b)).isEmpty());
        final Object[] c = new Object[1];
        // This task's onSuccess takes an ArrayList<String>, unlike the Object callbacks of the
        // other tasks.
        new BookHotKeysLoadTask(activity) {
            protected void onSuccess(ArrayList<String> t) { c[0] = t; }
            protected void onException(Exception e) { c[0] = e; }
        }.execute();
        assertEquals(Arrays.asList("灯塔", "钟表匠", "四季", "山间"), result(c));
    }

    @Test
    public void seriesAndTheBooksOfOne() throws Exception {
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        new SpecialListLoadTask(activity, 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        List<Special> series = result(a);
        assertEquals(2, series.size());
        // The series id comes from the list just loaded, so result(a) must be read before this
        // task is started.
        new BookSpecialLoadTask(activity, series.get(1).getSeriesID(), 1) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        assertEquals(Arrays.asList("2001", "2002"), ids(result(b)));
    }

    @Test
    public void homeTagsSectionsAndTheBooksOfATag() throws Exception {
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        final Object[] c = new Object[1];
        new BookHobbyLoadTask(activity) {
            protected void onSuccess(List<BookHobby> t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        List<BookHobby> tags = result(a);
        assertEquals("温情", tags.get(1).getName());
        new LoadHomeInfos(activity, 0) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        HomeInfos home = result(b);
        assertEquals(Arrays.asList("hot", "new"), home.getOrderList());
        assertEquals(Arrays.asList("1002", "2001", "1001"), ids(home.getBookListMap().get("hot")));
        // The tag id is an int on BookHobby and goes to the task as a string.
        new BookListByHotTagIdTask(activity, String.valueOf(tags.get(1).getID()), 1) {
            protected void onSuccess(Object t) { c[0] = t; }
            protected void onException(Exception e) { c[0] = e; }
        }.execute();
        assertEquals(Arrays.asList("1002", "1003"), ids(result(c)));
    }

    @Test
    public void partnerBooksBooksByIdsAndRelatedBooks() throws Exception {
        final Object[] a = new Object[1];
        final Object[] b = new Object[1];
        final Object[] c = new Object[1];
        new BookListByPartnerIdTask(activity, "partner01", 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // Two ids joined with ":::"; the books come back in the order they were asked for.
        new BookListByIdsTask(activity, "1003:::2001") {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        new BookRelatedLoadTask(activity, "1001") {
            protected void onSuccess(Object t) { c[0] = t; }
            protected void onException(Exception e) { c[0] = e; }
        }.execute();
        assertEquals(Arrays.asList("2002"), ids(result(a)));
        assertEquals(Arrays.asList("1003", "2001"), ids(result(b)));
        // The related list for 1001 does not include 1001 itself.
        assertEquals(Arrays.asList("1002", "1004", "1005", "1006"), ids(result(c)));
    }
}
