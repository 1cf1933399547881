/*
 * Shows Book entries as related-book rows: onInitViewType pairs Book with the item_book_related
 * layout, and onCreateViewHolder wraps each row view it is given in a new BookRelatedHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookRelatedHolder;
import com.pelverix.model.Book;

public class BookRelatedAdapter extends MyBaseAdapter<Book,Void> {
    public BookRelatedAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_related);
    }

    @Override
    protected BaseViewHolder<Book,Void> onCreateViewHolder(View view, Context context) {
        // One holder type serves every row because only one view type is registered.
        return new BookRelatedHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
