/*
 * Lists StringItem entries: onInitViewType pairs StringItem with the item_book_search layout, and
 * onCreateViewHolder wraps each row view in a new BookSearchHolder; the Void type parameter means
 * no status object is shared with holders.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookSearchHolder;
import com.pelverix.model.StringItem;

public class BookSearchAdapter extends MyBaseAdapter<StringItem,Void> {
    public BookSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(StringItem.class, R.layout.item_book_search);
    }

    @Override
    protected BaseViewHolder<StringItem,Void> onCreateViewHolder(View view, Context context) {
        return new BookSearchHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
