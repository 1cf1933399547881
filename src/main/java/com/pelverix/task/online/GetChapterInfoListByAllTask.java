/*
 * Downloads the full chapter list of one book in a single request. doWork hands the book id from
 * the constructor to BookService.getAllChapterInfo and returns its result unchanged.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineChapterInfo;

import java.util.List;

/**
 * 通过全量方式获取所有章节的信息
 */
public class GetChapterInfoListByAllTask extends BaseRoboAsyncTask {

    String bookId;

    @Inject
    BookService bookService;

    /**
     * 通过全量方式获取所有章节的信息
     */
    public GetChapterInfoListByAllTask(Context context,String bookId) {
        super(context);
        this.bookId=bookId;
    }

    @Override
    protected Object doWork() throws Exception {
        return getAllChapterInfoList();
    }

    protected List<OnLineChapterInfo> getAllChapterInfoList() throws Exception {
        List<OnLineChapterInfo> chapterInfoList = null;
        // Whatever the service returns, null included, is passed back as is, and no book id is set
        // on the entries here.
        chapterInfoList = bookService.getAllChapterInfo(bookId);
        return chapterInfoList;
    }


}
