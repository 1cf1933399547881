package com.pelverix.core.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Paint;

import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ChapterInfoLoadTask;
import com.pelverix.task.FontThemeLoadTask;
import com.pelverix.task.GlobalSearchTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The TXT jobs of the reader, run the way BookReadingActivityNew and SimpleReaderView run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupperApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TxtReaderJobsTest {

    /**
     * Occurs exactly once in bookText, so a search for it has a single hit.
     */
    private static final String KEY = "青铜钥匙";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FontThemeLoadTask.initThemes();
    }

    /** About 70 KB of paragraphs (4 chapters of 20480 bytes in UTF-8), with KEY once in paragraph 900. */
    private static String bookText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 1000; i++) {
            sb.append("第").append(i).append("段，春眠不觉晓，处处闻啼鸟。").append(i == 900 ? KEY : "").append("\n");
        }
        return sb.toString();
    }

    private Book writeBook(String name, String charset) throws Exception {
        return writeBook(name, bookText(), charset);
    }

    private Book writeBook(String name, String text, String charset) throws Exception {
        File file = new File(PathUtil.getDefaultDir() + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes(charset));
        out.close();
        Book book = new Book();
        book.setBookID(name);
        book.setBookTitle(name);
        book.setBookURL("http://bookhub.example/books/" + name);
        book.setBookFormat("txt");
        return book;
    }

    /**
     * A null record with restore=false opens the first page of the first chapter.
     */
    private BaseReaderHelper open(Book book, ReadRecord record, boolean restore) throws Exception {
        return new BookOpenInitTask(context, book, ReaderStyle.createDefault(), record, restore).openBook();
    }

    @Test
    public void gbkAndUtf8BooksOpenOnTheirFirstParagraph() throws Exception {
        // Only the bytes differ between the two files; the Book does not name an encoding, so the
        // reader must work out the charset itself.
        for (String charset : new String[]{"GBK", "UTF-8"}) {
            Book book = writeBook("book-" + charset + ".txt", charset);
            PageInfo page = open(book, null, false).getCurrentPage();
            // The reader indents each paragraph with two full-width spaces, which the expected
            // start of page one includes.
            assertTrue(charset, page.getText().startsWith("　　第1段，春眠不觉晓，处处闻啼鸟。"));
            assertTrue(page.isFirstPage());
        }
    }

    @Test
    public void chaptersTogetherHoldTheWholeFileOnce() throws Exception {
        BaseReaderHelper helper = open(writeBook("whole.txt", "UTF-8"), null, false);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < helper.getChapters().size(); i++) {
            all.append(helper.getChapterContent(i));
        }
        // The chunks joined in order must equal the source text exactly, so a character split
        // across a 20480-byte boundary must be neither dropped nor repeated.
        assertEquals(bookText(), all.toString());
    }

    @Test
    public void pagesFitTheScreenAndFollowTheFontSize() throws Exception {
        Book book = writeBook("layout.txt", "UTF-8");
        PageInfo page = open(book, null, false).getCurrentPage();
        assertEquals(SupperApplication.getScreenWidth(), page.getBitmap().getWidth());
        assertEquals(SupperApplication.getScreenHeight(), page.getBitmap().getHeight());
        assertTrue(page.isFull());

        BaseReaderHelper helper = open(book, null, false);
        Paint paint = helper.getPaint();
        // Every laid-out line, measured with the helper's own Paint, must fit within the page's
        // drawing width.
        for (YLShowable line : page.getShowables()) {
            assertTrue(paint.measureText(line.getText()) <= page.getDrawWidth());
        }

        ReaderStyle big = ReaderStyle.createDefault();
        // At the largest font size fewer characters fit. Both layouts start at the same place, so
        // the big page's text must be a prefix of the default page's text.
        big.setFontSize(ReaderStyle.MAX_FONT_SIZE);
        PageInfo bigPage = new BookOpenInitTask(context, book, big, null, false).openBook().getCurrentPage();
        assertTrue(bigPage.getText().length() < page.getText().length());
        assertTrue(page.getText().startsWith(bigPage.getText()));
    }

    @Test
    public void pagesCrossIntoTheNextChapterAndBack() throws Exception {
        BaseReaderHelper helper = open(writeBook("turn.txt", "UTF-8"), null, false);
        PageInfo page = helper.getCurrentPage();
        assertNull(helper.getPrevPage());
        PageInfo lastOfFirst = null;
        // Pages are stepped one by one until the returned page belongs to chapter 1; lastOfFirst
        // holds the final page of chapter 0.
        while (page.getReadRecord().getChapterIndex() == 0) {
            lastOfFirst = page;
            helper.applyPositionRecord(page.getPositionRecord());
            page = helper.getNextPage();
        }
        assertEquals(1, page.getReadRecord().getChapterIndex());
        // The first page of chapter 1 must be the start of that chapter's laid-out lines.
        assertTrue(join(helper.getCurrentShowables()).startsWith(page.getText()));

        helper.applyPositionRecord(page.getPositionRecord());
        PageInfo back = helper.getPrevPage();
        assertEquals(0, back.getReadRecord().getChapterIndex());
        // Stepping back from chapter 1's first page lands on chapter 0's last page.
        assertTrue(back.getText().endsWith(lastOfFirst.getText()));

        PageInfo chapterTwo = helper.gotoNextChapter(true);
        assertEquals(1, chapterTwo.getReadRecord().getChapterIndex());
        assertTrue(join(helper.getCurrentShowables()).startsWith(chapterTwo.getText()));
    }

    @Test
    public void lastPageOfTheBookHasNoNextPage() throws Exception {
        BaseReaderHelper helper = open(writeBook("end.txt", "UTF-8"), null, false);
        // Pointing the record at the last chapter without a position starts the walk at that
        // chapter's first page.
        int last = helper.getChapters().size() - 1;
        ReadRecord record = ReadRecord.newInstance("end.txt");
        record.setChapterIndex(last);
        helper.setReadRecord(record);
        PageInfo page = helper.getCurrentPage();
        while (!page.isLastPage()) {
            helper.applyPositionRecord(page.getPositionRecord());
            page = helper.getNextPage();
        }
        assertTrue(page.getText().endsWith("第1000段，春眠不觉晓，处处闻啼鸟。"));
        // At the end of the book the helper reports isLoading() true and returns null for the next
        // page.
        assertTrue(helper.isLoading());
        assertNull(helper.getNextPage());
    }

    @Test
    public void tableOfContentsHasOneEntryPerChunk() throws Exception {
        Book book = writeBook("toc.txt", "UTF-8");
        List<ChapterInfo> chapters = new ChapterInfoLoadTask(context, book).loadChapters();
        long length = new File(PathUtil.getBookFilePath(book)).length();
        // Ceiling division by the chunk size; for example, a 70000-byte file gives (70000 + 20479)
        // / 20480 = 4 chapters.
        assertEquals((length + 20479) / 20480, chapters.size());
        // Chunk titles count from 1, so index 1 is "章节-2".
        assertEquals("章节-2", chapters.get(1).getTitle());
    }

    @Test
    public void searchFindsChapterAndPositionThatOpenOnTheHit() throws Exception {
        // GBK, so the search must run over the decoded text rather than the raw UTF-8 bytes of
        // KEY.
        Book book = writeBook("search.txt", "GBK");
        List<ChapterInfo> chapters = new ChapterInfoLoadTask(context, book).loadChapters();
        List<ReglexUtil.SearchResult> results =
                new GlobalSearchTask(context, null, KEY, book, chapters).searchChapters();
        assertEquals(1, results.size());
        ReglexUtil.SearchResult hit = results.get(0);
        assertTrue(hit.getText().contains(KEY));

        // This overload opens at a chapter index and a position within it instead of a read
        // record.
        BaseReaderHelper helper = new BookOpenInitTask(context, book, ReaderStyle.createDefault(),
                hit.getChapterIndex(), hit.getPosition()).openBook();
        PageInfo page = helper.getCurrentPage();
        assertEquals(hit.getChapterIndex(), page.getReadRecord().getChapterIndex());
        // The hit's position points at KEY itself, not at the start of its line, so the opened
        // page begins with KEY.
        assertTrue(page.getText().startsWith(KEY));
    }

    @Test
    public void lineStartingOnAChunkBoundaryIsKept() throws Exception {
        // 10-byte lines, so every 20480-byte chunk ends exactly after a '\n'.
        StringBuilder sb = new StringBuilder();
        // "line%05d\n" is 10 bytes, so 2048 lines fill a chunk exactly and 4096 lines make 40960
        // bytes, two full chunks.
        for (int i = 0; i < 4096; i++) {
            sb.append(String.format("line%05d\n", i));
        }
        BaseReaderHelper helper = open(writeBook("boundary.txt", sb.toString(), "UTF-8"), null, false);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < helper.getChapters().size(); i++) {
            all.append(helper.getChapterContent(i));
        }
        assertEquals(sb.toString(), all.toString());
    }

    @Test
    public void lastCharacterOfEveryParagraphIsLaidOut() throws Exception {
        // Paragraph lengths run through every remainder of the line width, so in some of them
        // the closing 尾 is alone on the last line.
        StringBuilder sb = new StringBuilder();
        // n runs from 1 to 60, so each paragraph ends with 尾 after one more 字 than the last, and
        // every line-break position is tried.
        for (int n = 1; n <= 60; n++) {
            sb.append("　　");
            for (int i = 0; i < n; i++) {
                sb.append('字');
            }
            sb.append("尾\n");
        }
        BaseReaderHelper helper = open(writeBook("tails.txt", sb.toString(), "UTF-8"), null, false);
        PageInfo page = helper.getCurrentPage();
        StringBuilder shown = new StringBuilder(page.getText());
        while (!page.isLastPage()) {
            helper.applyPositionRecord(page.getPositionRecord());
            page = helper.getNextPage();
            shown.append(page.getText());
        }
        // With limit -1, split keeps trailing empty pieces, so pieces minus one equals the count
        // of 尾; for example "a尾b尾" gives 3 pieces, that is 2. All 60 must appear.
        assertEquals(60, shown.toString().split("尾", -1).length - 1);
    }

    private static String join(List<YLShowable> showables) {
        StringBuilder sb = new StringBuilder();
        for (YLShowable s : showables) {
            sb.append(s.getText());
        }
        return sb.toString();
    }
}
