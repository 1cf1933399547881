/*
 * Lists Comments entries: onInitViewType pairs the Comments class with the item_book_comments
 * layout, and onCreateViewHolder wraps each row view it receives in a new CommentsListHolder; the
 * Void type parameter means no status object is shared.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CommentsListHolder;
import com.pelverix.model.Comments;

public class CommentsListAdapter extends MyBaseAdapter<Comments,Void> {
    public CommentsListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Comments.class, R.layout.item_book_comments);
    }

    @Override
    protected BaseViewHolder<Comments,Void> onCreateViewHolder(View view, Context context) {
        return new CommentsListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
