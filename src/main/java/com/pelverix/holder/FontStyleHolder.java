/*
 * Shows a FontStyle's label in a shared row layout. The views are found once in onInitViews, and
 * onBindItem sets the label and hides the arrow. A refresh binds the row again, and onDestroy
 * drops both references.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FontStyle;

/**
 * One font in the font list (item_common_row): its label, no arrow.
 */
public class FontStyleHolder extends BaseViewHolder<FontStyle, Void> {

    TextView labelView;

    ImageView arrowView;

    public FontStyleHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        // Uses the row ids of the user centre layout, so the same row layout serves both lists.
        labelView = find(R.id.item_user_center_row_tv);
        arrowView = find(R.id.item_user_center_row_arrow_right);
    }

    @Override
    protected void onBindItem() {
        labelView.setText(getItem().getData().getLabel());
        // The arrow is hidden on every bind, not once, so it stays hidden whichever way the row
        // view reaches this holder.
        arrowView.setVisibility(View.GONE);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // A refresh rebinds, showing the current label and hiding the arrow again.
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        // Drops both references once the holder is destroyed.
        labelView = null;
        arrowView = null;
    }
}
