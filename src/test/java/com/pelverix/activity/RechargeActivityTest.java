/*
 * Tests the gold-coin recharge screen reached from the user centre: that an unpaid recharge leaves
 * the coin count at zero everywhere, that the more-channels path returns to a recharge screen with
 * SMS packs, and that recharge records list only the paid recharge. Whether a payment comes back
 * as paid is set through AlipayBilling's static test switch. The switch starts each test unpaid
 * because the @After method resets it, so only the records test, which turns it on, sees a paid
 * recharge.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.billing.AlipayBilling;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest extends AccountJobsBase {

    /**
     * The switch is static and outlives a test, so it is reset here. Otherwise a later test's
     * first pick would be paid.
     */
    @After
    public void unpaid() {
        AlipayBilling.setAnswerPaidForTest(false);
    }

    /**
     * Opens the user centre, taps its recharge row and returns the screen that main started next.
     */
    private RechargeGoldCoinActivity openRecharge() throws Exception {
        openUserCentre();
        clickRow("金币充值");
        return next(main, RechargeGoldCoinActivity.class);
    }

    private static void pickPack(RechargeGoldCoinActivity recharge, int position) {
        GridView packs = recharge.findViewById(R.id.act_goldcoin_recharge_lv);
        // Clicks a pack with no row view, passing the position as both position and id.
        packs.performItemClick(null, position, position);
    }

    private TextView coinsShown() {
        return userCentre.getView().findViewById(R.id.fg_user_center_gold_num);
    }

    @Test
    public void anUnpaidRechargeAddsNoCoins() throws Exception {
        String name = loggedInUser("secret");
        RechargeGoldCoinActivity recharge = openRecharge();
        assertEquals(6, ((GridView) recharge.findViewById(R.id.act_goldcoin_recharge_lv)).getCount());
        pickPack(recharge, 0);
        // Payment answers asynchronously, so the test waits for the failure toast before it checks
        // any count.
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The coin count is checked in three places: the app's current user, the book server's
        // record for the name, and the user centre's label.
        assertEquals(0, (int) SupperApplication.getCurrentUser().getAndroidGoldNum());
        assertEquals(0, BookServer.coins(name));
        assertEquals("金币:0", coinsShown().getText().toString());
    }

    @Test
    public void morePayTypesComeBackToTheRechargeScreen() throws Exception {
        loggedInUser("secret");
        RechargeGoldCoinActivity recharge = openRecharge();
        recharge.findViewById(R.id.act_goldcoin_recharge_more_channel).performClick();
        PayTypeListActivity payTypes = next(recharge, PayTypeListActivity.class);
        GridView types = payTypes.findViewById(R.id.act_pay_type_lv);
        assertEquals(4, types.getCount());
        // Picks the fourth pay type. The list then finishes and starts a new recharge screen,
        // which offers 3 packs and the SMS tips.
        types.performItemClick(null, 3, 3);
        assertTrue(payTypes.isFinishing());
        RechargeGoldCoinActivity sms = next(payTypes, RechargeGoldCoinActivity.class);
        assertEquals(3, ((GridView) sms.findViewById(R.id.act_goldcoin_recharge_lv)).getCount());
        assertEquals(sms.getString(R.string.recharge_tips_sms), ((TextView) sms.findViewById(R.id.act_goldcoin_recharge_tips)).getText().toString());
    }

    @Test
    public void rechargeRecordsListThePaidRecharges() throws Exception {
        loggedInUser("secret");
        RechargeGoldCoinActivity recharge = openRecharge();
        pickPack(recharge, 0);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Paid is switched on only after the first, unpaid pick. Pack index 2 then brings the
        // label to 3200 coins.
        AlipayBilling.setAnswerPaidForTest(true);
        pickPack(recharge, 2);
        await(() -> "金币:3200".equals(coinsShown().getText().toString()));

        clickRow("充值记录");
        RechargeRecordActivity records = next(main, RechargeRecordActivity.class);
        ListView list = records.findViewById(R.id.act_goldcoin_rechargerecord_listview);
        // Only one record appears: the unpaid pick of pack 0 adds none.
        await(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("充值[3200]金币 (支付宝)", ((TextView) row.findViewById(R.id.item_rechargerecord_gold_num)).getText().toString());
    }
}
