/*
 * Runs the shelf tab inside a real MainActivity, with the application's RoboGuice DAOs and the
 * BookServer stub. setUp records how many SafeAsyncTask pool threads are busy and which book and
 * group ids already exist. The @After method waits for this test's tasks and deletes only the rows
 * the test added. Helpers reduce the shelf adapter to display names: "[name]" for a group,
 * "<title>" for an advert tile, "DEFAULT" for the book with that id, otherwise the book title.
 * await pumps the main looper until no shelf load is running and a condition holds. Clicks and
 * long presses call the fragment's listener methods directly with an adapter position.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.google.inject.Injector;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.db.DBHelper;
import com.pelverix.db.OtherConfigDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.holder.BookShelfHolder;
import com.pelverix.holder.BookShelfStatus;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.oldinfo.BookOperator;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.GroupCreateOrUpdateTask;
import com.pelverix.util.BookComparator;
import com.pelverix.util.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.umeng.analytics.MobclickAgent;

import roboguice.RoboGuice;
import roboguice.util.SafeAsyncTask;
import stubs.server.books.BookServer;

/** The shelf tab's jobs, run through MainActivity with the real application. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    private BookDao bookDao;
    private BookGroupDao groupDao;
    private BookShelfFragment shelf;

    /**
     * Busy thread count of the SafeAsyncTask pool before the test, so the drain waits only for
     * tasks started since.
     */
    private int busyBefore;

    @Before
    public void setUp() throws Exception {
        // Measured before anything in the test can start a task.
        busyBefore = busyTaskThreads();
        BookServer.start();
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        bookDao = injector.getInstance(BookDao.class);
        groupDao = injector.getInstance(BookGroupDao.class);
        // Snapshots taken before the test's inserts; cleanup removes only the difference.
        booksBefore = bookIds();
        groupsBefore = groupIds();
    }

    private List<String> booksBefore;
    private List<Integer> groupsBefore;

    private List<Integer> groupIds() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (BookGroup group : groupDao.getAllGroups()) {
            ids.add(group.getGroupId());
        }
        return ids;
    }

    private List<String> bookIds() throws Exception {
        List<String> ids = new ArrayList<String>();
        // The ids from listByGroupId(-1) are the set the snapshot and the cleanup compare.
        for (Book book : bookDao.listByGroupId(-1)) {
            ids.add(book.getBookID());
        }
        return ids;
    }

    @Test
    public void apiCoverSavedUnderOldNameIsMovedToTheBookCoverPath() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Book book = new Book();
        book.setBookID("cov1");
        book.setBookTitle("Cover");
        book.setBookCoverURL("http://covers.example/.cover/ABC.jpg");
        new File(PathUtil.coverDir).mkdirs();
        File old = new File(PathUtil.getCoverPathForBook(book));   // coverDir + "ABC.jpgx"
        File target = new File(PathUtil.getBookCoverPath(book));
        try {
            FileOutputStream out = new FileOutputStream(old);
            out.write(new byte[]{1, 2, 3});
            out.close();
            // Binding the holder to the book moves the cover file from the old path to the
            // book-cover path.
            View row = LayoutInflater.from(ctx).inflate(R.layout.item_book_shelf, null);
            BookShelfHolder holder = new BookShelfHolder(row, ctx);
            holder.initViews();
            holder.setItem(new AdapterItem<AdapterEntity, BookShelfStatus>(book, null));
            assertTrue(target.exists());
        } finally {
            // Both paths are removed, so neither file is left for the next test.
            old.delete();
            target.delete();
        }
    }

    @Test
    public void aShelfWithTiedTimesSorts() {
        // never-read books all share a read time of 0; 32 or more books take TimSort's checked path
        List<Book> books = new ArrayList<Book>();
        Random random = new Random(1);
        for (int i = 0; i < 64; i++) {
            Book book = new Book();
            book.setBookID("b" + i);
            // Values 0 to 2 across 64 books give many ties. Sorting copies must not throw the
            // IllegalArgumentException TimSort raises when a comparator breaks its contract.
            book.setDownloadTime(random.nextInt(3));
            book.setLastReadTime(random.nextInt(3));
            books.add(book);
        }
        Collections.sort(new ArrayList<Book>(books), new BookComparator(BookComparator.SORT_BY_DOWNLOAD_TIME));
        Collections.sort(new ArrayList<Book>(books), new BookComparator(BookComparator.SORT_BY_LAST_READ_TIME));
    }

    @Test
    public void listsGroupsAndBooksWithProgressAndUpdateBadge() throws Exception {
        BookGroup group = groupDao.saveGroup(new BookGroup("Novels"));
        saveBook("s1", "Alpha", "Ann", 0, 1);
        // This book sits in a group, so it must appear only inside "Novels", not on the top level.
        saveBook("s2", "Hidden", "Hal", group.getGroupId(), 2);
        Book online = saveBook("2001", "Clock", "Wu", 0, 3);
        // The test expects this online book's cell to show the update flag.
        online.setBookFormat("online");
        online.setWritestatus(101);
        online.setLastUpdateChapterOrder(1);
        bookDao.saveBook(online);
        ReadRecord record = ReadRecord.newInstance("s1");
        // The stored 42 percent must show as "已读 42" on the cell.
        record.setTotalPercent(42f);
        record.setUpdateTime("2015-01-01 10:00:00");
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ReadRecordDao.class).saveRecord(record);

        // the online config puts a game-centre tile first
        String key = "cfg_usercenter_" + SettingService.getVersionCodeOf(RuntimeEnvironment.getApplication());
        // Deleting the cached config file lets the shelf read the parameter set next.
        new File(PathUtil.getUmengUserCenterCfgPath()).delete();
        // The item's channelId equals the application's channel, so the game tile applies to this
        // build.
        MobclickAgent.setConfigParamsForTest(key, "{\"items\":[{\"channelId\":\"" + SupperApplication.getChannel()
                + "\",\"tmpShelfItem\":{\"status\":1,\"type\":\"game\",\"gameType\":1}}]}");
        try {
            openShelf();
            await(() -> names().indexOf("<游戏中心>") == 0);
            assertEquals("游戏中心", text(cell("<游戏中心>"), R.id.item_book_shelf_title_and_author));
        } finally {
            // The parameter and its cached file are cleared even on failure, so later tests do not
            // get the tile.
            MobclickAgent.setConfigParamsForTest(key, null);
            new File(PathUtil.getUmengUserCenterCfgPath()).delete();
        }
        List<String> names = names();
        assertTrue(names.toString(), names.indexOf("[Novels]") < names.indexOf("Alpha"));
        assertTrue(names.contains("Clock"));
        assertTrue(!names.contains("Hidden"));
        // The "DEFAULT" entry comes last in the grid.
        assertEquals("DEFAULT", names.get(names.size() - 1));
        assertTrue(text(cell("Alpha"), R.id.item_book_shelf_read_state_and_download_status).startsWith("已读 42"));
        await(() -> cell("Clock").findViewById(R.id.item_book_shelf_update_flag).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cell("Alpha").findViewById(R.id.item_book_shelf_update_flag).getVisibility());

        // Opening a group shows only that group's books.
        clickItem("Novels");
        await(() -> names().equals(Arrays.asList("Hidden")));
    }

    @Test
    public void sortsAndFilters() throws Exception {
        saveBook("t1", "安静", "赵一", 0, 3);
        saveBook("t2", "白云", "杨二", 0, 1);
        saveBook("t3", "晨光", "许三", 0, 2);
        openShelf();

        // The titles and authors are chosen so that each sort gives a different order. By title
        // the order is 安静, 白云, 晨光 (an, bai, chen). By author it is 晨光 (许), 白云 (杨), 安静 (赵). By
        // download time it is 3, 2, 1, so 安静, 晨光, 白云.
        sortBy(R.id.popup_book_sort_tv_sort_title);
        assertEquals(Arrays.asList("安静", "白云", "晨光"), books());
        sortBy(R.id.popup_book_sort_tv_sort_author);
        assertEquals(Arrays.asList("晨光", "白云", "安静"), books());
        sortBy(R.id.popup_book_sort_tv_sort_download_time);
        assertEquals(Arrays.asList("安静", "晨光", "白云"), books());
        // The chosen sort is stored asynchronously as type 3, so the test waits for it.
        await(() -> RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(OtherConfigDao.class).getConfig().getSortType() == 3);
        sortBy(R.id.popup_book_sort_tv_sort_readed_time);
        assertEquals("按阅读时间", shelf.sortView.getText().toString());

        // The filter matches titles ("白" finds 白云) and authors ("赵" finds 安静, written by 赵一).
        shelf.searchEdit.setText("白");
        assertEquals(Arrays.asList("白云"), books());
        shelf.searchEdit.setText("赵");
        assertEquals(Arrays.asList("安静"), books());
        shelf.searchEdit.setText("");
        await(() -> books().size() == 3);
    }

    @Test
    public void editModeDeletesMovesAndManagesGroups() throws Exception {
        saveBook("e1", "Keep", "A", 0, 1);
        saveBook("e2", "Drop", "B", 0, 2);
        openShelf();

        // make a group
        shelf.editView.performClick();
        shelf.addGroupView.performClick();
        View popup = latestPopup();
        ((EditText) popup.findViewById(R.id.popup_add_book_group_et_name)).setText("Box");
        popup.findViewById(R.id.popup_add_book_group_btn_ok).performClick();
        await(() -> names().contains("[Box]"));

        // move a checked book into it
        clickItem("Keep");
        shelf.moveView.performClick();
        ListView groups = latestPopup().findViewById(R.id.popup_list_book_group_lv);
        int box = 0;
        // The row of "Box" in the group list is found through groupAdapter, because the popup
        // lists every group and its order is not fixed.
        while (!"Box".equals(((BookGroup) shelf.groupAdapter.getItem(box).getData()).getGroupName())) {
            box++;
        }
        shelf.onItemClick(groups, null, box, 0);
        await(() -> !names().contains("Keep"));
        assertEquals("Box", groupDao.getGroupById(bookDao.getBookById("e1").getGroupId()).getGroupName());

        // delete a checked book
        clickItem("Drop");
        shelf.deleteView.performClick();
        // Deletion asks for confirmation; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !names().contains("Drop"));
        assertNull(bookDao.getBookById("e2"));
        shelf.finishedView.performClick();

        // rename the group, then delete it without its books
        longPress("[Box]").clickOnItem(3);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Crate");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> names().contains("[Crate]"));
        longPress("[Crate]").clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the group goes, its book returns to the top level of the shelf.
        await(() -> names().contains("Keep") && !names().contains("[Crate]"));

        // a group deleted with its books takes them along
        BookGroup bin = groupDao.saveGroup(new BookGroup("Bin"));
        bookDao.moveBooksToGroup(Arrays.asList("e1"), bin.getGroupId());
        // The move was made through the DAO behind the shelf's back, so the shelf must reload.
        shelf.reloadBooks();
        await(() -> names().contains("[Bin]"));
        longPress("[Bin]").clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !names().contains("[Bin]"));
        assertNull(bookDao.getBookById("e1"));
    }

    @Test
    public void opensABookInTheReader() throws Exception {
        File file = new File(PathUtil.basePath, "opened.txt");
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 200; i++) {
            out.write(("第" + i + "段，山里的早晨，雾还没散。\n").getBytes("UTF-8"));
        }
        out.close();
        new BookImportTaskNew(RuntimeEnvironment.getApplication(), Arrays.asList(file), null).execute();
        // Import runs as a background task; the test waits until a book with the id buildBookId
        // gives for the file exists.
        await(() -> bookDao.getBookById(BookImportTask.buildBookId(file)) != null);
        openShelf();
        // Clearing first makes the next started activity the one the click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem("opened.txt");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookReadingActivityNew.class.getName(), intent.getComponent().getClassName());

        BookReadingActivityNew reader = Robolectric.buildActivity(BookReadingActivityNew.class, intent).setup().get();
        SimpleReaderView view = reader.findViewById(R.id.act_book_reading_layout);
        // The reader view receives its helper asynchronously.
        await(() -> view.getHelper() != null);
        assertTrue(view.getHelper().getChapters().size() > 0);
    }

    @Test
    public void importingFiveBooksReportsProgressAtTheFourthAndTheLast() throws Exception {
        List<File> files = new ArrayList<File>();
        for (int i = 1; i <= 5; i++) {
            File file = new File(PathUtil.basePath, "batch" + i + ".txt");
            FileOutputStream out = new FileOutputStream(file);
            out.write(("第" + i + "本，山里的早晨。\n").getBytes("UTF-8"));
            out.close();
            files.add(file);
        }
        final List<Integer> reported = new ArrayList<Integer>();
        Handler progress = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg2 of each progress message is recorded; for five files the test expects
                // exactly 4 and then 5.
                reported.add(msg.arg2);
            }
        };
        new BookImportTaskNew(RuntimeEnvironment.getApplication(), files, progress).execute();
        await(() -> reported.contains(5));
        assertEquals(Arrays.asList(4, 5), reported);
    }

    @Test
    public void aGroupTheDatabaseFailsToSaveIsNotReportedSaved() throws Exception {
        SQLiteDatabase db = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(DBHelper.class).getWritableDatabase();
        // With the table renamed, saving a group has to fail, and saveGroup must throw instead of
        // returning a group.
        db.execSQL("ALTER TABLE _book_group RENAME TO _book_group_away");
        try {
            new GroupCreateOrUpdateTask(RuntimeEnvironment.getApplication(), new BookGroup("Lost"), GroupCreateOrUpdateTask.MODE_CREATE).saveGroup();
            fail("the failed save was returned as a saved group");
        } catch (Exception expected) {
            // the caller's onException hears of it
        } finally {
            // The table is renamed back because the database is shared with the tests that follow.
            db.execSQL("ALTER TABLE _book_group_away RENAME TO _book_group");
        }
    }

    @Test
    public void builtInBooksWithoutTheirFileOpenTheirDetails() throws Exception {
        // shelved as BookBuildInAddTask does on a first start (it skips this build's app type, shuxiang)
        for (Book book : BookOpenInitTask.getPreloadedBooks()) {
            bookDao.saveBook(book);
        }
        openShelf();
        assertTrue(names().toString(), names().containsAll(Arrays.asList("旧城的雨", "小镇邮差")));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickItem("旧城的雨");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        BookDetailsActivity details = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // Details for a built-in book whose file is absent mark the download view with the tag
        // "NOT_EXISTS".
        await(() -> "NOT_EXISTS".equals(details.findViewById(R.id.act_book_detail_download).getTag()));
    }

    @Test
    public void importsTheOldLibraryOnce() throws Exception {
        File oldFile = new File(PathUtil.basePath, "oldreader/oldbook.txt");
        oldFile.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(oldFile);
        out.write("旧书的正文。".getBytes("UTF-8"));
        out.close();
        // the old library's file, as BookOperator (made once a process) found it
        Field dbFile = BookOperator.class.getDeclaredField("dbFile");
        dbFile.setAccessible(true);
        // dbFile is a private field of the BookOperator singleton; the old library database is
        // written at that path.
        File oldDb = (File) dbFile.get(BookOperator.getBookOperatorInstance(RuntimeEnvironment.getApplication()));
        oldDb.getParentFile().mkdirs();
        oldDb.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldDb, null);
        db.execSQL("create table categories (categoryId integer, categoryName text)");
        db.execSQL("create table books (book_id text, bookPath text, bookTitle text, bookAuthor text, categoryId integer)");
        db.execSQL("insert into categories values (7, '旧分组')");
        // The book's categoryId 7 matches the category row, so it must arrive inside the group
        // "旧分组".
        db.execSQL("insert into books values ('1', ?, '旧书', '旧作者', 7)", new Object[]{oldFile.getAbsolutePath()});
        db.close();
        // Removing the file at the import path lets the old-library import run when the shelf
        // opens.
        new File(PathUtil.getImportPath()).delete();

        openShelf();
        assertTrue(names().toString(), names().contains("[旧分组]"));
        clickItem("[旧分组]");
        await(() -> names().contains("旧书"));
        Book imported = (Book) shelf.shelfAdapter.getItem(names().indexOf("旧书")).getData();

        // The imported book is deleted and the shelf opened again; the book must stay absent, so
        // the import is not repeated.
        bookDao.deleteBookById(imported.getBookID());
        openShelf();
        assertNull(bookDao.getBookById(imported.getBookID()));
        oldDb.delete();
    }

    @Test
    public void wifiUploadAddsListsAndDeletesBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        openShelf();

        shadowOf(app).clearStartedServices();
        // Unless the property is already set, a port that is free at this moment, taken from
        // ServerSocket(0), is stored as wifi.upload.port.
        if (System.getProperty("wifi.upload.port") == null) {
            ServerSocket free = new ServerSocket(0);
            System.setProperty("wifi.upload.port", String.valueOf(free.getLocalPort()));
            free.close();
        }
        shelf.searchButton.performClick();
        latestPopup().findViewById(R.id.popup_book_shelf_add_wifi_upload).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WifiUploadService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent the popup started.
        ServiceController<WifiUploadService> service = Robolectric.buildService(WifiUploadService.class, start).create();
        try {
            await(() -> latestPopup().findViewById(R.id.popup_upload_wifi_tv_address) != null);
            String url = text(latestPopup(), R.id.popup_upload_wifi_tv_address);
            assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+"));

            HttpURLConnection upload = (HttpURLConnection) new URL(url + "/files").openConnection();
            upload.setDoOutput(true);
            upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            OutputStream body = upload.getOutputStream();
            // A multipart form with boundary XyZ carries one field, newfile, holding 雁门关.txt.
            body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"newfile\"; filename=\"雁门关.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\n第一章 风\r\n--XyZ--\r\n").getBytes("UTF-8"));
            body.close();
            assertEquals(200, upload.getResponseCode());
            await(() -> names().contains("雁门关.txt"));

            // The "\A" delimiter makes next() return the whole response body.
            Scanner list = new Scanner(new URL(url + "/files").openStream(), "UTF-8").useDelimiter("\\A");
            assertTrue(list.next().contains("\"name\":\"雁门关.txt\""));

            HttpURLConnection delete = (HttpURLConnection) new URL(url + "/files/" + URLEncoder.encode("雁门关.txt", "UTF-8")).openConnection();
            delete.setDoOutput(true);
            delete.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A form POST with _method=delete is the request the server handles as deleting the
            // named file.
            delete.getOutputStream().write("_method=delete".getBytes("UTF-8"));
            assertEquals(200, delete.getResponseCode());
            await(() -> !names().contains("雁门关.txt"));
            latestPopup().findViewById(R.id.popup_upload_wifi_btn_cancel).performClick();
        } finally {
            service.destroy();
            // Any copy of the uploaded file left in java.io.tmpdir is removed.
            new File(System.getProperty("java.io.tmpdir"), "雁门关.txt").delete();
        }
    }

    /**
     * Lets the tasks this test started hand their results to the main looper: a task thread waits
     * for that, and one left waiting when the test ends is lost to the shared pool of 25.
     */
    @After
    public void drainTasks() throws Exception {
        drainTasks(busyBefore);
        // the books and groups this test made leave the shared database
        List<String> added = bookIds();
        added.removeAll(booksBefore);
        bookDao.deleteBooksByIds(added);
        List<Integer> groups = groupIds();
        groups.removeAll(groupsBefore);
        if (groups.size() > 0) {
            groupDao.deleteGroups(groups);
        }
    }

    /**
     * Reads the private static DEFAULT_EXECUTOR of SafeAsyncTask by reflection and returns how
     * many of its threads are running tasks.
     */
    public static int busyTaskThreads() throws Exception {
        Field pool = SafeAsyncTask.class.getDeclaredField("DEFAULT_EXECUTOR");
        pool.setAccessible(true);
        return ((ThreadPoolExecutor) pool.get(null)).getActiveCount();
    }

    /**
     * For at most 5 seconds, runs the main looper's queued work every 20 ms until no more pool
     * threads are busy than before the test.
     */
    public static void drainTasks(int busyBefore) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (busyTaskThreads() > busyBefore && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // ---- helpers

    private Book saveBook(String id, String title, String author, int groupId, long downloadTime) throws Exception {
        // Builds a downloaded TXT book in group groupId, whose file path is the default directory
        // plus id plus ".txt", and saves it.
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle(title);
        book.setBookAuthor(author);
        book.setBookFormat("txt");
        book.setBookURL(PathUtil.getDefaultDir() + id + ".txt");
        book.setBookFrom(2);
        book.setDownloadStatus(1);
        book.setGroupId(groupId);
        book.setDownloadTime(downloadTime);
        bookDao.saveBook(book);
        return book;
    }

    /**
     * setUp on the activity inflates the tabs; the shelf is the fragment tagged "tab0". The test
     * waits until it has loaded at least once and its grid has an adapter.
     */
    private void openShelf() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shelf = (BookShelfFragment) main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertNotNull(shelf);
        await(() -> shelf.loadCount > 0 && !shelf.loading && !shelf.loadingBooks
                && shelf.bookGridView.getAdapter() != null);
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (AdapterItem<AdapterEntity, BookShelfStatus> item : shelf.shelfAdapter.getItems()) {
            if (item.getData() instanceof Book) {
                Book book = (Book) item.getData();
                names.add("DEFAULT".equals(book.getBookID()) ? "DEFAULT" : book.getBookTitle());
            } else if (item.getData() instanceof BookGroup) {
                names.add("[" + ((BookGroup) item.getData()).getGroupName() + "]");
            } else {
                names.add("<" + ((AdvertLocationItem) item.getData()).getTitle() + ">");
            }
        }
        return names;
    }

    /**
     * Titles of the sort test; books() keeps only these, in grid order.
     */
    private static final List<String> SORTED = Arrays.asList("安静", "白云", "晨光");

    /** The books of the sort test, in the grid's order. */
    private List<String> books() {
        List<String> books = new ArrayList<String>();
        for (String name : names()) {
            if (SORTED.contains(name)) {
                books.add(name);
            }
        }
        return books;
    }

    /**
     * Builds a fresh cell view from the adapter for that position, so it works even for cells the
     * grid has not laid out.
     */
    private View cell(String name) {
        return shelf.shelfAdapter.getView(names().indexOf(name), null, shelf.bookGridView);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Falls back to the group form, so clickItem("Novels") finds "[Novels]".
     */
    private void clickItem(String name) {
        int position = names().indexOf(name);
        if (position < 0) {
            position = names().indexOf("[" + name + "]");
        }
        shelf.onItemClick(shelf.bookGridView, null, position, 0);
    }

    /**
     * The long press shows an AlertDialog menu; its shadow lets the test click a menu position.
     */
    private ShadowAlertDialog longPress(String name) {
        shelf.onItemLongClick(shelf.bookGridView, null, names().indexOf(name), 0);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Opens the sort popup, picks the entry with the given id, then lets the main looper run the
     * resulting reload.
     */
    private void sortBy(int id) throws Exception {
        shelf.sortView.performClick();
        latestPopup().findViewById(id).performClick();
        idle();
    }

    /**
     * Five rounds of running the main looper with 20 ms pauses give background tasks time to post
     * their results.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits until the shelf has no load running and the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" after 8 seconds. While the shelf is loading, the condition is not
        // evaluated, so it never sees a half-built list.
        long end = System.currentTimeMillis() + 8000;
        while ((shelf != null && (shelf.loading || shelf.loadingBooks)) || !condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
