/*
 * Shows a payment-method row as a label with an optional icon. Bind and refresh both call
 * bindData.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.PayType;

/**
 * 支付方式列表Holder
 *
 */
public class PayTypeHolder extends BaseViewHolder<PayType, Void> {

    ImageView iconView;

    TextView textView;

    public PayTypeHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.iconView = (ImageView) find(R.id.item_pay_type_iv);
        this.textView = (TextView) find(R.id.item_pay_type_tv);
    }

    @Override
    protected void onBindItem() {
        this.bindData();
    }


    private void bindData() {
        PayType payType = this.getItem().getData();
        this.textView.setText(payType.getText());
        // The icon is set only for a positive resource id. Otherwise the ImageView keeps its
        // current image, which may be one left from a previously bound row.
        if (payType.getIcon() > 0) {
            this.iconView.setImageResource(payType.getIcon());
        }
    }


    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        this.bindData();
    }

    @Override
    protected void onDestroy() {

    }
}
