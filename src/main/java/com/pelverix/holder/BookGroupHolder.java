/*
 * Shows a BookGroup's name in a list row. The view is found once in onInitViews and filled in
 * onBindItem. A refresh binds the row again, and onDestroy drops the reference.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.BookGroup;

/**
 * One row of the "move to group" list: the group's name.
 */
public class BookGroupHolder extends BaseViewHolder<BookGroup, Void> {

    TextView nameView;

    public BookGroupHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        nameView = find(R.id.item_group_list_tv);
    }

    @Override
    protected void onBindItem() {
        // Assumes the item and its group are non-null.
        nameView.setText(getItem().getData().getGroupName());
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh just rebinds, so a renamed group shows its new name.
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        nameView = null;
    }
}
