/*
 * Searches the given chapters of a book for a keyword on a background task, handing the work and
 * the handler to ReglexUtil.searchInChapters and returning its list of SearchResult.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.Book;
import com.pelverix.util.ReglexUtil;

import java.util.List;

public class GlobalSearchTask extends BaseRoboAsyncTask{
    String keyword;
    Book book;
    List<ChapterInfo> chapters;
    Handler handler;

    @Override
    public Object doWork() throws Exception {
        return searchChapters();
    }

    public GlobalSearchTask(Context context, Handler handler, String keyword, Book book, List<ChapterInfo> chapters) {
        // The same handler is passed to the base task and kept here for the search call, so both
        // use one target for messages.
        super(context, handler);
        this.handler = handler;
        this.book=book;
        this.keyword=keyword;
        this.chapters=chapters;
    }

    public List<ReglexUtil.SearchResult> searchChapters() throws Exception{
        return ReglexUtil.searchInChapters(keyword, book, chapters, handler);
    }
}
