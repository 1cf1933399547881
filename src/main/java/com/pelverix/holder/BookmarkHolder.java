/*
 * Shows a bookmark as one text line: its title, four spaces, then its scale formatted by
 * NumberUtil and followed by a percent sign. Refresh simply runs the full bind again, and no state
 * object is used.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.NumberUtil;
import com.pelverix.R;
import com.pelverix.model.Bookmark;

/**
 * 书签Item
 *
 */
public class BookmarkHolder extends BaseViewHolder<Bookmark, Void> {

    TextView titleView;

    public BookmarkHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.titleView = (TextView) find(R.id.item_chapter_info_tv);
    }

    @Override
    protected void onBindItem() {
        Bookmark bookmark = this.getItem().getData();
        // For example, the title "Chapter 3" with a formatted scale of 12.5 gives "Chapter 3
        // 12.5%".
        String title = bookmark.getTitle() + "    "
                + NumberUtil.formatNumber(bookmark.getScale()) + "%";
        titleView.setText(title);
    }



    @Override
    protected void onResetViews() {
    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        this.titleView = null;
    }

}
