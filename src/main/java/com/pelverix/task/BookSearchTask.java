/*
 * Loads one page of a typed book list, optionally within a category, and caches the first pages on
 * disk. The cache key, built from the category and type, names both the cache files and the list
 * asked of BookService. setClearCache, called before the task runs, removes every cached page for
 * that key first. With no cloud info rows, pages always come from the network. Otherwise a page
 * within the limit is read from its cache file while fresh, or fetched and written back.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.CloundInfo;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class BookSearchTask extends BaseRoboAsyncTask {

    public BookSearchTask(Context context, int page) {
        super(context);
        this.cacheKey = BOOK_SEARCH_TYPE._recommended.name().replace("", "");
        this.searchType = BOOK_SEARCH_TYPE._recommended;
        this.page = page;
    }

    public BookSearchTask(Context context, int CategoryId, BOOK_SEARCH_TYPE tp, int page) {
        super(context);
        // A category of 0 or less gives a key without a category part. Otherwise the category ID
        // goes in front of the type name.
        if (CategoryId <= 0) {
            this.cacheKey = tp.name().replace("", "");
        } else {
            this.cacheKey = "" + CategoryId + tp.name();
        }
        this.searchType = tp;
        this.page = page;
    }

    int page = 1;
    String cacheKey ;
    private boolean clearCache = false;

    BOOK_SEARCH_TYPE searchType = null;

    public void setClearCache(boolean clearCache) {
        this.clearCache = clearCache;
    }

    @Override
    public Object doWork() throws Exception {
        return searchBooks();
    }

    @Inject
    BookService bookService;

    @Inject
    CloundInfoDao cloundInfoDao;

    public List<Book> searchBooks() throws Exception {
        List<Book> array = null;
        if (clearCache) {
            String bookListCacheBasePath = PathUtil.getCacheDir();
            File cacheDir = new File(bookListCacheBasePath);
            // Matches every file whose name starts with "book_list_" plus the key, after
            // toLowerSafe on both sides, so all cached pages of this list are removed.
            File[] cacheFiles = cacheDir.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    final String fn = StringUtil.toLowerSafe("book_list_" + cacheKey);
                    filename = StringUtil.toLowerSafe(filename);
                    if (filename.startsWith(fn)) {
                        return true;
                    }
                    return false;
                }
            });
            if (cacheFiles != null && cacheFiles.length > 0) {
                for (File file : cacheFiles) {
                    try {
                        // Each file is renamed before deletion; if the rename fails, it is deleted
                        // in place. An error on one file is printed and the loop goes on.
                        File bak = new File(file.getAbsolutePath() + "");
                        if (file.renameTo(bak)) {
                            bak.delete();
                        } else {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Without cloud info, pages are fetched directly and nothing is cached.
        if (cloundInfoDao.count() <= 0) {
            //网络
            array = bookService.getBooksByType(cacheKey, page);
        } else {
            boolean cacheStale = false;
            CloundInfo cloundInfo = cloundInfoDao.getCloundInfo();

            // 30 minutes and 5 pages apply to types with no setting of their own, such as _paid
            // and _serial. The hot setting covers free, recommended and comments; the new setting
            // covers _new.
            int minutesDefault = 30;
            int pageDefault = 5;
            if (searchType == BOOK_SEARCH_TYPE._free
                    || searchType == BOOK_SEARCH_TYPE._recommended
                    || searchType == BOOK_SEARCH_TYPE._comments) {
                String[] cache_struc = cloundInfo.getCache_Hot().split("");
                minutesDefault = Integer.valueOf(cache_struc[0]);
                pageDefault = Integer.valueOf(cache_struc[1]);
            } else if (searchType == BOOK_SEARCH_TYPE._new) {
                String[] cache_struc = cloundInfo.getCache_New().split("");
                minutesDefault = Integer.valueOf(cache_struc[0]);
                pageDefault = Integer.valueOf(cache_struc[1]);
            }
            String path = PathUtil.getBookListPath(page, cacheKey);
            File file = new File(path);
            if (file.exists()) {
                // A cache younger than minutesDefault minutes is fresh. With 30, the limit is
                // 1,800,000 ms, so a file written 20 minutes ago is used.
                if (System.currentTimeMillis() - file.lastModified() < minutesDefault * 60 * 1000) {
                    cacheStale = false;
                } else {
                    cacheStale = true;
                }
            } else {
                cacheStale = true;
            }
            // Only pages up to pageDefault are cached. With 5, page 6 is always fetched from the
            // network.
            if (page > pageDefault) {
                array = bookService.getBooksByType(cacheKey, page);
            } else {
                if (file.exists() && cacheStale == false) {
                    try {
                        FileInputStream fis = new FileInputStream(path);
                        array = (ArrayList<Book>) IOUtil.unSerialize(fis);
                        // An empty cached list is treated like a broken file, so it is deleted and
                        // refetched.
                        if (array == null || array.size() == 0)  {
                         throw new Exception(""+path);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            IOUtil.delete(path);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        array = fetchAndCache(path);
                    }
                } else {
                    array = fetchAndCache(path);
                }
            }
        }
        return array;
    }

    /**
     * Always returns a non-null ArrayList, empty when the service gives null or nothing. Even an
     * empty list is written, and the empty check above will refetch it on the next read.
     */
    private ArrayList<Book> fetchAndCache(String cachePath) throws Exception {
        List<Book> books;
        books = bookService.getBooksByType(cacheKey, page);
        ArrayList<Book> arrayList = new ArrayList<Book>();
        if (books != null && books.size() > 0) {
            arrayList.addAll(books);
        }
        try {
            IOUtil.saveFileForBytes(cachePath, IOUtil.serialize(arrayList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public int getPage() {
        return page;
    }




    /**
     * The constant names are part of the cache key and are sent as the list type to
     * getBooksByType.
     */
    public static enum BOOK_SEARCH_TYPE {

        _recommended,// 推荐
        _free,// 免费
        _new,// 新书
        _comments,// 热评
        _paid, _serial
    }


}
