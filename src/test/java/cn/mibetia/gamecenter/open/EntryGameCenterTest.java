/*
 * Tests the game centre's first screen: its slideshow, and the paged grid that requests page after
 * page from 110002 as its footer comes into view, removing the footer once a page comes back
 * empty. Scrolling is simulated by calling onScroll and onScrollStateChanged directly with the
 * visible and total counts. One test flings the slideshow, detaches it and checks that it does not
 * flip while detached and that re-attaching keeps one page and one dot per game. The last enters
 * through EWanGameCenterSdk, destroys the screen before its delayed start, and checks that no
 * download receiver was registered.
 */
package cn.mibetia.gamecenter.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.parse.DownloadReceiver;
import cn.mibetia.gamecenter.ui.LoadMoreListView;
import cn.mibetia.gamecenter.ui.SlideBanner;

@RunWith(RobolectricTestRunner.class)
public class EntryGameCenterTest extends GameCentreTestBase {

    @Test
    public void entryGameCenterShowsSlideshowAndPagedGrid() throws Exception {
        GameCenterActivity screen = openGameCentre();
        final LoadMoreListView grid = find(screen.getWindow().getDecorView(), LoadMoreListView.class);
        assertTrue(find(screen.getWindow().getDecorView(), SlideBanner.class) != null);
        assertEquals(1, server.requests("110011").size());
        assertEquals("1", server.requests("110002").get(0).get("page"));
        assertEquals(2, grid.getAdapter().getCount() - 1); // four games in two rows, and the footer
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains("星际航线"));

        // the footer comes into view and the list comes to rest: page 2, then page 3, which is empty
        grid.onScroll(grid, 0, 3, 3);
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 2 adds one row, so three rows plus the footer gives a count of 4.
        waitFor("page 2", () -> grid.getAdapter().getCount() == 4);
        assertEquals("2", server.requests("110002").get(1).get("page"));
        grid.onScroll(grid, 0, 4, 4);
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page 3 has no games, so the footer is removed and the count drops to the three rows.
        waitFor("the end of the list", () -> grid.getFooterViewsCount() == 0);
        assertEquals("3", server.requests("110002").get(2).get("page"));
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(2, null, grid)).contains("棋王"));
    }

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough for three rows and the footer
    public void aPageThatLeavesTheFooterShowingFetchesTheNextAtOnce() throws Exception {
        GameCenterActivity screen = openGameCentre();
        final LoadMoreListView grid = find(screen.getWindow().getDecorView(), LoadMoreListView.class);
        // The same scroll as in the first test: the footer is visible at rest, which starts page
        // 2.
        grid.onScroll(grid, 0, 3, 3);
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // page 2 adds one row, too few to push the footer off the screen, so page 3 follows unasked
        waitFor("page 3", () -> server.requests("110002").size() == 3);
        waitFor("the end of the list", () -> grid.getFooterViewsCount() == 0);
    }

    @Test
    public void aSlideshowStopsWhenDetachedAndShowsEachGameOnceWhenAttachedAgain() throws Exception {
        GameCenterActivity screen = openGameCentre();
        SlideBanner banner = find(screen.getWindow().getDecorView(), SlideBanner.class);
        final ViewFlipper pages = (ViewFlipper) banner.getChildAt(0);
        ViewGroup dots = (ViewGroup) banner.getChildAt(1);
        // One slideshow page per game in the cached detail info.
        final int games = CacheManager.getInstance().getDetailInfo(screen).getItems().size();
        waitFor("the pages", () -> pages.getChildCount() == games);
        long t = SystemClock.uptimeMillis(); // a fling to the left hands flipping to the timed task
        // Down at x 300, a move to 200, and an up at 100 within 40 ms are dispatched as a leftward
        // fling.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 50, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 50, 0));
        // After the fling the flipper's own auto-flip is off, leaving flipping to the timed task.
        assertTrue(!pages.isFlipping());
        ViewGroup parent = (ViewGroup) banner.getParent();
        parent.removeView(banner);
        // The page shown at detach must stay the same through the next 20 idled seconds.
        int shown = pages.getDisplayedChild();
        Thread.sleep(8100); // the timed task flips only once 8 s of wall time pass after a fling
        // Advances the main looper one second at a time, so any flip queued for the detached
        // banner would run and be caught.
        for (int second = 0; second < 20; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, pages.getDisplayedChild());
        }
        // Re-attaching must not add a second set of pages or dots.
        parent.addView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(games, pages.getChildCount());
        assertEquals(games, dots.getChildCount());
    }

    @Test
    public void closingBeforeTheDelayedStartRegistersNothing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EWanGameCenterSdk.entryGameCenter(host, "42", EntryPositionType.NavigationBar);
        Intent started = shadowOf(host).getNextStartedActivity();
        // setup runs create, start and resume, and the screen is torn down right after.
        ActivityController<GameCenterActivity> c = Robolectric.buildActivity(GameCenterActivity.class, started).setup();
        c.pause().stop().destroy(); // closed within the 500 ms splash
        // Idling 600 ms passes the 500 ms delay, so the delayed start would run here if it were
        // still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // No registered receiver may listen for DOWNLOAD_ACTION.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(!w.intentFilter.hasAction(DownloadReceiver.DOWNLOAD_ACTION));
        }
    }
}
