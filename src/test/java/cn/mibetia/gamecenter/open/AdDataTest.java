/*
 * Covers the public ad API of EWanGameCenterSdk against the test server. fetch turns each
 * callback-style getter into a blocking call by storing the delivered list in an AtomicReference
 * and waiting until it is set. The tests check that the four ad slots are delivered and a repeated
 * call sends no new requests, and that a re-attached BannerView does not duplicate its ads. They
 * also check that an empty partner id yields null with no ad request, that ad clicks start the
 * details or the centre and are reported, that an ad download notifies, installs and reports, and
 * that getImageBitmap loads an image.
 */
package cn.mibetia.gamecenter.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.bean.AdSlotList;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.ui.BannerView;

@RunWith(RobolectricTestRunner.class)
public class AdDataTest extends GameCentreTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theFourGettersDeliverTheirAdLists() throws Exception {
        // Each fetch completes before the next begins, so the 111012 requests are recorded in this
        // order.
        List<EWanAdItem> bookrack = fetch(l -> EWanGameCenterSdk.getBookrackAdData(app, "42", l));
        List<EWanAdItem> hot = fetch(l -> EWanGameCenterSdk.getHotAdData(app, "42", l));
        List<EWanAdItem> recommend = fetch(l -> EWanGameCenterSdk.getRecommendAdData(app, "42", l));
        List<EWanAdItem> subject = fetch(l -> EWanGameCenterSdk.getSubjectAdData(app, "42", l));
        assertEquals("方块消消", bookrack.get(0).getAdstitle());
        assertEquals(1, bookrack.get(0).getTotype());
        assertEquals(Arrays.asList("a51", "a52"), Arrays.asList(hot.get(0).getAdsid(), hot.get(1).getAdsid()));
        assertEquals(102, recommend.get(0).getGameid());
        assertEquals(0, subject.size()); // the subject slot has no ads today
        List<String> types = new ArrayList<String>();
        server.requests("111012").forEach(r -> types.add(r.get("adstype")));
        // The four slots are requested with adstype 4 through 7, in the order they were fetched.
        assertEquals(Arrays.asList("4", "5", "6", "7"), types);

