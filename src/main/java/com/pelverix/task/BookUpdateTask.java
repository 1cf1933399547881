/*
 * Moves a set of books to a group (status) in the database, then rereads those books and writes
 * each one as JSON to the kinfo path derived from its book URL. Books with a blank URL are
 * skipped. A failure writing one file is logged without stopping the rest, and the task result is
 * always null.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.util.List;

/**
 * 批量更新书籍并保存书籍信息文件
 *
 */
public class BookUpdateTask extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;
    List<String> bookIds;
    int status;

    @Override
    public Object doWork() throws Exception {
        return updateBooks();
    }

    public BookUpdateTask(Context context, List<String> bookIds, int status) {
        super(context);
        this.bookIds = bookIds;
        this.status = status;
    }

    public Void updateBooks() throws Exception {
        // A null or empty id list moves and writes nothing.
        if (bookIds == null || bookIds.size() == 0)
            return null;
        bookDao.moveBooksToGroup(bookIds, status);
        // The books are reread after the move, so the written JSON reflects the database state
        // after moveBooksToGroup.
        List<Book> books = bookDao.getBooksByIds(bookIds);
        if (books != null && books.size() != 0) {
            for (Book book : books) {
                String bookURL = book.getBookURL();
                if (bookURL == null || bookURL.trim().length() == 0)
                    continue;
                try {
                    String kinfoFilePath = PathUtil.getKinfoPath(bookURL);
                    // The description is cleared only on the in-memory object before serializing;
                    // the book is not saved back to the database here.
                    book.setBookDesc(null);
                    IOUtil.saveFileForText(kinfoFilePath,
                            GsonUtil.getGson().toJson(book));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
        return null;
    }

}
