package com.pelverix.pay;

import android.content.Context;

import com.alipay.billing.AlipayBilling;
import com.pelverix.base.BaseRoboAsyncTask;

/**
 * Pays for a coin pack through Alipay. The result is Alipay's status: "9000" paid, "8000" being
 * confirmed, anything else failed.
 */
public class PayForAlipayTask extends BaseRoboAsyncTask {

    private final float price;
    private final int goldNum;
    private final String userId;

    public PayForAlipayTask(Context context, float price, int goldNum, String userId) {
        super(context);
        this.price = price;
        this.goldNum = goldNum;
        this.userId = userId;
    }

    @Override
    protected Object doWork() throws Exception {
        String orderInfo = "user_id=" + userId + "&gold_num=" + goldNum + "&total_fee=" + price;
        return AlipayBilling.pay(orderInfo);
    }

    /** A payment is never sent twice. */
    @Override
    protected int getRetryCount() {
        return 0;
    }

    public float getPrice() {
        return price;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public String getUserId() {
        return userId;
    }
}
