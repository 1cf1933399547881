/*
 * Binds the recharge screen's gold coin packs to list rows: the base adapter gets one view type,
 * RechargeItem mapped to item_recharge, and each inflated row is wrapped in a RechargeHolder that
 * shows one pack.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.RechargeHolder;
import com.pelverix.model.RechargeItem;

/**
 * Gold coin packs of the recharge screen.
 */
public class RechargeAdapter extends MyBaseAdapter<RechargeItem,Void> {
    public RechargeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(RechargeItem.class, R.layout.item_recharge);
    }

    @Override
    protected BaseViewHolder<RechargeItem,Void> onCreateViewHolder(View view, Context context) {
        return new RechargeHolder(view,context);
    }

    /**
     * Left empty because the adapter holds no fields of its own that would need releasing.
     */
    @Override
    protected void onDestory() {

    }
}
