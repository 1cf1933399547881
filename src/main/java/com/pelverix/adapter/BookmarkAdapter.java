/*
 * Lists Bookmark entries: onInitViewType pairs Bookmark with the item_chapter_info layout, the
 * same row layout ChapterInfoAdapter uses, and onCreateViewHolder wraps each row view in a new
 * BookmarkHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookmarkHolder;
import com.pelverix.model.Bookmark;

public class BookmarkAdapter extends MyBaseAdapter<Bookmark,Void> {
    public BookmarkAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Bookmark.class, R.layout.item_chapter_info);
    }

    @Override
    protected BaseViewHolder<Bookmark,Void> onCreateViewHolder(View view, Context context) {
        // No status object is involved, per the Void type parameter.
        return new BookmarkHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
