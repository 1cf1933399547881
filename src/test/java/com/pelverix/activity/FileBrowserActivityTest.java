/*
 * Builds a fresh folder under PathUtil.basePath holding two 12 KB text files (one inside a
 * subfolder), a 100-byte text file and a generated two-chapter EPUB. It then imports them through
 * FileBrowserActivity twice. In DIR mode it browses into the folder and checks two files. In FILE
 * mode a scan finds files across the tree and marks the ones already imported. Imports are checked
 * in BookDao under the ids from BookImportTask.buildBookId, and the EPUB must open in the reader
 * with a two-entry contents list. The before and after hooks count busy task threads and drain
 * back to that count, so import tasks do not run into later tests.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelverix.activity.BookDirActivityTest.items;
import static com.pelverix.activity.BookDirActivityTest.list;
import static com.pelverix.activity.BookReadingActivityTest.page;

import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;
import com.google.inject.Injector;
import com.pelverix.R;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragmentTest;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.Book;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookImportTask;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import roboguice.RoboGuice;

/** Importing local book files, by folder and by a disk scan. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest extends StoreTestBase {

    /**
     * Busy task threads counted before the test; drainTasks waits until the count is back to this
     * number.
     */
    private int busyBefore;

    @Before
    public void countBusyTasks() throws Exception {
        busyBefore = BookShelfFragmentTest.busyTaskThreads();
    }

    @After
    public void drainTasks() throws Exception {
        BookShelfFragmentTest.drainTasks(busyBefore);
    }

    @Test
    public void importsByFolderAndByScanAndMarksImportedFiles() throws Exception {
        // The nanoTime suffix gives each run its own folder, so files left by earlier runs cannot
        // show up in the listing or the scan.
        File dir = new File(PathUtil.basePath, "shelfimport" + System.nanoTime());
        File first = write(new File(dir, "first.txt"), 12 * 1024);
        File epub = writeEpub(new File(dir, "tale.epub"));
        // This file is written but left out of the listing asserted below, so the browser does not
        // list a text file this small (132 bytes, against 12320 for the others).
        write(new File(dir, "tiny.txt"), 100);
        File second = write(new File(new File(dir, "sub"), "second.txt"), 12 * 1024);
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        BookDao bookDao = injector.getInstance(BookDao.class);

        // by folder: open the folder, check the file, import it
        final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(),
                        FileBrowserActivity.BROWSER_MODE.DIR, 0)).setup().get();
        // The base folder is listed in the background, so the test waits for the new folder's row
        // before clicking it.
        waitFor(() -> names(browser).contains(dir.getName()));
        // Clicking a folder row opens it and replaces the adapter's items with that folder's
        // contents.
        browser.onItemClick(browser.listView, null, names(browser).indexOf(dir.getName()), 0);
        assertEquals("[first.txt, sub, tale.epub]", sorted(names(browser)));
        // Clicking file rows checks them, and the import button counts the checked files: two
        // clicks give the count 2 in its label.
        browser.onItemClick(browser.listView, null, names(browser).indexOf("first.txt"), 0);
        browser.onItemClick(browser.listView, null, names(browser).indexOf("tale.epub"), 0);
        assertEquals("导入书架(2)", browser.importButton.getText().toString());
        browser.importButton.performClick();
        // The import runs on a background task, so the test polls the store until both books
        // exist.
        waitFor(() -> bookDao.getBookById(BookImportTask.buildBookId(first)) != null
                && bookDao.getBookById(BookImportTask.buildBookId(epub)) != null);
        Book book = bookDao.getBookById(BookImportTask.buildBookId(first));
        assertEquals("first.txt", book.getBookTitle());
        assertEquals(0, book.getGroupId());
        // Once imported, the browser's own row for first.txt turns on its imported mark.
        waitFor(() -> imported(browser, "first.txt"));

        // by disk scan: both files are found, the one imported before is marked
        final FileBrowserActivity scan = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(),
                        FileBrowserActivity.BROWSER_MODE.FILE, 0)).setup().get();
        // The scan walks the tree, so it finds second.txt inside sub as well as first.txt at the
        // folder's top.
        waitFor(() -> names(scan).contains("second.txt") && names(scan).contains("first.txt"));
        // first.txt was imported in DIR mode, so the scan marks it, while second.txt is not marked
        // until it is imported here.
        waitFor(() -> imported(scan, "first.txt"));
        assertTrue(!imported(scan, "second.txt"));
        scan.onItemClick(scan.listView, null, names(scan).indexOf("second.txt"), 0);
        scan.importButton.performClick();
        waitFor(() -> bookDao.getBookById(BookImportTask.buildBookId(second)) != null);

        // the imported EPUB opens on its first chapter, and its contents list both chapters
        BookReadingActivityNew reader = BookReadingActivityTest.open(bookDao.getBookById(BookImportTask.buildBookId(epub))).get();
        // The reader's opening page must show the first chapter's repeated paragraph.
        assertTrue(page(reader), page(reader).contains("风起于青萍之末。"));
        BookDirNewActivity contents = BookDirActivityTest.openDir(reader, 0);
        // The contents list has one entry for each of the two navPoints in toc.ncx.
        waitFor(() -> items(list(contents, 0)).getCount() == 2);
        // Removes the three imported books from the store so later tests see the shelf without
        // them.
        bookDao.deleteBooksByIds(Arrays.asList(book.getBookID(), BookImportTask.buildBookId(second),
                BookImportTask.buildBookId(epub)));
    }

    /**
     * File names in adapter order, so indexOf gives the position that onItemClick and getView
     * expect.
     */
    private static List<String> names(FileBrowserActivity activity) {
        List<String> names = new ArrayList<String>();
        for (AdapterItem<FileItem, FileBrowserState> item : activity.adapter.getItems()) {
            names.add(item.getData().getFile().getName());
        }
        return names;
    }

    private static String sorted(List<String> names) {
        // Sorts the given list in place, then uses List.toString, whose form is "[a, b, c]", so it
        // can be compared with a literal.
        Collections.sort(names);
        return names.toString();
    }

    /** Whether the row of that file shows "已导入". */
    private static boolean imported(FileBrowserActivity activity, String name) {
        // Builds a fresh row with a null convertView, so it reads the adapter's current state
        // rather than a row the ListView may still be showing.
        View row = activity.adapter.getView(names(activity).indexOf(name), null, activity.listView);
        return row.findViewById(R.id.item_file_browser_imported).getVisibility() == View.VISIBLE;
    }

    /** An EPUB of two chapters, stored uncompressed so that it is large enough to import. */
    private static File writeEpub(File file) throws Exception {
        // Each paragraph is 31 UTF-8 bytes (3 for the opening tag, 24 for eight characters, 4 for
        // the closing tag), so 400 of them give 12400 bytes, close to the 12 KB text files.
        StringBuilder first = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            first.append("<p>风起于青萍之末。</p>");
        }
        // Name and content alternate: the container points to content.opf, whose spine orders c1
        // then c2 and whose toc.ncx gives two navPoints.
        String[] entries = {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"content.opf\" "
                + "media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
                "content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" version=\"2.0\"><metadata><dc:title>风云</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章 风起</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章 云涌</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                + "</navMap></ncx>",
                "c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>第一章</title></head><body>" + first + "</body></html>",
                "c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>第二章</title></head><body><p>云涌于山川之间。</p></body></html>"};
        file.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.setLevel(0);
        // Steps two at a time through the name and content pairs, so the array must have an even
        // length.
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(entries[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return file;
    }

    /**
     * Repeats one 44-byte UTF-8 line (14 three-byte characters, a space and a newline) until at
     * least size bytes are written. For 12 * 1024 that takes 280 lines, or 12320 bytes; for 100 it
     * takes 3 lines, or 132 bytes.
     */
    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        byte[] line = "第一章 山里的早晨，雾还没散。\n".getBytes("UTF-8");
        for (int written = 0; written < size; written += line.length) {
            out.write(line);
        }
        out.close();
        return file;
    }
}
