/*
 * Follows book 2001 from its details screen. A signed-in user downloads the free first chapter and
 * opens it in the reader. After being given coins, the user buys from chapter 2001-03 on through
 * BatchBuyActivity. The test checks the result handed back, the chapter file on disk and the coins
 * left on BookServer.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BatchBuyActivityTest extends StoreTestBase {

    @Test
    public void freeChapterIsReadThenChaptersAreBoughtInABatch() throws Exception {
        BookDetailsActivity details = BookDetailsActivityTest.open("2001");
        String user = login(details);
        TextView download = BookDetailsActivityTest.downloadButton(details);
        // The tag NOT_EXISTS shows that the book's download state has been worked out, so the
        // click will start a download.
        waitFor(() -> "NOT_EXISTS".equals(download.getTag()));
        download.performClick();
        waitFor(() -> "点击打开".equals(download.getText().toString()));
        assertTrue(new File(PathUtil.getOnlineFilePath("2001", "2001-01")).isFile());
        // Once the button reads 点击打开, the same click opens the reader instead of downloading.
        download.performClick();
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), reader.getComponent().getClassName());

        BookServer.giveCoins(user, 100);
        // Coins given on the server are not seen by the signed-in user until it logs in again,
        // which refreshes its balance.
        new UserLoginTask(details, user, "pw").login();
        Book book = details.book;
        BatchBuyActivity buy = Robolectric.buildActivity(BatchBuyActivity.class,
                BatchBuyActivity.createIntentForChapter(details, book, "2001-03")).setup().get();
        TextView end = buy.findViewById(R.id.act_book_buy_chapter_end);
        // The end chapter text is filled in only after the chapter list has loaded.
        waitFor(() -> end.getText().length() > 0);
        assertEquals("第三章 怀表", ((TextView) buy.findViewById(R.id.act_book_buy_chapter_start)).getText().toString());
        buy.findViewById(R.id.act_buy_book_buy_btn).performClick();
        waitFor(() -> buy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        // Index 2 is the zero-based position of 2001-03, the third chapter, where the reader
        // should resume.
        assertEquals(2, shadowOf(buy).getResultIntent().getIntExtra("start_chapter_id_index", -1));
        assertTrue(new File(PathUtil.getOnlineFilePath("2001", "2001-03")).isFile());
        // The batch price was taken from the 100 coins given.
        assertTrue(BookServer.coins(user) < 100);
    }
}
