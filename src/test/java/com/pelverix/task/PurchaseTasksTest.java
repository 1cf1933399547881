package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import stubs.server.books.BookServer;

/** The book detail screen's download and buy tasks: a free book onto the shelf, a paid one with coins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTasksTest extends TaskTestBase {

    private Book download(String bookId) throws Exception {
        Book book = new BookService().getBooksByIds(bookId).get(0);
        final Object[] a = new Object[1];
        new BookDownloadRoboTask(activity, book) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        File file = new File((String) result(a));
        assertEquals(book.getBookSize(), file.length());
        assertNotNull(Utilities.readBookKey(book.getBookURL()));
        Book onShelf = injector.getInstance(BookDao.class).getBookById(bookId);
        assertEquals(1, onShelf.getDownloadStatus());
        return onShelf;
    }

    @Test
    public void aFreeTxtBookIsDownloadedOntoTheShelf() throws Exception {
        Book book = download("1001");
        assertEquals(Book.BookType.TXT, book.getBookType());
        assertTrue(book.getBookKey2() != null && book.getBookKey2().length() > 0);
    }

    @Test
    public void aFreeEpubBookIsDownloadedAndUnpacked() throws Exception {
        Book book = download("1003");
        assertEquals(Book.BookType.EPUB, book.getBookType());
        assertTrue(new File(PathUtil.getBookDirectory(book), "OEBPS/content.opf").isFile());
    }

    private Object buy(String bookId, float price) throws Exception {
        final Object[] a = new Object[1];
        new BookBuyTask(activity, bookId, price) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        return answer(a);
    }

    @Test
    public void aPaidBookIsRefusedWithNoCoinsAndBoughtOnceCoinsAreGiven() throws Exception {
        String name = login();
        assertTrue(buy("1002", 0.5f) instanceof GoldCoinTooLittleException);
        assertEquals(0, BookServer.coins(name));

        BookServer.giveCoins(name, 80);
        new UserLoginTask(activity, name, "pw").login();
        assertEquals(true, buy("1002", 0.5f));
        assertEquals(30, BookServer.coins(name));
        assertEquals(30, (int) SupperApplication.getCurrentUser().getAndroidGoldNum());

        final Object[] a = new Object[1];
        new MyUploadBooksLoadTask(activity, 1) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        assertEquals("1002", ((List<Book>) result(a)).get(0).getBookID());
    }
}
