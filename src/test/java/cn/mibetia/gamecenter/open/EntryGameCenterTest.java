package cn.mibetia.gamecenter.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.activity.GameCenterActivity;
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
        waitFor("page 2", () -> grid.getAdapter().getCount() == 4);
        assertEquals("2", server.requests("110002").get(1).get("page"));
        grid.onScroll(grid, 0, 4, 4);
        grid.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the end of the list", () -> grid.getFooterViewsCount() == 0);
        assertEquals("3", server.requests("110002").get(2).get("page"));
        assertEquals(3, grid.getAdapter().getCount());
        assertTrue(texts(grid.getAdapter().getView(2, null, grid)).contains("棋王"));
    }

    @Test
    public void closingBeforeTheDelayedStartRegistersNothing() throws Exception {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        EWanGameCenterSdk.entryGameCenter(host, "42", EntryPositionType.NavigationBar);
        android.content.Intent started = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<GameCenterActivity> c =
                org.robolectric.Robolectric.buildActivity(GameCenterActivity.class, started).setup();
        c.pause().stop().destroy(); // closed within the 500 ms splash
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertTrue(!w.intentFilter.hasAction(cn.mibetia.gamecenter.parse.DownloadReceiver.DOWNLOAD_ACTION));
        }
    }
}
