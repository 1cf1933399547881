/*
 * Background task that turns an imported book file into the book's directory content. It checks
 * that the imported file exists and creates the book directory. It then unzips EPUB and PDF
 * archives into that directory or builds text content for TXT books, and rejects any other type
 * with an exception. The task result is true on success, and getRetryCount returns 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.util.PathUtil;
import com.pelverix.util.old.UnZipFile;

import java.io.File;

/**
 * 书籍解压缩
 *
 */
public class BookUnZipTask extends BaseRoboAsyncTask {

    Book book;

    @Override
    public Object doWork() throws Exception {
        return unzipBook();
    }

    public BookUnZipTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    /**
     * Returns Boolean.TRUE once prepareBook returns; the directory path that prepareBook gives
     * back is dropped.
     */
    public Boolean unzipBook() throws Exception {
        prepareBook(book);
        return true;
    }

    private String prepareBook(Book book) throws Exception {
        String importedBookPath = PathUtil.getImportedBookPath(book);
        File importedBook = new File(importedBookPath);
        // Fails before any directory is created, so a missing source file leaves no book directory
        // behind.
        if (!importedBook.exists())
            throw new Exception("源文件:" + importedBookPath + "不存在!");
        String bookText = PathUtil.getBookDirectory(book);
        IOUtil.mkDir(bookText);
        // PDF books go through the same unzip routine as EPUB books.
        if (book.getBookType() == BookType.EPUB || book.getBookType() == BookType.PDF)
            UnZipFile.unzip(importedBookPath, bookText);
        else if (book.getBookType() == BookType.TXT) {
            BookDownloadRoboTask.createTxtContent(importedBookPath, book);
        } else
            throw new RuntimeException("未受支持的书籍格式");
        return bookText;
    }

    @Override
    protected int getRetryCount() {
        return 0;
    }

}
