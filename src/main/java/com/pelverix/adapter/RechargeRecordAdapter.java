/*
 * Binds the user's recharge records to list rows: the base adapter gets one view type,
 * RechargeRecord mapped to item_rechargerecord, and each inflated row is wrapped in a
 * RechargeRecordHolder that shows one record.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.RechargeRecordHolder;
import com.pelverix.model.RechargeRecord;

/**
 * The user's recharge records.
 */
public class RechargeRecordAdapter extends MyBaseAdapter<RechargeRecord,Void> {
    public RechargeRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(RechargeRecord.class, R.layout.item_rechargerecord);
    }

    @Override
    protected BaseViewHolder<RechargeRecord,Void> onCreateViewHolder(View view, Context context) {
        return new RechargeRecordHolder(view,context);
    }

    /**
     * Left empty because the adapter holds no fields of its own that would need releasing.
     */
    @Override
    protected void onDestory() {

    }
}
