/*
 * Shows Book entries as hot-list rows: onInitViewType pairs Book with the item_book_hot_list
 * layout, and onCreateViewHolder wraps each row view passed in with a new BookHotListHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookHotListHolder;
import com.pelverix.model.Book;

public class BookHotListAdapter extends MyBaseAdapter<Book,Void> {
    public BookHotListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_hot_list);
    }

    @Override
    protected BaseViewHolder<Book,Void> onCreateViewHolder(View view, Context context) {
        // Holders take no status object, which matches the Void type parameter.
        return new BookHotListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
