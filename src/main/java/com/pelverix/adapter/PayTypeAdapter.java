/*
 * Lists PayType entries: onInitViewType pairs PayType with the item_pay_type layout, and
 * onCreateViewHolder wraps each row view in a new PayTypeHolder; the Void type parameter means no
 * status object is shared.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.PayTypeHolder;
import com.pelverix.model.PayType;

public class PayTypeAdapter extends MyBaseAdapter<PayType,Void> {
    public PayTypeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(PayType.class, R.layout.item_pay_type);
    }

    @Override
    protected BaseViewHolder<PayType,Void> onCreateViewHolder(View view, Context context) {
        return new PayTypeHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
