/*
 * Binds one share target from its ShareItem: the icon resource goes to the ImageView and the name
 * goes to the TextView. The SHARE_MEDIA the item carries is not read here. onInitViews runs before
 * onBindItem; onRefreshView rebinds, and onDestroy drops both views.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.ShareItem;

/**
 * One platform of the share panel: its icon and name.
 */
public class UmengShareHolder extends BaseViewHolder<ShareItem, Void> {

    ImageView iconView;

    TextView nameView;

    public UmengShareHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        iconView = find(R.id.item_share_iv);
        nameView = find(R.id.item_share_tv);
    }

    @Override
    protected void onBindItem() {
        ShareItem item = getItem().getData();
        // getIcon is a drawable resource id; a value of 0 leaves the icon empty rather than
        // failing.
        iconView.setImageResource(item.getIcon());
        nameView.setText(item.getName());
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
        iconView = null;
        nameView = null;
    }
}
