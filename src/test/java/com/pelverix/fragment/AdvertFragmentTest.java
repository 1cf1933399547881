/*
 * AdvertFragment.openAdvert chooses what to start from the click URL's prefix, and this test
 * checks each kind on a plain Activity host. "bookid:" opens BookDetailsActivity with the id, and
 * "series:" opens BookListActivity with a Special. "partnerid:" carries a partner action and id,
 * and "http:" opens WebViewActivity. "wall_ewan" and "wall_uc" open the two game activities. The
 * open helper builds an advert item around a click URL and returns the intent the host started.
 */
package com.pelverix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Special;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.uc.un.sdk.ui.SDKActivity;

@RunWith(RobolectricTestRunner.class)
public class AdvertFragmentTest {

    @Test
    public void openAdvertRoutesEachKindOfClickUrl() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent details = open(host, "bookid:1002");
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1002", details.getStringExtra("bookId"));

        // "S1" comes back as series id "s1", and the series name is the advert's title "广告".
        Intent series = open(host, "series:S1");
        assertEquals(BookListActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("ACTION_MY_SPECIAL", series.getAction());
        assertEquals("s1", ((Special) series.getSerializableExtra("SER_DATA")).getSeriesID());
        assertEquals("广告", ((Special) series.getSerializableExtra("SER_DATA")).getSeriesName());

        Intent partner = open(host, "partnerid:partner01");
        assertEquals("ACTION_PARTNER_TYPE", partner.getAction());
        assertEquals("partner01", partner.getStringExtra("partner_id"));

        Intent web = open(host, "http:activity.bookapp.example/today");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://activity.bookapp.example/today", web.getStringExtra("prefix") + web.getStringExtra("url"));

        // Case in the path and query is kept in the web address, unlike the series id above.
        Intent mixed = open(host, "http:activity.bookapp.example/Today?Id=AbC");
        assertEquals("http://activity.bookapp.example/Today?Id=AbC", mixed.getStringExtra("prefix") + mixed.getStringExtra("url"));

        assertEquals(GameCenterActivity.class.getName(), open(host, "wall_ewan:1").getComponent().getClassName());
        assertEquals(SDKActivity.class.getName(), open(host, "wall_uc:1").getComponent().getClassName());
    }

    private static Intent open(Activity host, String clickUrl) {
        // The fifth argument, "广告", is the title the series case uses as the Special's name.
        AdvertFragment.openAdvert(new AdvertLocationItem(clickUrl, "covers/adv1.png", 1, 1, "广告", 320, 100), host);
        return shadowOf(host).getNextStartedActivity();
    }
}
