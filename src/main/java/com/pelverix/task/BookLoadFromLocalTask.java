/*
 * Loads the books of one group from the database. When scanLocal is set, it first scans the app
 * directory and adds book files that are not yet recorded, then deletes the records of sample
 * books whose files were not found. After every load, the current book count is stored in the
 * static lastScanTime under a lock. With showProgress set, scan progress and status text go to
 * progressHandler as SettingService.whatEvent02 messages. importJsonBook and importLocalFile are
 * static so other code can reuse them with its own BookDao.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.oldinfo.NetBookInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;
import com.pelverix.util.old.Utilities;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookLoadFromLocalTask extends BaseRoboAsyncTask {

    /**
     * Holds the book count from the last loadBooks, not a clock time. It is shared by all
     * instances and read and written only while holding lock.
     */
    private static long lastScanTime = 0;

    private static final Object lock = new Object();

    boolean stopped = false;

    boolean scanLocal = false;
    @Inject
    BookDao bookDao;
    @Inject
    BookGroupDao bookGroupDao;
    int groupId;
    Handler progressHandler = null;
    boolean showProgress = false;
    /**
     * scannedCount is raised only by reportProgress. totalFiles counts every entry listFiles
     * returned, including ones later skipped, so the percentage may never reach 100.
     */
    int scannedCount = 0;
    int totalFiles = 0;

    public BookLoadFromLocalTask(Context context, int groupId, boolean scanLocal,
                                 Handler progressHandler, boolean showProgress) {
        super(context);
        this.groupId = groupId;
        this.scanLocal = scanLocal;

        this.progressHandler = progressHandler;
        this.showProgress = showProgress;

    }

    public boolean isScanLocal() {
        return scanLocal;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    @Override
    public Object doWork() throws Exception {
        return loadBooks();
    }

    public static long getLastScanTime() {
        synchronized (lock) {
            return lastScanTime;
        }
    }

    private static void setLastScanTime(long lastSTimeParam) {
        synchronized (lock){
            lastScanTime = lastSTimeParam;
        }
    }

    public List<Book> loadBooks() throws Exception {
        List<Book> bookList = null;
        // Without a scan, the task only refreshes the stored count and returns the group's list.
        if (!scanLocal) {
            long count = bookDao.countBooks();
            setLastScanTime(count);
            bookList = bookDao.listByGroupId(groupId);
            return bookList;
        }

        Map<String, BookGroup> groupMap = bookGroupDao.getGroupMap();

        // The scan looks this map up by file base name. Each match is removed, so after the loop
        // only records with no matching file remain; those are the candidates for the cleanup
        // further down.
        Map<String, BookDao.SampleBook> sampleBookMap = bookDao.getSampleBooks();

        String appDirPath = PathUtil.getAppDir();
        File dir = new File(appDirPath);

        // The filter checks only the lowercase name's suffix, so directories with a matching name
        // can pass; the isFile check in the loop drops them.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname != null) {
                    String fileName = pathname.getName().toLowerCase();
                    boolean b = fileName.endsWith(".epub") || fileName.endsWith(".txt")
                            || fileName.endsWith(".pdf") || fileName.endsWith("")
                            || fileName.endsWith("") || fileName.endsWith("");
                    return b;
                }
                return false;
            }
        });

        //不重复导入列表
        Map<String, File> currentDirIncludeBooks = new HashMap<String, File>();

        // listFiles returns null when the directory is missing or cannot be read, in which case
        // nothing is imported but the cleanup still runs.
        if (files != null && files.length > 0) {
            totalFiles = files.length;
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                String fileSimpleName = IOUtil.getFileName(file);
                String fileBaseName = IOUtil.getFileNameNoSuffix(file);
                // A file that is already recorded is not imported again. Its ID is remembered so
                // the cleanup keeps its record.
                if (sampleBookMap.containsKey(fileBaseName)) {
                    BookDao.SampleBook sampleBook = sampleBookMap.get(fileBaseName);
                    currentDirIncludeBooks.put(sampleBook.getBookId(), null);
                    sampleBookMap.remove(fileBaseName);
                    reportProgress();
                    continue;
                }
                // Known books are skipped with no progress report, so they also count toward the
                // shortfall in the percentage.
                if(BookOpenInitTask.isKnownBook(fileBaseName)){
                    continue;
                }
                try {
                    // If a sidecar info file exists, the book is built from its JSON. If that JSON
                    // fails, the file is imported from its own metadata instead, so the book is
                    // still added.
                    if (fileSimpleName.endsWith("")
                            || fileSimpleName.endsWith("")
                            || fileSimpleName.endsWith("")) {
                        String kinfoPath = PathUtil.getKinfoPath(file.getAbsolutePath());
                        if (kinfoPath != null && IOUtil.fileExist(kinfoPath)) {
                            try {
                                importJsonBook(kinfoPath, bookDao, groupMap);
                            }catch (Exception e){
                                e.printStackTrace();
                                importLocalFile(file, fileSimpleName, bookDao);
                            }
                        } else {
                            importLocalFile(file, fileSimpleName, bookDao);
                        }
                        reportProgress();
                    } else if (fileSimpleName.endsWith(".epub") || fileSimpleName.endsWith(".txt")
                            || fileSimpleName.endsWith(".pdf")) {
                        // Unlike the branch above, a JSON failure here has no fallback: it reaches
                        // the outer catch and the file is skipped.
                        String kinfoPath = PathUtil.getKinfoPath(file.getAbsolutePath());
                        if (kinfoPath != null && IOUtil.fileExist(kinfoPath)) {
                            importJsonBook(kinfoPath, bookDao, groupMap);
                        } else {
                            Book book = BookImportTask.createBookFromFile(file);
                            book.setBookFormat(book.getBookTypeByBookURL(fileSimpleName).name());
                            // The stored URL is the lowercased absolute path.
                            book.setBookURL(file.getAbsolutePath().toLowerCase());
                            book.setGroupId(0);
                            bookDao.saveBook(book);
                        }
                        reportProgress();
                    }

                } catch (Exception e) {
                    // A failing file is logged and skipped without a progress report, and the scan
                    // goes on with the next file.
                    e.printStackTrace();
                }

            }
        }
        // A leftover record is deleted only if it was not imported, its write status is 0, its
        // file base name is not a known book, and its ID was not seen during this scan. For
        // example, a record for a.epub whose file is gone, with write status 0, is removed.
        if (sampleBookMap.size() > 0) {
            sendStatus("正在清理无效的书籍...");
            List<String> needRemoveBookID = new ArrayList<String>();
            for (String key : sampleBookMap.keySet()) {
                BookDao.SampleBook sampleBook = sampleBookMap.get(key);
                if (!sampleBook.isImported()
                        && sampleBook.getWriteStatus() == 0
                        && !BookOpenInitTask.isKnownBook(StringUtil.getFileBaseName(sampleBook.getFileName()))) {
                    String bookId = sampleBook.getBookId();
                    if (!currentDirIncludeBooks.containsKey(bookId)) {
                        needRemoveBookID.add(bookId);
                    }
                }
            }
            if (needRemoveBookID.size() > 0) {
                bookDao.deleteBooksByIds(needRemoveBookID);
            }
        }
        // The count and list are read after the scan and cleanup, so they include new rows and
        // exclude deleted ones.
        long count = bookDao.countBooks();
        setLastScanTime(count);
        bookList = bookDao.listByGroupId(groupId);
        return bookList;
    }

    /**
     * Only every second call sends a message. With 10 files, the second call reports round(200/10)
     * = 20 percent.
     */
    private void reportProgress() {
        if(!isShowProgress()){
            return;
        }
        if (totalFiles == 0) {
            return;
        }
        scannedCount++;
        if (scannedCount % 2 != 0) {//每2个通知一次
            return;
        }
        Message message = Message.obtain();
        message.what = SettingService.whatEvent02;
        message.arg1 = 0;
        message.obj = "" + Math.round((scannedCount * 100f) / (float) totalFiles)
                + "" + totalFiles + "本书)，已扫描"
                + scannedCount + "";
        progressHandler.sendMessage(message);
    }

    /**
     * Uses the same what code and arg1 as the progress messages, so the receiver shows both in one
     * place.
     */
    private void sendStatus(String text) {
        Message message = Message.obtain();
        message.what = SettingService.whatEvent02;
        message.arg1 = 0;
        message.obj = text;
        progressHandler.sendMessage(message);
    }

    /**
     * Turns a sidecar JSON file into a saved Book with source 1. A null parse result raises an
     * exception. The cover path is used only when that file exists. The group is reset to 0 when
     * groupMap is null or lacks the book's group ID, compared as a string.
     */
    public static void importJsonBook(String infoFilePath, BookDao bookDao, Map<String, BookGroup> groupMap) throws Exception {
        String jsonStr = IOUtil.getFileForText(infoFilePath);
        Book book = GsonUtil.getGson().fromJson(jsonStr, Book.class);
        if (book == null) {
            throw new Exception("Invalid jsonStr");
        }
        String coverPath = PathUtil.getBookCoverPath(book);

        //封面图片存在时才使用该路径
        if (coverPath != null && IOUtil.fileExist(coverPath)) {
            book.setBookCoverURL(coverPath);
        }

        //检查书籍分组在本机是否存在，不存在则重置分组
        String currentGroupId = "" + book.getGroupId();
        if (groupMap == null || !groupMap.containsKey(currentGroupId)) {
            book.setGroupId(0);
        }

        book.setBookFrom(1);
        bookDao.saveBook(book);
    }

    /**
     * Covers are searched in this order: the target path, the source path from Utilities, name.png
     * in the cover directory, then PathUtil.getCoverPath. A cover found elsewhere is renamed to
     * the target path, unless both paths match once case and spaces are ignored.
     */
    public static void importLocalFile(File file, String name, BookDao bookDao) throws Exception {
        //封面不存在时，依次查找其他位置的封面，找到则移动到封面路径

        String covPath = "" + PathUtil.coverDir + name + "";
        File covFile = new File(covPath);
        if (!covFile.exists()) {
            String covFileSourcePath = Utilities.getCoverSourcePath(file.getPath());
            // When no source path is returned, covFile is still the missing target file, so the
            // next check moves on to the png.
            if (covFileSourcePath != null) {
                covFile = new File(covFileSourcePath);
            }
            // 检查同名png
            if (!covFile.exists()) {
                covFile = new File(PathUtil.coverDir + name + ".png");
            }
            if (!covFile.exists()) {
                String cover_path = PathUtil.getCoverPath(file.getAbsolutePath());
                covFile = new File(cover_path);
            }

            String covFileTargetPath = covPath;
            if (covFile.exists() && !covFileTargetPath.trim().toLowerCase().replace(" ", "").
                    equalsIgnoreCase(covFile.getAbsolutePath().trim().toLowerCase().replace(" ", ""))) {
                //判断目标文件路径和找到的文件路径是否相同
                covFile.renameTo(new File(covFileTargetPath));
            }
        }

        // The target path is checked again because the rename above may just have created it.
        File covFileOrigin = new File(covPath);

        Book book = new Book();
        book.setBookURL(file.getAbsolutePath());

        book.setBookFormat(book.getBookTypeByBookURL(name).name());

        // The file length is cast to int, so sizes over Integer.MAX_VALUE bytes wrap around.
        book.setBookSize((int) file.length());

        book.setBookFrom(0);

        NetBookInfo bookInfo = new NetBookInfo();
        bookInfo.getFromSDCard(file.getAbsolutePath());

        // Embedded book info wins when it has an ID. Otherwise the ID comes from the lowercased
        // path, the title is the file name, and the rating is not set.
        if (!TextUtils.isEmpty(bookInfo.getBookID())) {
            book.setBookID(bookInfo.getBookID());
            book.setBookTitle(bookInfo.getBookTitle());
            book.setBookAuthor(bookInfo.getBookAuthor());
            book.setBookAverageRating((int) bookInfo.getBookAverageRating());
        } else {
            book.setBookID(Utilities.getBookIdByPath(file.getAbsolutePath().toLowerCase()));
            book.setBookTitle(name);
            book.setBookAuthor("");
        }

        // A local cover file is preferred over the cover URL from the book info.
        if (covFileOrigin.exists()) {
            book.setBookCoverURL(covFileOrigin.getAbsolutePath());
        } else {
            book.setBookCoverURL(bookInfo.getBookCoverURL());
        }
        book.setGroupId(0);
        bookDao.saveBook(book);
    }

    public int getGroupId() {
        return groupId;
    }
}
