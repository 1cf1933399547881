/*
 * Loads the books related to one book. With no cloud info rows it always asks the network.
 * Otherwise it reads cache settings from the cloud info and uses a serialized per-book cache file
 * while it is fresh. A fresh network fetch is written back to that file.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.CloundInfoDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.CloundInfo;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class BookRelatedLoadTask extends BaseRoboAsyncTask {

    private String bookId;

    @Inject
    BookService bookService;

    @Inject
    CloundInfoDao cloundInfoDao;

    /**
     * The size setting is compared against this fixed 1, so a setting below 1 bypasses the cache
     * entirely.
     */
    private final int relatedType = 1;

    public BookRelatedLoadTask(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    @Override
    public Object doWork() throws Exception {
        return loadRelated();
    }

    public List<Book> loadRelated() throws Exception {
        List<Book> array = null;
        if (cloundInfoDao.count() <= 0) {
            //网络
            array = bookService.getRelatedBooks(bookId);
        } else {
            boolean cacheStale = false;
            CloundInfo cloundInfo = cloundInfoDao.getCloundInfo();

            String cache = cloundInfo.getCache_Related();

            String[] cache_struc = cache.split("");
            // Two numeric fields are read from the cache setting. A missing or non-numeric field
            // throws, so loadRelated fails.
            int hoursDefault = Integer.valueOf(cache_struc[0]);
            int sizeDefault = Integer.valueOf(cache_struc[1]);

            String path = PathUtil.getRelatedListPath(bookId);
            File file = new File(path);
            if (file.exists()) {
                // The first field is multiplied by 60 * 1000, so 30 allows 1,800,000 ms of age. A
                // missing file leaves cacheStale false and is handled below.
                if (System.currentTimeMillis() - file.lastModified() > hoursDefault * 60 * 1000) {
                    cacheStale = true;
                }
            }
            if (relatedType > sizeDefault) {
                array = bookService.getRelatedBooks(bookId);
            } else {
                if (file.exists() && cacheStale == false) {
                    try {
                        FileInputStream fis = new FileInputStream(path);
                        array = (ArrayList<Book>) IOUtil.unSerialize(fis);
                    } catch (Exception e) {
                        // An unreadable cache file is deleted and the list refetched, but the new
                        // list is not written back on this path.
                        LogUtil.e(tag, "" + path, e);
                        IOUtil.delete(path);
                        array = bookService.getRelatedBooks(bookId);
                    }
                } else {
                    array = bookService.getRelatedBooks(bookId);
                    // The fetched list is copied into an ArrayList before it is serialized and
                    // returned. A failed write is only logged.
                    ArrayList<Book> arrayList = new ArrayList<Book>();
                    arrayList.addAll(array);
                    try {
                        IOUtil.saveFileForBytes(path, IOUtil.serialize(arrayList));
                    } catch (Exception e) {
                        LogUtil.e(tag, "" + path, e);
                    }
                    array = arrayList;
                }
            }
        }
        return array;
    }

}
