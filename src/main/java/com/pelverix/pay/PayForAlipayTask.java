/*
 * Runs the payment in the background. It builds a query-string order, passes it to
 * AlipayBilling.pay, and returns the status string unchanged. Only on "9000" does it save a
 * RechargeRecord through the injected dao, with channel 1. A retry count of 0 means a failed
 * attempt is not repeated automatically.
 */
package com.pelverix.pay;

import android.content.Context;

import com.alipay.billing.AlipayBilling;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.RechargeRecordDao;
import com.pelverix.model.RechargeRecord;

/**
 * Pays for a coin pack through Alipay. The result is Alipay's status: "9000" paid, "8000" being
 * confirmed, anything else failed. A paid order is kept in the recharge records.
 */
public class PayForAlipayTask extends BaseRoboAsyncTask {

    private final float price;
    private final int goldNum;
    private final String userId;

    @Inject
    RechargeRecordDao rechargeRecordDao;

    public PayForAlipayTask(Context context, float price, int goldNum, String userId) {
        super(context);
        this.price = price;
        this.goldNum = goldNum;
        this.userId = userId;
    }

    @Override
    protected Object doWork() throws Exception {
        // For example, userId "u1", goldNum 100 and price 6.0f give
        // "user_id=u1&gold_num=100&total_fee=6.0", because float concatenation always prints a
        // decimal part.
        String orderInfo = "user_id=" + userId + "&gold_num=" + goldNum + "&total_fee=" + price;
        String status = AlipayBilling.pay(orderInfo);
        if ("9000".equals(status)) {
            RechargeRecord record = new RechargeRecord();
            // The order id is built locally from the user and the current time; nothing from
            // Alipay's reply is stored.
            record.setOrderId(userId + "_" + System.currentTimeMillis());
            record.setUserId(userId);
            record.setPrice(price);
            record.setGoldNum(goldNum);
            record.setCreateTime(System.currentTimeMillis());
            // 1 is the channel value this task writes for its records.
            record.setPayChannel(1);
            rechargeRecordDao.saveRecord(record);
        }
        return status;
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
