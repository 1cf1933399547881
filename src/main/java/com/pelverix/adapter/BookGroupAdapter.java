/*
 * Shows BookGroup entries in a list: onInitViewType pairs the BookGroup class with the
 * item_group_list layout, and onCreateViewHolder wraps each row view it is given in a new
 * BookGroupHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookGroupHolder;
import com.pelverix.model.BookGroup;

/**
 * The Void second type parameter means rows carry no shared status object.
 */
public class BookGroupAdapter extends MyBaseAdapter<BookGroup,Void> {
    public BookGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(BookGroup.class, R.layout.item_group_list);
    }

    @Override
    protected BaseViewHolder<BookGroup,Void> onCreateViewHolder(View view, Context context) {
        return new BookGroupHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
