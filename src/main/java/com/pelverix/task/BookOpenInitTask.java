/*
 * Opens a book for reading in the background. openBook may restore the stored book and its last
 * record, unzips an EPUB that has no directory yet, and builds the type-specific helper through
 * the static createHelper. It then clamps the chapter index into range, rebuilding the helper if
 * needed, and turns a character position or a percentage into a showable index and offset. Finally
 * it attaches the record and marks the task initialized. The three constructors choose the
 * starting point: a bookmark, a given record with a restore flag, or a chapter plus a character
 * position. The static part keeps a shared preloaded-book list, locked on the list itself and
 * handed out as copies.
 */
package com.pelverix.task;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.old.EpubReadHelper;
import com.pelverix.core.old.OnLineReadHelper;
import com.pelverix.core.old.TxtReadHelper;
import com.pelverix.core.old.YLShowable;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.UserDao;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.util.AnalysisXML;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开一本书:按书的类型建阅读辅助类(TXT、EPUB、在线书),定位到阅读记录,结果为 BaseReaderHelper。
 * 另管理内置书籍列表(assets/preloaded_books.json,Book 的 JSON 数组)。
 */
public class BookOpenInitTask extends BaseRoboAsyncTask {

    private static final String PRELOADED_BOOKS_ASSET = "preloaded_books.json";
    /**
     * Shared by all instances; every read and write is synchronized on this list.
     * getPreloadedBooks hands out copies, so callers can iterate without holding the lock.
     */
    private static final List<Book> preloadedBooks = new ArrayList<Book>();

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    BookDao bookDao;

    @Inject
    UserDao userDao;

