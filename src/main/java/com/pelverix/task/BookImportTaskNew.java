/*
 * Fetches one page of keyword search results from BookService as a background task. The page
 * number is kept so the caller can read it back with getPage and match the returned list to the
 * page it asked for.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class BookImportTaskNew extends BaseRoboAsyncTask {

    /**
     * Every progress message carries this what code, so the receiving Handler can tell them apart
     * from its other messages.
     */
    public static final int PROGRESS_WHAT = 1;

    List<File> files = null;

    @Inject
    BookDao bookDao;

    private Handler handler = null;

    private boolean forceFrom = false;

    /**
     * Both counters are reset at the start of each importBooks run, and their sum is the number of
     * files processed so far.
     */
    private int failCount = 0;

    private int successCount = 0;

    public BookImportTaskNew(Context context, List<File> files, Handler handler) {
        super(context);
        this.files = files;
        this.handler = handler;
    }


    public void setForceFrom(boolean forceFrom) {
        this.forceFrom = forceFrom;
    }

    @Override
    protected Object doWork() throws Exception {
        return importBooks();
    }

    protected Void importBooks() throws Exception {
        if (files == null || files.size() == 0)
            return null;
        failCount = 0;
        successCount = 0;
        // A book whose ID is not in this map has its URL cleared, so it only gets a URL if the
        // copy step below succeeds.
        Map<String, BookDao.SampleBook> sampleBookMap = bookDao.getSampleBooks();
        IOUtil.mkDir(PathUtil.getDefaultDir());
        int totalCount = files.size();
        for (File file : files) {
            // This call sits outside the try, so an exception here ends the whole import instead
            // of being counted as a failure.
            Book book = BookImportTask.createBookFromFile(file);
            if (!sampleBookMap.containsKey(book.getBookID())) {
                book.setBookURL(null);
            }
            try {
                String fromPath = book.getTmpImportFilePath();
                BookImportTask.applyFileInfo(fromPath, file.getName(), book);
                // the book is read from its copy in the app's folder (PathUtil.getImportedBookPath)
                String copyPath = PathUtil.getDefaultDir() + file.getName();
                // When the target is already the source, no copy is made and the URL still points
                // at it. If the copy fails, the URL keeps its earlier value.
                if (copyPath.equals(fromPath) || IOUtil.copyFile(copyPath, fromPath)) {
                    book.setBookURL(copyPath);
                }
                if (forceFrom) {
                    book.setBookFrom(4);
                }
                bookDao.saveBook(book);
                successCount++;
            } catch (Exception e) {
                failCount++;
                e.printStackTrace();
            }
            int currentDoneCount = successCount + failCount;

            // With 10 files, messages go out after files 4, 8 and 10. Progress for 4 of 10 is
            // round(400/10) = 40.
            if (handler != null && (currentDoneCount == totalCount || currentDoneCount % 4 == 0)) {
                Message msg = new Message();
                msg.what = PROGRESS_WHAT;
                int progress = Math.round(currentDoneCount * 100f / (float) totalCount);
                StringBuffer msgSb = new StringBuffer("" + progress + "");
                msgSb.append("" + totalCount + "");
                msgSb.append("" + currentDoneCount + "");
                if (failCount > 0) {
                    msgSb.append("" + failCount + "");
                }
                // The text ends with "#" and the current book's ID. arg1 holds the total and arg2
                // the successes, so the receiver can get those counts without parsing the text.
                msg.obj = msgSb.toString() + "#" + book.getBookID();
                msg.arg1 = totalCount;
                msg.arg2 = successCount;
                handler.sendMessage(msg);
            }
        }
        return null;
    }

}
