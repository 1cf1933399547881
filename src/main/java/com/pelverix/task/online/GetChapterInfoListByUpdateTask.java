/*
 * Extends a book's locally cached chapter list with any chapters published after the highest
 * cached order. It then records the last order on the Book, saves it through BookDao, and rewrites
 * the cached list file when new chapters arrived. The constructor supplies the Book, and doWork
 * returns the merged list, or null when no cached list exists.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.util.PathUtil;

import java.util.List;

/**
 * 通过增量方式获取所有章节的信息
 */
public class GetChapterInfoListByUpdateTask extends BaseRoboAsyncTask {

    private final Book book;

    @Inject
    BookService bookService;

    @Inject
    BookDao bookDao;

    /**
     * 通过增量方式获取所有章节的信息
     */
    public GetChapterInfoListByUpdateTask(Context context, Book book) {
        super(context);
        this.book=book;
    }

    @Override
    protected Object doWork() throws Exception {
        return getUpdatedChapterInfoList();
    }

    protected List<OnLineChapterInfo> getUpdatedChapterInfoList() throws Exception {

        String bookId=book.getBookID();

        // The incremental path depends on the list already cached on disk; with nothing cached,
        // the method returns null instead of fetching everything.
        List<OnLineChapterInfo> chapterInfoList = DownloadOnLineFreeBookTask.loadChapterList(bookId);

        //获取书本已经下载的章节信息之后，以最大的章节order作为参数获取更新过的章节
        if(chapterInfoList.size()==0)return null;
        // The last cached entry is taken as the highest order and becomes the starting point for
        // the server query.
        OnLineChapterInfo maxOrderInfo=chapterInfoList.get(chapterInfoList.size()-1);

        //本次已经加载的长度
        int loadedSize = chapterInfoList.size();
        List<OnLineChapterInfo> updatedChapterInfos = bookService.getNewChapterInfo(bookId, maxOrderInfo.getOrder());
        if (updatedChapterInfos != null && updatedChapterInfos.size() > 0) {
            //有更新章节
            for (OnLineChapterInfo info : updatedChapterInfos) {
                // Each new entry is stamped with this book's id before it is appended after the
                // cached ones.
                info.setBookId(bookId);
            }
            chapterInfoList.addAll(updatedChapterInfos);
        }
        if(chapterInfoList==null||chapterInfoList.size()==0)return null;

        //以最后一个章节的order更新书本，并保存到本地DB
        OnLineChapterInfo last= chapterInfoList.get(chapterInfoList.size() - 1);
        // The book is saved even when no chapters were added, which refreshes its last update
        // order from the cached list.
        book.setLastUpdateChapterOrder(last.getOrder());
        bookDao.saveBook(book);

        //如果还有更新,则本地更新一下
        if (chapterInfoList.size() > loadedSize) {
            try {
                String json = GsonUtil.getGson().toJson(chapterInfoList);
                IOUtil.saveFileForText(PathUtil.getChapterInfoListPath(bookId), json);
            } catch (Exception e) {
                // A failed write is only printed, so the caller still gets the merged list, and
                // the next run reads the older file.
                e.printStackTrace();
            }
        }

        return chapterInfoList;
    }


}
