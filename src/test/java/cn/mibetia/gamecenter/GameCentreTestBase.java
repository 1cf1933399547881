/*
 * Sets up each game-centre SDK test under Robolectric and provides helpers the tests share. The
 * @Before method starts the stub server and resets SDK statics by reflection. openGameCentre
 * launches the screen the way a host app would, waitFor pumps the main looper until a condition
 * holds, and find and texts walk a view tree.
 */
package cn.mibetia.gamecenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.GameCentreServer;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.open.EWanGameCenterSdk;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.mibetia.gamecenter.ui.LoadMoreListView;

/**
 * Starts the replacement game-centre server, and clears the SDK's process-wide singletons, which
 * outlive a Robolectric test, so each test starts as a fresh process would.
 */
public abstract class GameCentreTestBase {

    protected GameCentreServer server;

    @Before
    public void startServer() throws Exception {
        server = GameCentreServer.start();
        server.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the SDK keeps its files on the SD card
        // Each named class must have a static field called "instance", and the later fields must
        // exist as named; otherwise Class.forName or getDeclaredField throws and setup fails for
        // every test.
        for (String name : new String[] { "helper.CacheManager", "helper.InstalledAppScanner", "helper.ImageCache",
                "helper.DownloadTaskManager", "download.DownloadManager2", "addownload.DownloadManager2" }) {
            setStatic("cn.mibetia.gamecenter." + name, "instance", null);
        }
        setStatic("cn.mibetia.gamecenter.activity.BaseActivity", "receiver", null);
        setStatic("cn.mibetia.gamecenter.config.GameCenterConfig", "defaultImage", null);
        // The lock map is emptied in place through the object the field holds, not set to null.
        Field locks = Class.forName("cn.mibetia.gamecenter.helper.RequestThrottle").getDeclaredField("lockMap");
        locks.setAccessible(true);
        ((Map<?, ?>) locks.get(null)).clear();
    }

    private static void setStatic(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds; the SDK's requests answer on their own threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Uses a 10-second wall-clock deadline. Each round runs the due main-looper tasks, checks
        // the condition, then sleeps 20 ms so the SDK's request threads can progress. A null or
        // false answer keeps waiting, and an exception from the condition ends the wait by
        // propagating.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The game centre as the host opens it, once its grid shows. */
    protected static GameCenterActivity openGameCentre() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // entryGameCenter is expected to start the game-centre activity. Its intent is taken from
        // the host's shadow and used to build the real screen.
        EWanGameCenterSdk.entryGameCenter(host, "42", EntryPositionType.NavigationBar);
        Intent started = shadowOf(host).getNextStartedActivity();
        final GameCenterActivity screen = Robolectric.buildActivity(GameCenterActivity.class, started).setup().get();
        // Advances the main looper by 600 ms of simulated time, so tasks posted with short delays
        // run before polling for the grid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the grid", () -> find(screen.getWindow().getDecorView(), LoadMoreListView.class) != null);
        return screen;
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Searches depth-first and returns the first match in child order. The root itself can
        // match, and a ListView can match, but its rows are not searched.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // Collects the text of every TextView, subclasses such as Button included, in depth-first
        // order. Unlike find, it also enters ListView rows.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
