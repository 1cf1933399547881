/*
 * Keeps one row view, its context, the bound adapter item and a position index. It turns the
 * IViewHolder calls into abstract hooks that subclasses fill in. Call initViews before the first
 * setItem, because the hooks that bind and reset the views use views found there.
 */
package com.core.sdk.ui.holder;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.AdapterItem;

/**
 * Binds one list row's views to an {@link AdapterItem}. A new item recycles the old one, resets the
 * views and binds; setting the same item again only refreshes the views.
 */
public abstract class BaseViewHolder<D, S> implements IViewHolder<D, S> {

    private final View itemView;
    private final Context context;
    private AdapterItem<D, S> item;
    /**
     * Holds whatever setPosIndex stored last; this class never reads it, and it is left for
     * subclasses.
     */
    protected int posIndex;

    public BaseViewHolder(View itemView, Context context) {
        this.itemView = itemView;
        this.context = context;
    }

    @Override
    public final void initViews() {
        onInitViews(itemView);
    }

    @Override
    public void setPosIndex(int posIndex) {
        this.posIndex = posIndex;
    }

    @Override
    public final void setItem(AdapterItem<D, S> item) {
        // The check compares references, so an equal but distinct item counts as new. Setting null
        // twice in a row refreshes instead of binding.
        if (this.item == item) {
            onRefreshView();
            return;
        }
        // On the first bind there is no previous item, so no recycle happens. Setting null after
        // an item recycles, then resets and binds with a null item.
        if (this.item != null) {
            onRecycleItem();
        }
        this.item = item;
        onResetViews();
        onBindItem();
    }

    @Override
    public final void destroy() {
        onDestroy();
        // Cleared after onDestroy, so the hook can still read the item. A later setItem then takes
        // the new-item path without recycling.
        item = null;
    }

    public AdapterItem<D, S> getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (T) itemView.findViewById(id);
    }

    protected Context getMyContext() {
        return context;
    }

    protected abstract void onInitViews(View itemView);

    protected abstract void onBindItem();

    protected abstract void onResetViews();

    protected abstract void onRecycleItem();

    protected abstract void onRefreshView();

    protected abstract void onDestroy();
}
