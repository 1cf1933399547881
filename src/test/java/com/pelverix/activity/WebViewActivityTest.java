/*
 * Robolectric tests that open WebViewActivity from intents built by its createIntent overloads and
 * check the URL its WebView last loaded. One test covers a full address and a separate prefix
 * argument. Another, after login, expects the auto-login flag to add user and channel query
 * parameters. The third hands an .apk link to the page's WebViewClient and checks that the
 * DownloadManager queues that exact URL. The open helper does the work shared by all three: it
 * sets up the activity and returns the WebView with id act_webview_wv.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.InputStream;
import java.net.URL;

import stubs.server.books.BookServer;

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
        // login and waitFor come from StoreTestBase; the string login returns is the id the URL
        // must carry as userId.
        String user = login();
        WebView page = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "赢取大礼包", "http://huodong.bookapp.example/gift?id=7", true));
        // The auto-login URL is loaded some time after setup, so the test waits until any URL has
        // been loaded before comparing.
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Expected result: the original query "?id=7" is kept and the extra parameters follow it
        // with '&', ending with the application's channel.
        assertEquals("http://huodong.bookapp.example/gift?id=7&userFrom=android_aireader&userId=" + user
                + "&channelId=" + SupperApplication.getChannel(), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anApkLinkIsDownloadedByItsOwnUrl() throws Exception {
        BookServer.start();
        // Registers a package under the downloads provider's name with the shadow package manager,
        // so a lookup of that package finds it during the test.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        // The DownloadManager is taken from this service's context, and the service is destroyed
        // in the finally block even when an assertion fails.
        ServiceController<SettingService> service = Robolectric.buildService(SettingService.class).create();
        try {
            WebView page = open(WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "每日一荐",
                    "http://activity.bookapp.example/dayrecommend/today", false));
            // The client is called directly, the same way the WebView would call it for a link the
            // page follows.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, System.getProperty("books.server") + "/GoodBooks/apk/reader_2.apk");
            DownloadManager downloadManager = (DownloadManager) service.get().getSystemService(Context.DOWNLOAD_SERVICE);
            // Request 0 is the first request the shadow DownloadManager recorded; its URI must be
            // the link unchanged.
            String url = shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString();
            assertEquals(System.getProperty("books.server") + "/GoodBooks/apk/reader_2.apk", url);
            // The file is fetched from the BookServer stub; an APK is a zip archive, whose data
            // starts with the letter 'P'.
            InputStream apk = new URL(url).openStream();
            assertEquals('P', apk.read());
            apk.close();
        } finally {
            service.destroy();
        }
    }

    /**
     * setup() runs the activity through create, start and resume, so the layout exists and the
     * loaded URL can be read from the WebView's shadow.
     */
    static WebView open(Intent intent) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return activity.findViewById(R.id.act_webview_wv);
    }
}
