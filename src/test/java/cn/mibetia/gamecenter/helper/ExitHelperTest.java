/*
 * Checks the exit flow. With nothing cached, the first showExitDialog starts the exit screen with
 * no ad item and sets off the gift list load into CacheManager. A second call then passes the
 * first promo item and the title. The exit screen built from that intent shows the title and the
 * ad image, and its right button both finishes the screen and runs the listener passed in.
 */
package cn.mibetia.gamecenter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.activity.ExitActivity;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.mibetia.gamecenter.ui.ExitAdView;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest extends GameCentreTestBase {

    @Test
    public void exitDialogShowsTheGiftAdAndExits() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GameCenterConfig.init(host, "42", EntryPositionType.Common);
        // Set by the exit listener, so the test can see that the callback ran.
        final AtomicBoolean exited = new AtomicBoolean();
        View.OnClickListener onExit = v -> exited.set(true);

        ExitHelper.showExitDialog(host, null, onExit); // nothing cached yet: no ad, the gift list loads
        assertNull(shadowOf(host).getNextStartedActivity().getSerializableExtra("item"));
        // The promo info appearing in the cache marks the gift list as loaded, which the second
        // call needs in order to carry an ad item.
        waitFor("the gift list", () -> CacheManager.getInstance().getPromoInfo() != null);

        ExitHelper.showExitDialog(host, "", onExit);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("您确定退出吗？", intent.getStringExtra("title"));
        assertEquals("g1", ((EWanAdItem) intent.getSerializableExtra("item")).getAdsid());
        ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
        final ExitAdView view = find(screen.getWindow().getDecorView(), ExitAdView.class);
        assertEquals("您确定退出吗？", view.getTextView().getText().toString());
        waitFor("the ad image", () -> view.getAdImage().getDrawable() instanceof BitmapDrawable);
        view.getRightButton().performClick();
        assertTrue(screen.isFinishing());
        assertTrue(exited.get());
    }
}
