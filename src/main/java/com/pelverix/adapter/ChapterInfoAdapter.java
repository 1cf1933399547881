/*
 * Lists ChapterInfo rows and lets each holder check chapter ids that
 * DownloadOnLineFreeBookTask.loadChapterIds returns for the book. The constructor loads those ids
 * once into itemMap, and onCreateViewHolder passes that same map instance to every
 * ChapterInfoHolder, so all rows share one lookup.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoHolder;
import com.pelverix.holder.ChapterInfoStatus;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

import java.util.HashMap;
import java.util.List;

public class ChapterInfoAdapter extends MyBaseAdapter<ChapterInfo,ChapterInfoStatus> {
    /**
     * Used as a set of chapter ids: this constructor stores each id as a key with a null value,
     * and a duplicate id collapses into one key.
     */
    HashMap<String,String> itemMap=new HashMap<String,String>();
    public ChapterInfoAdapter(Context context,String bookId) {
        super(context);
        List<String> ids= DownloadOnLineFreeBookTask.loadChapterIds(bookId);
        // A null list leaves the map empty, and an empty list adds nothing either.
        if(ids!=null){
            if(ids.size()>0) {
                for (String id : ids){
                    itemMap.put(id, null);
                }
            }
        }
    }

    @Override
    protected void onInitViewType() {
        addViewType(ChapterInfo.class, R.layout.item_chapter_info);
    }

    @Override
    protected BaseViewHolder<ChapterInfo,ChapterInfoStatus> onCreateViewHolder(View view, Context context) {
        return new ChapterInfoHolder(view,context,itemMap);
    }

    @Override
    protected void onDestory() {

    }
}
