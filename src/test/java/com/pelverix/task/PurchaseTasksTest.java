/*
 * Downloads a free book through BookDownloadRoboTask and checks what it leaves behind: a file
 * whose length equals the book's reported size, a key readable for its URL, and a shelf entry with
 * download status 1. Each test then checks what its book type adds.
 */
package com.pelverix.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelverix.db.BookDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The book detail screen's download task: a free book onto the shelf. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTasksTest extends TaskTestBase {

    private Book download(String bookId) throws Exception {
        // The book is fetched from BookService first, so the task gets the server's full record,
        // size and URL included.
        Book book = new BookService().getBooksByIds(bookId).get(0);
        final Object[] a = new Object[1];
        new BookDownloadRoboTask(activity, book) {
            protected void onSuccess(Object t) { a[0] = t; }
            protected void onException(Exception e) { a[0] = e; }
        }.execute();
        // The task's success value is the path of the downloaded file.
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
        // An EPUB must also be unpacked, so its OEBPS/content.opf sits under the book's directory.
        assertTrue(new File(PathUtil.getBookDirectory(book), "OEBPS/content.opf").isFile());
    }
}
