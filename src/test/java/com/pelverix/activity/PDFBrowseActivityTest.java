package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A PDF book opened from the shelf's open path. Android's PdfRenderer needs the platform's native
 * PDF library, which Robolectric lacks (its constructor fails there), so rendering pages is not
 * tested here: the screen is opened on a book whose file is gone, the path it must survive.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFBrowseActivityTest {

    @Test
    public void pdfScreenOpensAndReportsAMissingFile() throws Exception {
        Book book = new Book();
        book.setBookID("gone.pdf");
        book.setBookTitle("两页");
        book.setBookURL("http://bookhub.example/books/gone.pdf");
        book.setBookFormat("pdf");
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        BookDetailsActivity.openBook(book, shelf);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        PDFBrowseActivity pdf = Robolectric.buildActivity(PDFBrowseActivity.class, intent).setup().get();
        assertEquals("两页", ((TextView) pdf.findViewById(R.id.act_pdf_viewer_title)).getText().toString());
        assertEquals("无法打开此PDF文件", ShadowToast.getTextOfLatestToast());

        View page = ((ViewGroup) pdf.findViewById(R.id.pdfScrollLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, page.getWidth() / 2f, 5, 0));
        assertEquals(View.GONE, pdf.findViewById(R.id.topshow).getVisibility());
        pdf.findViewById(R.id.act_pdf_viewer_layout_back).performClick();
        assertTrue(pdf.isFinishing());
    }
}
