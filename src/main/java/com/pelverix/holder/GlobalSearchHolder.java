/*
 * Shows one full-text search hit. onInitViews looks up the single TextView, and onBindItem copies
 * the SearchResult's text into it. Refresh rebinds, and onDestroy drops the view. The row carries
 * no state (Void).
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.util.ReglexUtil;

/**
 * One hit of the full-text search in the reader: the matched text with its context.
 */
public class GlobalSearchHolder extends BaseViewHolder<ReglexUtil.SearchResult, Void> {

    TextView textView;

    public GlobalSearchHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        textView = find(R.id.item_search_tv);
    }

    @Override
    protected void onBindItem() {
        // The text is set exactly as getText returns it; nothing here changes or marks the matched
        // part.
        textView.setText(getItem().getData().getText());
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
        textView = null;
    }
}
