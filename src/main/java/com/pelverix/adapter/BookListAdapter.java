/*
 * Shows Book entries as list rows whose holders also carry a BookListStatus: onInitViewType pairs
 * Book with the item_book_list layout, and onCreateViewHolder wraps each row view in a new
 * BookListHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookListHolder;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;

/**
 * The second type parameter is BookListStatus rather than Void, so the holder returned below must
 * use the same pair.
 */
public class BookListAdapter extends MyBaseAdapter<Book,BookListStatus> {
    public BookListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_list);
    }

    @Override
    protected BaseViewHolder<Book,BookListStatus> onCreateViewHolder(View view, Context context) {
        return new BookListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
