/*
 * Builds the chapter list for a book. Online books take their list from
 * DownloadOnLineFreeBookTask.loadChapterList, and each entry is copied into a ChapterInfo. Other
 * books are parsed from local files by format. TXT goes through TxtReadHelper.buildChapters on the
 * book file path. EPUB goes through the parsed EPUB info, using its chapter list or, when that is
 * null, its spine. Entries keep the order of their source list.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.old.TxtReadHelper;
import com.pelverix.db.BookDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AnalysisXML;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 加载书籍章节目录任务
 *
 */
public class ChapterInfoLoadTask extends BaseRoboAsyncTask {

    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    /**
     * Set in the constructor and dereferenced in loadChapters, so the book passed in must not be
     * null.
     */
    private Book currentBook = null;

    @Override
    public Object doWork() throws Exception {
        return loadChapters();
    }

    public ChapterInfoLoadTask(Context context, Book book) {
        super(context);
        this.currentBook = book;
    }

    public ArrayList<ChapterInfo> loadChapters() throws Exception {
        ArrayList<ChapterInfo> senderBooks = null;
        if (currentBook.getBookType() == BookType.ONLINE) {
            // 加载在线主目录
            List<OnLineChapterInfo> chapterListNot = DownloadOnLineFreeBookTask
                    .loadChapterList(currentBook.getBookID());
            senderBooks = new ArrayList<ChapterInfo>();
            // An empty online list yields an empty, non-null result.
            for (OnLineChapterInfo onLineChapterInfo : chapterListNot) {
                ChapterInfo chapterInfo = new ChapterInfo();
                chapterInfo.copyFrom(onLineChapterInfo);
                senderBooks.add(chapterInfo);
            }

        } else {
            senderBooks = parseChapters(currentBook);
        }
        return senderBooks;
    }

    private ArrayList<ChapterInfo> parseChapters(Book book) throws Exception {
        // Formats are matched by substring containment, so for example "application/epub+zip"
        // matches "epub".
        String format = StringUtil.toLowerSafe(book.getBookFormat());
        ArrayList<ChapterInfo> senderBooks = null;
        // TXT is tested first, so a format containing both substrings is read as TXT; a format
        // containing neither yields null, not an empty list.
        if (format.indexOf("txt") != -1) {
            String bookFilePath = PathUtil.getBookFilePath(book);
            senderBooks = TxtReadHelper.buildChapters(bookFilePath,
                    book.getBookID());
        } else if (format.indexOf("epub") != -1) {
            // 分析XML并加载chapter
            AnalysisXML.EpubInfo epubInfo = BookOpenInitTask.parseEpubInfo(book);
            ArrayList<HashMap<String, String>> chapters = epubInfo.getChapters();
            // Spine entries are used when no chapter list was parsed; a key missing from an
            // entry's map gives null to the matching setter.
            if (chapters == null)
                chapters = epubInfo.getSpine();

            // From here an EPUB always yields a non-null list, which stays empty when neither
            // chapters nor spine are available.
            senderBooks = new ArrayList<>();
            if (chapters != null) {
                for (HashMap<String, String> chapterMap : chapters) {
                    ChapterInfo chapterInfo = new ChapterInfo();
                    chapterInfo.setBookId(book.getBookID());
                    String title = chapterMap.get("title");
                    String src = chapterMap.get("src");
                    String order = chapterMap.get("order");
                    String playOrder = chapterMap.get("playOrder");
                    // This key is capitalized, unlike the other keys read from the same map.
                    String navLevel = chapterMap.get("NavLevel");
                    chapterInfo.setTitle(title);
                    chapterInfo.setSrc(src);
                    chapterInfo.setOrder(order);
                    chapterInfo.setPlayOrder(playOrder);
                    chapterInfo.setNavLevel(navLevel);
                    senderBooks.add(chapterInfo);
                }
            }
        }
        return senderBooks;
    }

}
