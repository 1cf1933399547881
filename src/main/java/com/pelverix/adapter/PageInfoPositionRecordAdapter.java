/*
 * Lists PageInfoPositionRecord entries: onInitViewType pairs that class with the item_note layout,
 * and onCreateViewHolder wraps each row view it receives in a new PageInfoPositionRecordHolder;
 * the Void type parameter means rows share no status object.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PageInfoPositionRecordHolder;
import com.pelverix.model.PageInfoPositionRecord;

public class PageInfoPositionRecordAdapter extends MyBaseAdapter<PageInfoPositionRecord,Void> {
    public PageInfoPositionRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(PageInfoPositionRecord.class, R.layout.item_note);
    }

    @Override
    protected BaseViewHolder<PageInfoPositionRecord,Void> onCreateViewHolder(View view, Context context) {
        return new PageInfoPositionRecordHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
