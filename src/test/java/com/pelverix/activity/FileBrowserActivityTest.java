package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.util.List;

import roboguice.RoboGuice;

/** Importing local book files, by folder and by a disk scan. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest extends StoreTestBase {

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
        File dir = new File(PathUtil.basePath, "shelfimport" + System.nanoTime());
        File first = write(new File(dir, "first.txt"), 12 * 1024);
        write(new File(dir, "tiny.txt"), 100);
        File second = write(new File(new File(dir, "sub"), "second.txt"), 12 * 1024);
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        BookDao bookDao = injector.getInstance(BookDao.class);

        // by folder: open the folder, check the file, import it
        final FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(),
                        FileBrowserActivity.BROWSER_MODE.DIR, 0)).setup().get();
        waitFor(() -> names(browser).contains(dir.getName()));
        browser.onItemClick(browser.listView, null, names(browser).indexOf(dir.getName()), 0);
        assertEquals("[first.txt, sub]", sorted(names(browser)));
        browser.onItemClick(browser.listView, null, names(browser).indexOf("first.txt"), 0);
        assertEquals("导入书架(1)", browser.importButton.getText().toString());
        browser.importButton.performClick();
        waitFor(() -> bookDao.getBookById(BookImportTask.buildBookId(first)) != null);
        Book book = bookDao.getBookById(BookImportTask.buildBookId(first));
        assertEquals("first.txt", book.getBookTitle());
        assertEquals(0, book.getGroupId());
        waitFor(() -> imported(browser, "first.txt"));

        // by disk scan: both files are found, the one imported before is marked
        final FileBrowserActivity scan = Robolectric.buildActivity(FileBrowserActivity.class,
                FileBrowserActivity.createIntent(RuntimeEnvironment.getApplication(),
                        FileBrowserActivity.BROWSER_MODE.FILE, 0)).setup().get();
        waitFor(() -> names(scan).contains("second.txt") && names(scan).contains("first.txt"));
        settle();
        assertTrue(imported(scan, "first.txt"));
        assertTrue(!imported(scan, "second.txt"));
        scan.onItemClick(scan.listView, null, names(scan).indexOf("second.txt"), 0);
        scan.importButton.performClick();
        waitFor(() -> bookDao.getBookById(BookImportTask.buildBookId(second)) != null);
        bookDao.deleteBooksByIds(Arrays.asList(book.getBookID(), BookImportTask.buildBookId(second)));
    }

    private static List<String> names(FileBrowserActivity activity) {
        List<String> names = new ArrayList<String>();
        for (AdapterItem<FileItem, FileBrowserState> item : activity.adapter.getItems()) {
            names.add(item.getData().getFile().getName());
        }
        return names;
    }

    private static String sorted(List<String> names) {
        java.util.Collections.sort(names);
        return names.toString();
    }

    /** Whether the row of that file shows "已导入". */
    private static boolean imported(FileBrowserActivity activity, String name) {
        View row = activity.adapter.getView(names(activity).indexOf(name), null, activity.listView);
        return row.findViewById(R.id.item_file_browser_imported).getVisibility() == View.VISIBLE;
    }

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