    private Book book;
    private final ReaderStyle readerStyle;
    private ReadRecord readRecord;
    /**
     * Controls only whether openBook reloads the stored book and its last record.
     */
    private final boolean needRestore;
    /** 章内字符位置(全文搜索结果),-1 表示不用 */
    private int positionInChapter = -1;
    /**
     * Volatile, so another thread calling isInitialized sees the value openBook sets. It becomes
     * true only after the helper is fully positioned, and stays false if openBook throws.
     */
    private volatile boolean initialized = false;

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, Bookmark bookmark) {
        // Starts from a fresh record and copies the bookmark's three positions. needRestore is
        // false, so the stored last record cannot override the bookmark.
        this(context, book, readerStyle, ReadRecord.newInstance(book.getBookID()), false);
        readRecord.setChapterIndex(bookmark.getChapterIndex());
        readRecord.setStartShowableIndex(bookmark.getShowableIndex());
        readRecord.setStartIndexOfShowable(bookmark.getIndexOfShowable());
    }

    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, ReadRecord readRecord,
                            boolean needRestore) {
        super(context);
        this.book = book;
        this.readerStyle = readerStyle;
        this.readRecord = readRecord;
        this.needRestore = needRestore;
    }

    /**
     * The showable positions stay at the fresh record's defaults; openBook converts the character
     * position once the chapter's showables are loaded.
     */
    public BookOpenInitTask(Context context, Book book, ReaderStyle readerStyle, int chapterIndex, int position) {
        this(context, book, readerStyle, ReadRecord.newInstance(book.getBookID()), false);
        readRecord.setChapterIndex(chapterIndex);
        this.positionInChapter = position;
    }

    /**
     * 阅读辅助类已建好。
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isNeedRestore() {
        return needRestore;
    }

    public Book getBook() {
        return book;
    }

    @Override
    public Object doWork() throws Exception {
        return openBook();
    }

    /**
     * 恢复时从库中取书和最后的阅读记录;没有记录则从第一章开始。
     */
    public BaseReaderHelper openBook() throws Exception {
        if (needRestore) {
            // The stored copy replaces the passed book only when one is found. A record passed to
            // the constructor wins over the last stored record.
            Book stored = bookDao.getBookById(book.getBookID());
            if (stored != null) {
                book = stored;
            }
            if (readRecord == null) {
                readRecord = readRecordDao.getLastRecord(book.getBookID());
            }
        }
        if (readRecord == null) {
            readRecord = ReadRecord.newInstance(book.getBookID());
        }
        // Forces the record's bookId to the current book's id, including a record that came from
        // the database.
        readRecord.setBookId(book.getBookID());
        // A null style falls back to the default style; otherwise getStyleData's result is used.
        ReaderStyle style = readerStyle == null ? ReaderStyle.createDefault() : readerStyle.getStyleData();
        // 导入的 EPUB 只复制了文件,第一次打开前先解压
        if (book.getBookType() == Book.BookType.EPUB && !new File(PathUtil.getBookDirectory(book)).exists()) {
            new BookUnZipTask(getContext(), book).unzipBook();
        }

        BaseReaderHelper helper = createHelper(style);
        // A null chapter list counts as zero chapters, so the method throws rather than open an
        // empty book.
        int chapterCount = helper.getChapters() == null ? 0 : helper.getChapters().size();
        if (chapterCount == 0) {
            throw new Exception("书籍没有内容:" + book.getBookTitle());
        }
        // For example, with 10 chapters an index of 12 becomes 9 and an index of -3 becomes 0, and
        // the showable positions go back to the chapter start. The helper is rebuilt because
        // createHelper loaded the chapter at the old, out-of-range index.
        if (readRecord.getChapterIndex() >= chapterCount || readRecord.getChapterIndex() < 0) {
            readRecord.setChapterIndex(readRecord.getChapterIndex() < 0 ? 0 : chapterCount - 1);
            readRecord.setStartShowableIndex(0);
            readRecord.setStartIndexOfShowable(0);
            helper = createHelper(style);
        }
        // A position from the constructor takes precedence. Otherwise a record position of -1 is
        // converted from the percentage and then set to 0, so a later open does not convert it
        // again.
        if (positionInChapter >= 0) {
            moveToPosition(helper, positionInChapter);
        } else if (readRecord.getPosition() == -1) {
            // 同步得来的记录只有章内百分比
            moveToPosition(helper, -1);
            readRecord.setPosition(0);
        }
        // The record is attached only after every position in it is final.
        helper.setReadRecord(readRecord);
        initialized = true;
        return helper;
    }

    private BaseReaderHelper createHelper(ReaderStyle style) throws Exception {
        return createHelper(getContext(), book, style, readRecord, userDao);
    }

    /**
     * 按书的类型建阅读辅助类,并载入章节与记录所在的章。
     */
    public static BaseReaderHelper createHelper(Context ctx, Book book, ReaderStyle style, ReadRecord readRecord,
                                                UserDao userDao) throws Exception {
        // Each branch calls resetPosition right after construction. Any book type other than TXT,
        // ONLINE or EPUB throws, with the book's format in the message.
        switch (book.getBookType()) {
            case TXT: {
                TxtReadHelper helper = new TxtReadHelper(ctx, style, readRecord, PathUtil.getBookFilePath(book), book);
                helper.resetPosition();
                return helper;
            }
            case ONLINE: {
                OnLineReadHelper helper = new OnLineReadHelper(ctx, style, readRecord, book, userDao);
                helper.resetPosition();
                return helper;
            }
            case EPUB: {
                File opf = findOpfFile(book);
                // The folder containing the OPF file is passed along with the parsed EPUB data.
                EpubReadHelper helper = new EpubReadHelper(ctx, style, readRecord, book, parseEpub(opf),
                        opf.getParent());
                helper.resetPosition();
                return helper;
            }
            default:
                throw new Exception("未受支持的书籍格式:" + book.getBookFormat());
        }
    }

    /**
     * 把章内字符位置(-1 时取章内百分比)换成显示单元序号与单元内偏移。
     */
    private void moveToPosition(BaseReaderHelper helper, int position) {
        ArrayList<YLShowable> showables = helper.getCurrentShowables();
        // With no showables loaded, the record's positions are left unchanged.
        if (showables == null || showables.size() == 0) {
            return;
        }
        if (position < 0) {
            int total = 0;
            for (YLShowable s : showables) {
                total += s.getText().length();
            }
            // For example, perInChapter 50 over 800 characters of showable text gives position
            // 400.
            position = (int) (readRecord.getPerInChapter() / 100f * total);
        }
        int start = 0;
        // Walks the cumulative unit lengths. With lengths 100, 200 and 150, position 250 lands in
        // unit 1 at offset 150. Position 500 falls past the end, so it lands in the last unit with
        // the offset clamped to 149.
        for (int i = 0; i < showables.size(); i++) {
            int len = showables.get(i).getText().length();
            if (position < start + len || i == showables.size() - 1) {
                readRecord.setStartShowableIndex(i);
                // Math.max also covers a zero-length unit, where len - 1 would be -1.
                readRecord.setStartIndexOfShowable(Math.max(0, Math.min(position - start, len - 1)));
                return;
            }
            start += len;
        }
    }

    /**
     * 解压目录中 META-INF/container.xml 指向的 OPF 文件;明文找不到时用书的密钥再试。
     */
    private static File findOpfFile(Book book) throws Exception {
        // The container path is concatenated directly, so the book path must end with a separator.
        String dir = PathUtil.getBookFilePath(book);
        String container = dir + "META-INF/container.xml";
        AnalysisXML analysisXML = new AnalysisXML();
        // The first try passes no key. A retry with the book's key happens only when the result is
        // blank and the key has at least 16 characters. A blank result after both tries throws.
        String opfPath = analysisXML.findOpfPath(container, null);
        String key = book.getBookKey2();
        if ((opfPath == null || opfPath.trim().length() == 0) && key != null && key.length() >= 16) {
            opfPath = analysisXML.findOpfPath(container, key);
        }
        if (opfPath == null || opfPath.trim().length() == 0) {
            throw new Exception("opf not found in " + dir);
        }
        // The OPF path found in container.xml is resolved relative to the book directory.
        return new File(dir, opfPath);
    }

    private static AnalysisXML.EpubInfo parseEpub(File opf) throws Exception {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // The system display density is passed for both float arguments.
        return new AnalysisXML().parseEpub(opf.getAbsolutePath(), dm.density, dm.density);
    }

    public static AnalysisXML.EpubInfo parseEpubInfo(Book book) throws Exception {
        return parseEpub(findOpfFile(book));
    }

    /**
     * 读入内置书籍列表,没有该文件时列表为空。
     */
    public static void loadPreloadedBooks() {
        synchronized (preloadedBooks) {
            // Cleared first, so a reload replaces the list instead of appending to it. The list
            // stays empty when there is no application or no asset. addAll runs only after a full
            // parse, so a failed parse adds nothing.
            preloadedBooks.clear();
            Application app = SupperApplication.getApplication();
            if (app == null) {
                return;
            }
            try {
                // The asset is decoded explicitly as UTF-8, whatever the platform default.
                Reader reader = new InputStreamReader(app.getAssets().open(PRELOADED_BOOKS_ASSET), "UTF-8");
                try {
                    List<Book> books = new Gson().fromJson(reader, new TypeToken<List<Book>>() {
                    }.getType());
                    if (books != null) {
                        preloadedBooks.addAll(books);
                    }
                } finally {
                    reader.close();
                }
            } catch (FileNotFoundException e) {
                // 没有内置书籍
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static List<Book> getPreloadedBooks() {
        synchronized (preloadedBooks) {
            return new ArrayList<Book>(preloadedBooks);
        }
    }

    public static boolean isPreloadedBook(Book book) {
        // Books match by id alone; a null book or a null id never matches.
        if (book == null || book.getBookID() == null) {
            return false;
        }
        for (Book b : getPreloadedBooks()) {
            if (book.getBookID().equals(b.getBookID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件名(不含后缀)是否为内置书籍的文件。
     */
    public static boolean isKnownBook(String fileBaseName) {
        if (fileBaseName == null) {
            return false;
        }
        for (Book b : getPreloadedBooks()) {
            // Matching ignores case, so "Story" matches "story". A name matches either the book's
            // old file name or StringUtil's base name of its URL.
            if (fileBaseName.equalsIgnoreCase(b.getOldBookFileName())
                    || fileBaseName.equalsIgnoreCase(StringUtil.getFileBaseName(b.getBookURL()))) {
                return true;
            }
        }
        return false;
    }
}
