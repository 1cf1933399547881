/*
 * Renders one recharge option from the bound RechargeItem: the coin amount, the price in yuan and
 * any bonus coins. Bind and refresh both call bindData.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.RechargeItem;

/**
 * 充值界面Item
 */
public class RechargeHolder extends BaseViewHolder<RechargeItem, Void> {

    TextView goldNumView;

    TextView giveView;

    TextView priceView;

    public RechargeHolder(View itemView, Context context) {
        super(itemView, context);
    }


    @Override
    protected void onInitViews(View item_view) {
        this.goldNumView = (TextView) find(R.id.tmp_act_goldcoin_rechrage_gold_numer);
        this.priceView = (TextView) find(R.id.tmp_act_goldcoin_rechrage_gold_price);
        this.giveView = (TextView) find(R.id.tmp_act_goldcoin_rechrage_gold_desc);
    }

    @Override
    protected void onBindItem() {
        this.bindData();
    }


    private void bindData() {
        RechargeItem rechargeItem = this.getItem().getData();
        this.goldNumView.setText(rechargeItem.getGoldNum() + "金币");
        // Casting to int drops any fraction, so a price of 6.99 is shown as "6元".
        int price = (int) rechargeItem.getPrice();
        this.priceView.setText(price + "元");
        int giveNum = rechargeItem.getGiveNum();
        // The bonus line is emptied for zero or negative bonuses, so a reused row does not keep an
        // old bonus. A bonus of 20 shows " + 20金币".
        if (giveNum <= 0) {
            this.giveView.setText("");
        } else {
            this.giveView.setText(" + " + giveNum + "金币");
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
