/*
 * Reads an online book, id 2001, served by the BookServer stub started in setUp. The book's
 * chapter list must have 12 entries. Opening with a read record at index 1 must show that
 * chapter's text. A SimpleReaderView is then wired to the same helper with a
 * NotDownloadExceptionHandler. Asking the view for the next chapter must hand that handler a
 * NotCanAutoDownloadException naming chapter "2001-03".
 */
package com.pelverix.core.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ChapterInfoLoadTask;
import com.pelverix.task.FontThemeLoadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubs.server.books.BookServer;

/**
 * An online book read from the replacement book server: free chapters open, a paid chapter not
 * bought goes to the view's NotDownloadExceptionHandler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupperApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnLineReaderJobsTest {

    private Context context;
    /**
     * Set only by the handler's callback, so it stays null unless the view reports an exception.
     */
    private Throwable handled;

    @Before
    public void setUp() throws Exception {
        // The chapter list and chapter text come over HTTP from the stub, so it must be running
        // before any task runs.
        BookServer.start();
        context = RuntimeEnvironment.getApplication();
        FontThemeLoadTask.initThemes();
    }

    private static Book onlineBook() {
        Book book = new Book();
        book.setBookID("2001");
        book.setBookURL("2001");
        book.setBookTitle("钟表匠");
        book.setWritestatus(101);
        return book;
    }

    @Test
    public void freeChapterOpensAndPaidChapterReachesTheHandler() throws Exception {
        Book book = onlineBook();
        List<ChapterInfo> toc = new ChapterInfoLoadTask(context, book).loadChapters();
        assertEquals(12, toc.size());
        assertEquals("第一章 出发", toc.get(0).getTitle());

        ReadRecord record = ReadRecord.newInstance("2001");
        // Chapter indexes are zero-based; from index 1, the next chapter is index 2, whose id the
        // test expects to be "2001-03".
        record.setChapterIndex(1);
        BaseReaderHelper helper = new BookOpenInitTask(context, book, ReaderStyle.createDefault(), record, false)
                .openBook();
        assertTrue(helper.getCurrentPage().getText().contains("走了三天，阿远来到一条大河边。"));

        SimpleReaderView view = new SimpleReaderView(context);
        view.setUserActionListener(null, new NotDownloadExceptionHandler() {
            public boolean handleException(Throwable e) {
                handled = e;
                return true;
            }
        });
        view.setHelper(helper);
        // The request for the chapter after the current one goes through the handler set above
        // instead of loading a page.
        view.loadNextChapterInfo();
        assertTrue(handled instanceof NotCanAutoDownloadException);
        assertEquals("2001-03", ((NotCanAutoDownloadException) handled).getChapterInfo().getId());
    }
}
