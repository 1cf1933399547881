/*
 * Binds AdvertLocationItem entries to grid cells through AdvertLocationItemHolder, using one
 * layout for every item.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.AdvertLocationItemHolder;
import com.pelverix.model.AdvertLocationItem;

/**
 * Grid of advert covers (partners on the store's home, adverts on the search page).
 */
public class FragmentAdvertLocationItemAdapter extends MyBaseAdapter<AdvertLocationItem,Void> {
    public FragmentAdvertLocationItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        // Items of type AdvertLocationItem are inflated from this layout.
        addViewType(AdvertLocationItem.class, R.layout.item_advert_location_item);
    }

    @Override
    protected BaseViewHolder<AdvertLocationItem,Void> onCreateViewHolder(View view, Context context) {
        // Each inflated cell gets its own holder, which binds an item to that cell.
        return new AdvertLocationItemHolder(view,context);
    }

    /**
     * This adapter holds nothing beyond the base adapter, so there is nothing to release here.
     */
    @Override
    protected void onDestory() {

    }
}
