package com.pelverix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.activity.GuideActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.GameCentreServer;
import stubs.server.books.BookServer;

/**
 * The program's start (not a test; run it as the README says): the replacement servers come up,
 * GuideActivity is launched with the real SupperApplication, MainActivity is reached, the tab named
 * by -Dstart.tab (0 shelf, 1 hot, 2 categories, 3 search, 4 user centre) is picked, and the texts it
 * shows are printed and the screen saved as target/start-tab-N.png. The Umeng online parameters
 * (a stand-in that answers none set) are given as the app's online config would: adverts from the
 * book server, and the user centre's game item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        BookServer.start();
        GameCentreServer.start();
        int versionCode = SettingService.getVersionCodeOf(RuntimeEnvironment.getApplication());
        MobclickAgent.setConfigParamsForTest("adv_get_channel", "{\"" + versionCode + "\":\"1\"}");
        MobclickAgent.setConfigParamsForTest("cfg_usercenter_" + versionCode, "{\"versionId\":\"" + versionCode
                + "\",\"items\":[{\"channelId\":\"" + SupperApplication.getChannel() + "\",\"gameStatus\":1}]}");
        int tab = Integer.getInteger("start.tab", 0);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        settle(Duration.ofMillis(2500));
        Intent next = shadowOf(guide.getApplication()).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException("the splash did not move on to MainActivity");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.selectTab(tab);
        settle(Duration.ofMillis(500));

        System.out.println("== " + main.getClass().getSimpleName() + ", tab " + tab);
        View root = main.getWindow().getDecorView();
        printTexts(root);
        File png = new File(System.getProperty("start.out", "target"), "start-tab-" + tab + ".png");
        save(main, root, png);
        System.out.println("== screen saved as " + png.getPath());
    }

    /** Lets the background tasks answer and the main looper run what they post, then the clock move on. */
    private static void settle(Duration clock) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(clock);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(Activity activity, View root, File png) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
