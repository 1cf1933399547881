package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends StoreTestBase {

    @Test
    public void dailyRecommendationAndAdvertPagesLoad() throws Exception {
        WebView daily = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "每日一荐",
                "http://activity.bookapp.example/dayrecommend/today", false));
        assertEquals("http://activity.bookapp.example/dayrecommend/today", shadowOf(daily).getLastLoadedUrl());

        WebView advert = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "活动",
                "adv.bookapp.example/act", false, "http://"));
        assertEquals("http://adv.bookapp.example/act", shadowOf(advert).getLastLoadedUrl());
    }

    @Test
    public void autoLoginUrlCarriesTheUser() throws Exception {
        String user = login();
        WebView page = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "赢取大礼包", "http://huodong.bookapp.example/gift?id=7", true));
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("http://huodong.bookapp.example/gift?id=7&userFrom=android_aireader&userId=" + user
                + "&channelId=" + SupperApplication.getChannel(), shadowOf(page).getLastLoadedUrl());
    }

    static WebView open(Intent intent) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return (WebView) activity.findViewById(R.id.act_webview_wv);
    }
}
