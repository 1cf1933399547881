/*
 * Opens ShowImageActivity with a test-server image URL in the IMAGE_TAG extra. It waits until the
 * frame's ImageView holds a bitmap 160 pixels wide, then checks that tapping the image finishes
 * the screen.
 */
package cn.mibetia.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.ui.ImageFrameView;

@RunWith(RobolectricTestRunner.class)
public class ShowImageActivityTest extends GameCentreTestBase {

    @Test
    public void showsTheImageAndClosesOnTap() throws Exception {
        Intent intent = new Intent().putExtra(ShowImageActivity.IMAGE_TAG, server.imageUrl("star_1"));
        ShowImageActivity screen = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();
        final ImageView image = find(screen.getWindow().getDecorView(), ImageFrameView.class).getImage();
        // The drawable becomes a BitmapDrawable only when loading completes, so the type check
        // serves as the loaded signal.
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        image.performClick();
        assertTrue(screen.isFinishing());
    }
}
