/*
 * Shows one recharge history entry: a summary line with the coin amount and the payment channel
 * text, and the creation time formatted by DateUtil. Bind and refresh both call bindData.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.RechargeRecord;

/**
 * 充值记录Item
 */
public class RechargeRecordHolder extends BaseViewHolder<RechargeRecord, Void> {

    TextView goldNumView;

    TextView createTimeView;

    public RechargeRecordHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        this.createTimeView = (TextView) find(R.id.item_rechargerecord_create_time);
        this.goldNumView = (TextView) find(R.id.item_rechargerecord_gold_num);
    }
    @Override
    protected void onBindItem() {
        this.bindData();
    }

    private void bindData(){
    	RechargeRecord item = this.getItem().getData();
    	// The pattern uses a 24-hour clock and a four-digit year.
    	String date = DateUtil.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
    	// For example, 100 coins with channel text C gives "充值[100]金币 (C)".
    	String title = "充值["+item.getGoldNum()+"]金币 ("+item.getPayChannelText()+")";
    	this.goldNumView.setText(title);
    	this.createTimeView.setText(date);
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
