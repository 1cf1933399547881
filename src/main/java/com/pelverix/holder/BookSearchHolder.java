/*
 * Shows a StringItem's text as a keyword row. The view is found once in onInitViews and filled in
 * onBindItem. A refresh binds the row again, and onDestroy drops the reference.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.StringItem;

/**
 * One hot search keyword.
 */
public class BookSearchHolder extends BaseViewHolder<StringItem, Void> {

    TextView keyView;

    public BookSearchHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        keyView = find(R.id.item_book_search_tv);
    }

    @Override
    protected void onBindItem() {
        // Assumes the item and its data are non-null.
        keyView.setText(getItem().getData().getStr());
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh just rebinds, so the current string is shown.
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        keyView = null;
    }
}
