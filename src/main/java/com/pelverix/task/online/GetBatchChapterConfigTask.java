/*
 * Builds the choices for buying chapters in batches. For a real chapter ID it works from the
 * locally cached chapter list and sums prices from the current chapter onward. For "-1" it asks
 * the book service for the configuration instead.
 */
package com.pelverix.task.online;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineChapterInfo;

import java.util.ArrayList;
import java.util.List;

public class GetBatchChapterConfigTask extends BaseRoboAsyncTask
{
    @Inject
    BookService bookService;

    String bookId;

    private String chapterId;

    @Override
    protected Object doWork() throws Exception
    {
        return this.getBatchConfigs();
    }

    public GetBatchChapterConfigTask(Context context, String bookId, String chapterId)
    {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    protected List<OnLineBatchChapterConfig> getBatchConfigs() throws Exception
    {
           List<OnLineBatchChapterConfig> list = null;
           // A null chapterId also takes this branch, matches nothing and yields an empty list.
           if ( !"-1".equals(chapterId) ) {
               list = new ArrayList<OnLineBatchChapterConfig>();//使用本地逻辑
               List<OnLineChapterInfo> infos = DownloadOnLineFreeBookTask.loadChapterList(bookId);

               int coinCount = 0;
               int chapterCount = 0;


               boolean foundCurrIndex = false;
               // Entry 0 is the current chapter at its own price. Counting includes the current
               // chapter, so at 5 coins each the entries for 10, 40 and 100 carry 50, 200 and 500
               // coins, each named after the last chapter in its range. When fewer chapters remain
               // than a threshold, that entry is simply left out.
               for (OnLineChapterInfo info : infos) {
                   if (!foundCurrIndex && info.getId().equals(chapterId)) {
                       foundCurrIndex = true;
                       list.add(createConfig(0, info.getName(), info.getCoin()));
                   }

                   if(foundCurrIndex){
                       chapterCount++;
                       coinCount += info.getCoin();
                       if (chapterCount==10||chapterCount==40||chapterCount==100) {
                           list.add(createConfig(chapterCount, info.getName(), coinCount));
                       }
                   }

                   if (chapterCount>=100) {
                       break;
                   }
               }
           }else{
               list =   bookService.getBatchChapterConfig(bookId);
           }
        return  list;
    }

    private OnLineBatchChapterConfig createConfig(int _id,String name,int coin){
        OnLineBatchChapterConfig c=new OnLineBatchChapterConfig();
        c.setID(_id);
        c.setCoin(coin);
        c.setName(name);
        return c;
    }

    @Override
    protected int getRetryCount()
    {
        return 2;
    }
}
