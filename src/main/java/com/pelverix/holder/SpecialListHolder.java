/*
 * Binds a special (series) row: the series name and description as text, and a cover loaded
 * through ImageLoaderUtil from the special's generic image URL. Refresh rewrites only the two text
 * fields, so the cover is not reloaded.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.Special;
import com.pelverix.util.ImageLoaderUtil;

/**
 * 专题Holder
 */
public class SpecialListHolder extends BaseViewHolder<Special,Void>{

    /**
     * Static cover width. It is computed from 80dp on the first cover load and then kept for every
     * instance.
     */
    private static int coverWidth = 0;

    ImageView coverView;
    TextView titleView;
    TextView descView;

    public SpecialListHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.coverView = (ImageView) find(R.id.item_book_list_iv);
        this.titleView = (TextView) find(R.id.item_book_list_title);
        this.descView = (TextView) find(R.id.item_book_list_desc);
    }

    @Override
    protected void onBindItem() {
        this.bindText();
        this.loadCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindText();
    }

    @Override
    protected void onDestroy() {
        this.onRecycleItem();
        this.coverView = null;
        this.titleView = null;
        this.descView = null;
    }

    private void bindText(){
        Special special=this.getItem().getData();
        titleView.setText(special.getSeriesName());
        descView.setText(special.getSeriesDesc());
    }

    private void loadCover() {
        if (coverWidth == 0) {
            coverWidth = ScreenUtil.dip2px(getMyContext(), 80);
        }
        Special special = this.getItem().getData();
        // The special object is handed to the loader together with the view, and the URL goes
        // through without a blank check in this class.
        ImageLoaderUtil.displaySpecialCover(special.getGenericImageURL(),special,coverView);
    }
}
