/*
 * Builds an unpacked EPUB on disk and checks that the reader opens it through its three index
 * files. container.xml points to OEBPS/content.opf. The OPF's spine orders c1 before c2. The NCX
 * navMap gives the two chapter titles. ChapterInfoLoadTask must return those two titles in order.
 * BookOpenInitTask must return a helper whose first page shows chapter one as plain text, with
 * entities decoded and no CSS or tags, and whose next chapter shows chapter two.
 */
package com.pelverix.core.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ChapterInfoLoadTask;
import com.pelverix.task.FontThemeLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * An unpacked EPUB opens through container.xml, the OPF and the NCX.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupperApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EpubReaderJobsTest {

    private static void write(String path, String text) throws Exception {
        FileUtils.writeFile(path, text.getBytes("UTF-8"));
    }

    /**
     * Each chapter has a title, a style block and an h1, so the test can see that markup and
     * stylesheet text are kept out of the page text.
     */
    private static String chapter(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
                + "<title>" + title + "</title><style>p{margin:0}</style></head><body><h1>" + title + "</h1>"
                + body + "</body></html>";
    }

    /**
     * All files go under the directory PathUtil.getBookFilePath gives for this book. Paths inside
     * the OPF and NCX are relative to the OEBPS folder that holds them.
     */
    private static Book writeEpub() throws Exception {
        Book book = new Book();
        book.setBookID("epub-1");
        book.setBookURL("http://bookhub.example/books/epub-1.epub");
        book.setBookFormat("epub");
        String dir = PathUtil.getBookFilePath(book);
        write(dir + "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        write(dir + "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\"><metadata>"
                + "<dc:title>风云</dc:title><dc:creator>佚名</dc:creator></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // The second navPoint points at "text/c2.xhtml#top"; the title must still be taken even
        // though the src carries a fragment.
        write(dir + "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                + "version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章 风起</text></navLabel>"
                + "<content src=\"text/c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章 云涌</text></navLabel>"
                + "<content src=\"text/c2.xhtml#top\"/></navPoint></navMap></ncx>");
        // The body holds an escaped ampersand and a numeric character reference, which the test
        // expects decoded in the page text as "甲&乙中".
        write(dir + "OEBPS/text/c1.xhtml", chapter("第一章 风起", "<p>风起于青萍之末。</p><p>甲&amp;乙&#20013;</p>"));
        write(dir + "OEBPS/text/c2.xhtml", chapter("第二章 云涌", "<p>云涌于山川之间。</p>"));
        return book;
    }

    @Test
    public void epubOpensWithItsTableOfContentsAndChapters() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FontThemeLoadTask.initThemes();
        Book book = writeEpub();

        List<ChapterInfo> toc = new ChapterInfoLoadTask(context, book).loadChapters();
        assertEquals(2, toc.size());
        assertEquals("第一章 风起", toc.get(0).getTitle());
        assertEquals("第二章 云涌", toc.get(1).getTitle());

        // A null read record and restore=false open the book at its start, so the current page is
        // the first page of the first spine item.
        BaseReaderHelper helper = new BookOpenInitTask(context, book, ReaderStyle.createDefault(), null, false)
                .openBook();
        String first = helper.getCurrentPage().getText();
        assertTrue(first, first.contains("第一章 风起") && first.contains("风起于青萍之末。") && first.contains("甲&乙中"));
        // Neither the CSS rule from the head nor any '<' from a tag may reach the laid-out text.
        assertFalse(first.contains("margin") || first.contains("<"));
        // gotoNextChapter(true) moves to the second spine item and returns its page.
        assertTrue(helper.gotoNextChapter(true).getText().contains("云涌于山川之间。"));
    }
}