        fetch(l -> EWanGameCenterSdk.getHotAdData(app, "42", l)); // answered from the cache
        // The counts stay at 4 and 1 after a fifth fetch, so the hot list came back without a new
        // 111012 request, and 110001 was sent once across all five.
        assertEquals(4, server.requests("111012").size());
        assertEquals(1, server.requests("110001").size());
    }

    @Test
    public void aBannerAttachedAgainShowsEachAdOnce() throws Exception {
        fetch(l -> EWanGameCenterSdk.getHotAdData(app, "42", l)); // the SDK is set up for partner 42
        final AtomicReference<Object> got = new AtomicReference<Object>();
        // The wait below accepts only an AdSlotList, so an error message stored by onFailure does
        // not end it.
        ServerRequests.loadUserProfile(app, new AdRequestCallback() {
            public void onSuccess(AdResponse response) {
                got.set(response);
            }

            public void onFailure(int errorCode, String errorMessage) {
                got.set(errorMessage);
            }
        });
        waitFor("the banner ads", () -> got.get() instanceof AdSlotList);
        // The number of slot items is the number of children the banner must hold, both before and
        // after re-attaching.
        final int ads = ((AdSlotList) got.get()).getItems().size();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView banner = new BannerView(host);
        host.setContentView(banner);
        waitFor("the banners", () -> banner.getChildCount() == ads);
        ViewGroup parent = (ViewGroup) banner.getParent();
        // Removing and re-adding the banner detaches and attaches it again. Idling the main looper
        // then runs whatever that queued, after which the count must still equal ads, not twice
        // that.
        parent.removeView(banner);
        parent.addView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ads, banner.getChildCount());
    }

    @Test
    public void aRejectedConfigGivesNull() throws Exception {
        // The sentinel tells "no answer yet" apart from a null answer, which a plain
        // AtomicReference starting at null could not.
        final AtomicReference<Object> got = new AtomicReference<Object>("nothing yet");
        // An empty partner id is the rejected config. The listener receives null, and no 111012
        // request is sent.
        EWanGameCenterSdk.getHotAdData(app, "", list -> got.set(list));
        waitFor("the answer", () -> !"nothing yet".equals(got.get()));
        assertNull(got.get());
        assertEquals(0, server.requests("111012").size());
    }

    @Test
    public void adClickEventOpensTheDetailScreenOrTheCentre() throws Exception {
        List<EWanAdItem> hot = fetch(l -> EWanGameCenterSdk.getHotAdData(app, "42", l));
        // The first hot item leads to the details of game 101, and the second starts the game
        // centre instead.
        EWanGameCenterSdk.adClickEvent(app, hot.get(0));
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(101, details.getIntExtra("ewan_game_id", -1));
        EWanGameCenterSdk.adClickEvent(app, hot.get(1));
        assertEquals(GameCenterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Each click is reported under 110010, two in all, with datatype 1.
        waitFor("the click reports", () -> server.requests("110010").size() == 2);
        assertEquals("1", server.requests("110010").get(0).get("datatype"));
    }

    @Test
    public void adDownloadShowsItsNotificationThenInstalls() throws Exception {
        List<EWanAdItem> bookrack = fetch(l -> EWanGameCenterSdk.getBookrackAdData(app, "42", l));
        // A 100-byte hold keeps the download running, so its progress notification stays up.
        server.holdDownloadsAfter(100);
        EWanGameCenterSdk.adClickEvent(app, bookrack.get(0));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the progress notification", () -> shadowOf(notifications).size() == 1);
        server.releaseDownloads();
        // Ad downloads go to ewangamecenter/adapk, apart from the apk folder used by the manager.
        final File apk = new File(Environment.getExternalStorageDirectory(), "ewangamecenter/adapk/tiles.apk");
        // Each poll pops one started activity and keeps waiting until it is an ACTION_VIEW on the
        // downloaded file.
        waitFor("the install", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction()) && apk.getPath().equals(next.getData().getPath());
        });
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(Arrays.equals(server.apkBytes("tiles.apk"), Files.readAllBytes(apk.toPath())));
        // The downloaded report has datatype 2, and the installed report waited for below has 3.
        waitFor("the downloaded report", () -> server.requests("110010").stream().anyMatch(r -> "2".equals(r.get("datatype"))));

        // the user installs it: reported, and the game opens
        PackageInfo info = new PackageInfo();
        // Fakes the install as GameManagerTest.install does, but without versionName or sourceDir.
        info.packageName = "com.example.cw.tiles";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = info.packageName;
        launcher.activityInfo.name = info.packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName), launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));
        waitFor("the installed report", () -> server.requests("110010").stream().anyMatch(r -> "3".equals(r.get("datatype"))));
        // After the installed report, the next started activity must belong to the installed
        // package.
        assertEquals(info.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void getImageBitmapLoadsTheImage() throws Exception {
        final AtomicReference<Bitmap> got = new AtomicReference<Bitmap>();
        EWanGameCenterSdk.getImageBitmap(app, server.imageUrl("ad_a41"), got::set);
        waitFor("the bitmap", () -> got.get() != null);
        assertEquals(160, got.get().getWidth());
    }

    /**
     * The shape of an SDK getter with context and partner already bound, so fetch can call any of
     * the four.
     */
    interface Getter {
        void get(EWanPublicAdDataListener listener);
    }

    /**
     * Blocks until the listener delivers a non-null list. A null delivery would never end the
     * wait, which is why aRejectedConfigGivesNull uses its own sentinel.
     */
    private List<EWanAdItem> fetch(Getter getter) throws Exception {
        final AtomicReference<List<EWanAdItem>> got = new AtomicReference<List<EWanAdItem>>();
        getter.get(got::set);
        waitFor("the ads", () -> got.get() != null);
        return got.get();
    }
}
