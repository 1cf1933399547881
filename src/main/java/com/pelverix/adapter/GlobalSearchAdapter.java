/*
 * Lists ReglexUtil.SearchResult entries: onInitViewType pairs that nested class with the
 * item_search layout, and onCreateViewHolder wraps each row view in a new GlobalSearchHolder; the
 * Void type parameter means no status object is shared.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.GlobalSearchHolder;
import com.pelverix.util.ReglexUtil;

public class GlobalSearchAdapter extends MyBaseAdapter<ReglexUtil.SearchResult,Void> {
    public GlobalSearchAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(ReglexUtil.SearchResult.class, R.layout.item_search);
    }

    @Override
    protected BaseViewHolder<ReglexUtil.SearchResult,Void> onCreateViewHolder(View view, Context context) {
        return new GlobalSearchHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
