/*
 * Fills shelf cells from a mixed list of Book, BookGroup and AdvertLocationItem entries, all typed
 * as AdapterEntity. The three classes are registered with the same item_book_shelf layout, and
 * onCreateViewHolder always returns a BookShelfHolder, so that one holder has to tell the entry
 * kinds apart and bind each of them together with the shared BookShelfStatus.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.BookShelfHolder;
import com.pelverix.holder.BookShelfStatus;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;

public class BookShelfAdapter extends MyBaseAdapter<AdapterEntity,BookShelfStatus> {
    public BookShelfAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Book.class, R.layout.item_book_shelf);
        addViewType(BookGroup.class, R.layout.item_book_shelf);
        addViewType(AdvertLocationItem.class, R.layout.item_book_shelf);
    }

    @Override
    protected BaseViewHolder<AdapterEntity,BookShelfStatus> onCreateViewHolder(
            View view, Context context) {
        return new BookShelfHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
