/*
 * Exercises BookReadingActivityNew on a generated TXT book and provides the static helpers that
 * the other reader tests import: writeBook, open, await, page, chapter, tap, select, records and
 * bitmap. open builds the reader from createIntent and waits until a first page exists and
 * openingInProgress is false. await polls a condition while moving the main looper's clock in 20
 * ms steps, so delayed work such as page animations and long-press detection gets to run. Pages
 * are told apart by their text and chapters by the index in the current reader record. Touches are
 * built as MotionEvents at points that at computes from the paint and the page geometry.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.core.sdk.ui.listview.HorizontalListView;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.PageInfo;
import com.pelverix.core.old.YLShowable;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.util.PathUtil;
import com.pelverix.util.TTSHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

/**
 * The reader screen with a TXT book: turning pages, the progress bar and chapter jumps, the kept position,
 * the style panel, selected text, full-text search, reading aloud and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class BookReadingActivityTest extends StoreTestBase {

    /**
     * KEY appears once in the book, so full-text search has exactly one hit to find.
     */
    static final String KEY = "青铜钥匙";

    /** The reader's style is shared by all reader screens; each test starts from the default one. */
    @Before
    public void defaultStyle() {
        BookReadingActivityNew.readerStyle = null;
    }

    /** About 50 KB of paragraphs (3 chapters of 20480 bytes), with KEY once in paragraph 900. */
    static Book writeBook(String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        // Each paragraph is 第, the number, 段, a fixed 13-character text and a newline. Each
        // Chinese character takes 3 bytes in UTF-8, so paragraph 1 is 47 bytes and paragraph 100
        // is 49 bytes.
        for (int i = 1; i <= 1000; i++) {
            // Paragraphs 1 to 899 take 423 + 4320 + 39200 = 43943 bytes, which is past 40960, so
            // with chapters of 20480 bytes KEY lies in chapter index 2, as the search test
            // expects.
            sb.append("第").append(i).append("段，春眠不觉晓，处处闻啼鸟。").append(i == 900 ? KEY : "").append("\n");
        }
        File file = new File(PathUtil.getDefaultDir() + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        Book book = new Book();
        // The file name serves as both book id and title; records and the contents screen's title
        // rely on that.
        book.setBookID(name);
        book.setBookTitle(name);
        book.setBookURL("http://bookhub.example/books/" + name);
        book.setBookFormat("txt");
        return book;
    }

    static ActivityController<BookReadingActivityNew> open(Book book) throws Exception {
        ActivityController<BookReadingActivityNew> c = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(RuntimeEnvironment.getApplication(), book)).setup();
        // The reader lays out its first page asynchronously, so tests act only once a page exists
        // and no opening is in progress.
        await(() -> c.get().readerView.getCurPageInfo() != null && !c.get().openingInProgress);
        return c;
    }

    /** Like waitFor, but the main looper's clock moves on too, so the page animation's delayed steps run. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The limit is 5 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor runs the main-looper tasks that fall due in the next 20 ms of looper time,
            // and the sleep gives background threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static String page(BookReadingActivityNew a) {
        return a.readerView.getCurPageInfo().getText();
    }

    /** The text of the chapter the helper holds. */
    static String chapterText(BookReadingActivityNew a) {
        StringBuilder chapter = new StringBuilder();
        // The helper's showables are the lines of the loaded chapter, so their joined text is the
        // chapter, against which pages are located.
        for (YLShowable s : a.readerView.getHelper().getCurrentShowables()) {
            chapter.append(s.getText());
        }
        return chapter.toString();
    }

    static int chapter(BookReadingActivityNew a) {
        return a.readerView.getCurrentReaderRecord().getChapterIndex();
    }

    /** A tap at x on the reader view, as a finger gives it. */
    static void tap(SimpleReaderView view, int x) {
        long now = SystemClock.uptimeMillis();
        // Only x varies between taps: near the right edge a tap turns forward, and near the left
        // edge it turns back, as the tests use it.
        int y = SupperApplication.getScreenHeight() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, short enough to count as a tap rather than a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapsAndVolumeKeysTurnThePages() throws Exception {
        BookReadingActivityNew a = open(writeBook("turn.txt")).get();
        String first = page(a);
        // The first page begins with the two full-width spaces of the paragraph indent, followed
        // by paragraph 1.
        assertTrue(first.startsWith("　　第1段"));

        tap(a.readerView, SupperApplication.getScreenWidth() - 10);
        await(() -> !page(a).equals(first));
        String second = page(a);

        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        await(() -> !page(a).equals(second));
        // Three consecutive pages must join into the start of the chapter text, so no text is
        // dropped or repeated between pages.
        assertTrue(chapterText(a).startsWith(first + second + page(a)));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        await(() -> page(a).equals(second));

        tap(a.readerView, 10);
        await(() -> page(a).equals(first));
    }

    @Test
    public void progressBarAndChapterButtonsJump() throws Exception {
        BookReadingActivityNew a = open(writeBook("jump.txt")).get();
        SeekBar seekBar = a.findViewById(R.id.layout_reader_progress_seekbar);
        seekBar.setProgress(50);
        // onProgressChanged is called directly with fromUser true, as a drag reports it, and the
        // stop call then performs the jump.
        a.onProgressChanged(seekBar, 50, true);
        a.onStopTrackingTouch(seekBar);
        String chapter = chapterText(a);
        int at = chapter.indexOf(page(a));
        // The page's offset in the chapter, as a percentage, must be within 1 of 50: in a
        // 7000-character chapter an offset of 3480 gives 3480 * 100 / 7000 = 49, which passes.
        assertTrue(at + " of " + chapter.length(), Math.abs(at * 100 / chapter.length() - 50) <= 1);

        a.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        await(() -> chapter(a) == 1 && !a.openingInProgress);
        assertEquals("章节-2", ((TextView) a.findViewById(R.id.layout_reader_progress_chapter_title)).getText().toString());
        assertTrue(seekBar.getProgress() < 10);

        // the chapter buttons judge by the page shown, not by the page loaded ahead of it
        String firstPage = page(a);
        // Turning forward and then back returns to the first page while the page after it stays
        // loaded ahead, and the chapter buttons must not be misled by that page.
        tap(a.readerView, SupperApplication.getScreenWidth() - 10);
        await(() -> !page(a).equals(firstPage));
        tap(a.readerView, 10);
        await(() -> page(a).equals(firstPage));
        a.findViewById(R.id.layout_reader_progress_chapter_pre).performClick();
        await(() -> chapter(a) == 0 && !a.openingInProgress);
        a.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        await(() -> chapter(a) == 1 && !a.openingInProgress);
        seekBar.setProgress(100);
        a.onProgressChanged(seekBar, 100, true);
        a.onStopTrackingTouch(seekBar);
        // Progress 100 lands on the last page of the same chapter, so the next button below must
        // cross into chapter index 2.
        assertTrue(chapter(a) == 1 && a.readerView.getCurPageInfo().isLastPageOfChapter());
        a.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        await(() -> chapter(a) == 2 && !a.openingInProgress);
    }

    @Test
    public void positionIsKeptOnLeavingAndReopening() throws Exception {
        Book book = writeBook("kept.txt");
        ActivityController<BookReadingActivityNew> c = open(book);
        BookReadingActivityNew a = c.get();
        a.findViewById(R.id.layout_reader_progress_chapter_next).performClick();
        await(() -> chapter(a) == 1 && !a.openingInProgress);
        // One page is turned so that the kept position is not the start of the chapter.
        tap(a.readerView, SupperApplication.getScreenWidth() - 10);
        String shown = page(a);
        await(() -> !page(a).equals(shown));
        String left = page(a);
        // The position is kept through the lifecycle alone, with no explicit save, when the reader
        // is paused, stopped and destroyed.
        c.pause().stop().destroy();

        BookReadingActivityNew again = open(book).get();
        assertEquals(1, chapter(again));
        assertEquals(left, page(again));
    }

    static Bitmap bitmap(BookReadingActivityNew a) {
        return a.readerView.getCurPageInfo().getBitmap();
    }

    @Test
    public void stylePanelChangesReachTheOpenPage() throws Exception {
        BookReadingActivityNew a = open(writeBook("style.txt")).get();
        a.findViewById(R.id.layout_reader_bottom_menu_options).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_style_root).getVisibility());

        String before = page(a);
        a.findViewById(R.id.layout_reader_style_font_size_plus).performClick();
        // One press of plus gives size 22, shown both in the label and in the style.
        assertEquals("当前字体大小：22", ((TextView) a.findViewById(R.id.layout_reader_style_current_font_size_tv)).getText().toString());
        assertEquals(22, a.readerView.getHelper().getReaderStyle().getFontSize());
        // A bigger font fits less text, so the new page is a shorter prefix of the old one.
        assertTrue(before.startsWith(page(a)) && page(a).length() < before.length());

        a.findViewById(R.id.layout_reader_style_line_space_big).performClick();
        int lines = a.readerView.getCurPageInfo().getShowables().size();
        a.findViewById(R.id.layout_reader_style_line_space_small).performClick();
        assertEquals(1.4f, a.readerView.getHelper().getReaderStyle().getLineSpace(), 0.001f);
        // After the small button the line space is 1.4, and more lines fit on the page than with
        // the big spacing.
        assertTrue(a.readerView.getCurPageInfo().getShowables().size() > lines);

        a.findViewById(R.id.layout_reader_style_font_bold).performClick();
        assertTrue(a.readerView.getHelper().getPaint().isFakeBoldText());

        // A copy keeps the pixels from before the switch, even if the page bitmap object is reused
        // for the redraw.
        Bitmap simplified = bitmap(a).copy(Bitmap.Config.ARGB_8888, false);
        a.findViewById(R.id.layout_reader_style_font_simplified_traditional).performClick();
        assertFalse(a.readerView.getHelper().getReaderStyle().isSimplified());
        // Switching from simplified to traditional script changes the glyphs that are drawn, so
        // the bitmaps differ.
        assertFalse(simplified.sameAs(bitmap(a).copy(Bitmap.Config.ARGB_8888, false)));

        // Pixel (2, 2) lies near the page corner, so it shows the theme's background.
        int white = bitmap(a).getPixel(2, 2);
        HorizontalListView themes = a.findViewById(R.id.layout_reader_style_font_theme_lv);
        // The theme item at position 3 has id "51" and a different background at that pixel.
        themes.performItemClick(null, 3, 3);
        assertEquals("51", a.readerView.getHelper().getReaderStyle().getFontThemeId());
        assertNotEquals(white, bitmap(a).getPixel(2, 2));

        SeekBar brightness = a.findViewById(R.id.layout_reader_style_seekbar);
        brightness.setProgress(102);
        a.onProgressChanged(brightness, 102, true);
        assertEquals(102, Settings.System.getInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Brightness 102 is written to the system setting unchanged, and the window gets 102 / 255
        // = 0.4.
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.01f);

        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        a.findViewById(R.id.layout_reader_bottom_menu_night).performClick();
        int night = bitmap(a).getPixel(2, 2);
        // Night mode makes the corner dark: the three channels sum below 384, which is an average
        // below 128.
        assertTrue(Color.red(night) + Color.green(night) + Color.blue(night) < 3 * 128);
    }

    /** The point in the middle of character ch of line on the open page. */
    static float[] at(BookReadingActivityNew a, int line, int ch) {
        PageInfo page = a.readerView.getCurPageInfo();
        YLShowable s = page.getShowables().get(line);
        Paint p = a.readerView.getHelper().getPaint();
        // x is the text's left edge plus the width of the characters before ch plus half the width
        // of ch; ch must be less than the line's length.
        float x = page.getTextLeft() + p.measureText(s.getText().substring(0, ch)) + p.measureText(s.getText().substring(ch, ch + 1)) / 2;
        // y is the line's spacing value plus half a line height.
        return new float[]{x, s.getLineSpacing() + page.getLineHeight() / 2};
    }

    /** Presses long on character ch of line and returns the selection menu that opens. */
    static PopupWindow select(BookReadingActivityNew a, int line, int ch) throws Exception {
        float[] xy = at(a, line, ch);
        long now = SystemClock.uptimeMillis();
        // The popup shown before the press is kept so that the wait can tell when the long press
        // has opened a new one.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        a.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // The finger stays down while await moves the looper clock, which lets the long press
        // register.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        a.readerView.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps character ch of line (on a highlight this opens its menu). */
    static void tapAt(BookReadingActivityNew a, int line, int ch) {
        float[] xy = at(a, line, ch);
        long now = SystemClock.uptimeMillis();
        a.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        a.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
    }

    static List<PageInfoPositionRecord> records(String bookId) throws Exception {
        // Highlights and notes are both page position records; the tests below find action type 2
        // for a highlight and 1 for a note.
        return RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(PageInfoPositionRecordDao.class).findByBookId(bookId);
    }

    @Test
    public void selectedTextIsCopiedHighlightedAndUnhighlighted() throws Exception {
        BookReadingActivityNew a = open(writeBook("select.txt")).get();
        String line = a.readerView.getCurPageInfo().getShowables().get(1).getText();
        select(a, 1, 3).getContentView().findViewById(R.id.popup_book_reading_action_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press on one character selects just that character, so the clipboard holds
        // line.substring(3, 4).
        assertEquals(line.substring(3, 4), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("文本复制成功", ShadowToast.getTextOfLatestToast());

        // The point is taken before highlighting so that the same spot can be checked after the
        // highlight and after its removal.
        float[] xy = at(a, 1, 3);
        select(a, 1, 3).getContentView().findViewById(R.id.popup_book_reading_action_high).performClick();
        assertEquals(1, records("select.txt").size());
        assertEquals(2, records("select.txt").get(0).getActionType());
        assertNotNull(a.readerView.getCurPageInfo().getHighXYPosition(xy[0], xy[1]));

        // A tap on a highlighted character opens its own menu, in which delete is visible.
        tapAt(a, 1, 3);
        View delete = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_book_reading_action_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(0, records("select.txt").size());
        assertNull(a.readerView.getCurPageInfo().getHighXYPosition(xy[0], xy[1]));
    }

    @Test
    public void selectedTextGetsANote() throws Exception {
        BookReadingActivityNew a = open(writeBook("note.txt")).get();
        String line = a.readerView.getCurPageInfo().getShowables().get(2).getText();
        select(a, 2, 5).getContentView().findViewById(R.id.popup_book_reading_action_notes).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        BookNoteAddActivity note = Robolectric.buildActivity(BookNoteAddActivity.class, started).setup().get();
        // The note screen shows the selected character as the original text.
        assertEquals(line.substring(5, 6), ((TextView) note.findViewById(R.id.act_book_note_add_original_text)).getText().toString());
        ((EditText) note.findViewById(R.id.act_book_note_add_remarks_text)).setText("  ");
        note.onActionBarClick(note.getActionBarMenu().getChildItemView(0));
        // Two spaces count as no remark: the save is refused with a toast and nothing is stored.
        assertEquals("请输入备注!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, records("note.txt").size());
        ((EditText) note.findViewById(R.id.act_book_note_add_remarks_text)).setText("好一个春天");
        note.onActionBarClick(note.getActionBarMenu().getChildItemView(0));
        assertTrue(note.isFinishing());
        PageInfoPositionRecord saved = records("note.txt").get(0);
        assertEquals("好一个春天", saved.getRemarksText());
        assertEquals(1, saved.getActionType());

        // The page shows the note's highlight only after the note screen's result reaches the
        // reader.
        shadowOf(a).receiveResult(started, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        float[] xy = at(a, 2, 5);
        assertNotNull(a.readerView.getCurPageInfo().getHighXYPosition(xy[0], xy[1]));
    }

    @Test
    public void fullTextSearchFindsAndOpensTheHit() throws Exception {
        BookReadingActivityNew a = open(writeBook("search.txt")).get();
        a.findViewById(R.id.layout_reader_bottom_menu_search_global_iv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_search_menu_root).getVisibility());
        EditText keyword = a.findViewById(R.id.layout_actionbar_search_edittext);
        a.findViewById(R.id.layout_actionbar_search_iv).performClick();
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        keyword.requestFocus();
        shadowOf(a).setCurrentFocus(keyword);
        keyword.setText(KEY);
        a.findViewById(R.id.layout_actionbar_search_iv).performClick();
        ListView results = a.findViewById(R.id.layout_reader_search_lv);
        // The search finishes asynchronously and signals its end with a toast.
        await(() -> "搜索完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount() - results.getFooterViewsCount());

        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        // Opening the hit shows a page that starts at the keyword, in chapter index 2, and closes
        // the search menu.
        await(() -> page(a).startsWith(KEY));
        assertEquals(2, chapter(a));
        assertEquals(View.GONE, a.findViewById(R.id.layout_reader_search_menu_root).getVisibility());
    }

    @Test
    public void readAloudPlaysPausesStopsAndTurnsThePage() throws Exception {
        BookReadingActivityNew a = open(writeBook("aloud.txt")).get();
        String first = page(a);
        a.findViewById(R.id.layout_reader_bottom_menu_yunyin).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reader_yuyin_menu_root).getVisibility());
        // The helper is made when reading aloud starts, and it reads the page that is shown.
        await(() -> a.ttsHelper != null && a.ttsHelper.isPlaying());
        assertEquals(first, a.ttsHelper.getText());

        a.findViewById(R.id.layout_reader_yuyin_pause).performClick();
        assertFalse(a.ttsHelper.isPlaying());
        // Ten minutes of looper time pass with no page turn while playback is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(first, page(a));

        a.findViewById(R.id.layout_reader_yuyin_play).performClick();
        assertTrue(a.ttsHelper.isPlaying());
        // a second at a time, so that stop comes while the next page is read, not in a page turn
        for (long end = System.currentTimeMillis() + 8000; page(a).equals(first); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Once the page turns, the helper reads the new page's text.
        assertEquals(page(a), a.ttsHelper.getText());

        a.findViewById(R.id.layout_reader_yuyin_stop).performClick();
        assertFalse(a.ttsHelper.isPlaying());
        String second = page(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(second, page(a));
    }

    @Test
    public void readAloudEndsWhenTheReaderIsClosed() throws Exception {
        ActivityController<BookReadingActivityNew> c = open(writeBook("aloud-close.txt"));
        BookReadingActivityNew a = c.get();
        a.findViewById(R.id.layout_reader_bottom_menu_yunyin).performClick();
        await(() -> a.ttsHelper != null && a.ttsHelper.isPlaying());
        // The helper is kept in a local variable because destroying the reader clears the field.
        TTSHelper tts = a.ttsHelper;
        c.pause().stop().destroy(); // Back, not the menu's exit
        assertNull(a.ttsHelper);
        // Destroying the reader also stops playback on the helper it had.
        assertFalse(tts.isPlaying());
    }

    @Test
    public void bookAndNoteAreSharedThroughThePanel() throws Exception {
        BookReadingActivityNew a = open(writeBook("share.txt")).get();
        a.findViewById(R.id.layout_reader_bottom_menu_share).performClick();
        AlertDialog panel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        GridView platforms = panel.findViewById(R.id.layout_share_grid_view);
        assertEquals(5, platforms.getAdapter().getCount());
        // Picking the first platform closes the panel and shows the failure toast in this
        // environment.
        platforms.performItemClick(null, 0, 0);
        assertFalse(panel.isShowing());
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        select(a, 1, 1).getContentView().findViewById(R.id.popup_book_reading_action_share).performClick();
        AlertDialog notePanel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Sharing from the selection menu opens a new dialog rather than the book's panel again.
        assertTrue(notePanel != panel && notePanel.isShowing());
    }

    @Test
    public void aBookWhoseFileIsGoneShowsTheErrorAndCloses() throws Exception {
        Book book = writeBook("gone.txt");
        // The file is deleted after writing, which leaves a Book whose file is missing.
        new File(PathUtil.getDefaultDir() + "gone.txt").delete();
        BookReadingActivityNew a = Robolectric.buildActivity(BookReadingActivityNew.class,
                BookReadingActivityNew.createIntent(RuntimeEnvironment.getApplication(), book)).setup().get();
        // String.valueOf turns a null message into "null", so the condition keeps polling instead
        // of throwing until the message names FileNotFoundException.
        await(() -> ShadowAlertDialog.getLatestDialog() instanceof AlertDialog && String.valueOf(
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()).contains("FileNotFoundException"));
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(a.isFinishing());
    }
}
