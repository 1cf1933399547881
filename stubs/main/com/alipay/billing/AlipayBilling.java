/*
 * Stand-in for the Alipay payment SDK behind com.pelverix.pay (outside code no registry serves).
 * Billing is not rebuilt: every payment answers unpaid (STATUS_UNPAID), and nothing is charged.
 * Only a test's own call to setAnswerPaidForTest(true) makes it answer paid (STATUS_PAID, the
 * "9000" the recharge screen takes as success).
 */
package com.alipay.billing;

public class AlipayBilling {

    public static final String STATUS_PAID = "9000";
    public static final String STATUS_UNPAID = "4000";

    private static volatile boolean answerPaid = false;

    /** For tests only: no start, setting or app code calls this. */
    public static void setAnswerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Pays for the described order and returns the payment status. */
    public static String pay(String orderInfo) {
        return answerPaid ? STATUS_PAID : STATUS_UNPAID;
    }
}
