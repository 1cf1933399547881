/*
 * Exercises the serial-book tasks against the book server: the chapter list, the free first
 * chapter, update flags, buying chapters with coins, batch options and fetching bought content.
 * Purchase tests register and log in a fresh user through login(), give coins on the server, then
 * log in again before buying. buy() uses answer() instead of result(), so a refused purchase comes
 * back as its exception object and can be asserted on.
 */
package com.pelverix.task.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.sdk.utils.IOUtil;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBookUpdateMode;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.TaskTestBase;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.books.BookServer;

/** The online (serial) book tasks of the detail, batch-buy and reading screens. */
@RunWith(RobolectricTestRunner.class)
public class OnLineBookTasksTest extends TaskTestBase {

    /** The bought chapters' ids stay in a static cache, which later tests in this JVM would read. */
    @After
    public void forgetBoughtChapters() {
        // Deleted before the reload, so loadChapterIds cannot pick up this test's purchases of
        // 2001 again.
        new File(PathUtil.getBuyedListPath("2001")).delete();
        DownloadOnLineFreeBookTask.loadChapterIds("2001");
    }

    private Book book(String id) throws Exception {
        return new BookService().getBooksByIds(id).get(0);
    }

    /**
     * The task's success value is true, and the book must then be on the shelf with download
     * status 1.
     */
    private void downloadFree(Book book) throws Exception {
        final Object[] a = new Object[1];
        new DownloadOnLineFreeBookTask(activity, book, "", "") {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals(true, result(a));
        assertEquals(1, injector.getInstance(BookDao.class).getBookById(book.getBookID()).getDownloadStatus());
    }

    @Test
    public void theChapterListTheFreeFirstChapterAndTheShelfsUpdateFlag() throws Exception {
        Book book = book("2001");
        final Object[] a = new Object[1];
        new GetChapterInfoListByUpdateTask(activity, book) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        List<OnLineChapterInfo> chapters = result(a);
        // Twelve chapters; the third, 2001-03, costs 5 coins, the price the purchase test pays.
        assertEquals(12, chapters.size());
        assertEquals(5, chapters.get(2).getCoin());
        downloadFree(book);
        assertTrue(IOUtil.getFileForText(PathUtil.getOnlineFilePath("2001", "2001-01")).startsWith("少年阿远"));
        // Downloading the free chapter also records 12, the chapter count, as the shelf book's
        // last update chapter order.
        assertEquals(12, injector.getInstance(BookDao.class).getBookById("2001").getLastUpdateChapterOrder());
        final Object[] b = new Object[1];
        new GetUpdateFlagListTask(activity) {
            protected void onSuccess(Object t) { b[0] = t; }
            protected void onException(Exception e) { b[0] = e; }
        }.execute();
        // The flags come back keyed by book id.
        assertEquals(12, ((Map<String, OnLineBookUpdateMode>) result(b)).get("2001").getLastOrderNum());
    }

    @Test
    public void aPartnerBooksFreeChapterIsReadFromThePartnerPage() throws Exception {
        downloadFree(book("2002"));
        assertTrue(IOUtil.getFileForText(PathUtil.getOnlineFilePath("2002", "2002-01")).startsWith("雨下了一整夜"));
    }

    private Object buy(Book book, String chapterId, int buyType, int coins) throws Exception {
        final Object[] a = new Object[1];
        new BuyChapterTask(activity, book, chapterId, buyType, coins) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // answer(), not result(): a GoldCoinTooLittleException is returned to the caller instead
        // of failing the test.
        return answer(a);
    }

    private List<OnLineBatchChapterConfig> batchOptions(String chapterId) throws Exception {
        final Object[] a = new Object[1];
        new GetBatchChapterConfigTask(activity, "2001", chapterId) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return result(a);
    }

    @Test
    public void chaptersAreRefusedWithNoCoinsThenBoughtOneAndInABatch() throws Exception {
        String name = login();
        Book book = book("2001");
        // A fresh user has no coins, so buying 2001-03 for 5 is refused.
        assertTrue(buy(book, "2001-03", 1, 5) instanceof GoldCoinTooLittleException);

        BookServer.giveCoins(name, 100);
        // Logged in again after the server gives 100 coins, before buying.
        new UserLoginTask(activity, name, "pw").login();
        assertEquals(5, ((OnLineBuyResult) buy(book, "2001-03", 1, 5)).getBuyCoin());
        // 100 - 5 = 95 on the server after the single chapter.
        assertEquals(95, BookServer.coins(name));
        assertTrue(IOUtil.getFileForText(PathUtil.getOnlineFilePath("2001", "2001-03")).startsWith("阿远这才发现"));

        // Two batch options; the second covers 10 chapters for 50 coins.
        List<OnLineBatchChapterConfig> options = batchOptions("2001-03");
        assertEquals(2, options.size());
        assertEquals(10, options.get(1).getID());
        assertEquals(50, options.get(1).getCoin());
        // Asking with "-1" instead of a chapter id gives the same 50-coin price.
        assertEquals(50, batchOptions("-1").get(1).getCoin());
        // ten chapters from 03, which is bought already: nine at 5 coins with the 10-chapter discount
        assertEquals(40, ((OnLineBuyResult) buy(book, "2001-03", 10, 50)).getBuyCoin());
        // 95 - 40 = 55: the server took what the buy result reported.
        assertEquals(55, BookServer.coins(name));

        final Object[] a = new Object[1];
        new GetChapterIdListForAlreadyBoughtTask(activity, "2001") {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // 2001-03 through 2001-12 are ten chapters, all now in the bought map.
        assertEquals(10, ((HashMap<?, ?>) result(a)).size());
    }

    @Test
    public void aBoughtChaptersContentIsFetched() throws Exception {
        String name = login();
        BookServer.giveCoins(name, 5);
        new UserLoginTask(activity, name, "pw").login();
        // The purchase result is not checked here; fetching the content afterwards shows the
        // chapter was bought.
        buy(book("2001"), "2001-12", 1, 5);
        final Object[] a = new Object[1];
        new GetChapterContentByChapterIdTask(activity, "2001-12") {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertTrue(((OnLineChapterContent) result(a)).getContent().startsWith("春天到了"));
    }
}
