/*
 * Drives the game detail screen under Robolectric. The first test clicks the right item of the
 * grid's first row in the game centre, checks that the started intent carries game id 102, then
 * opens that intent with openDetails. It checks the rendered name, version, size, description,
 * screenshot count and download label, and the packetid the server received. The second test opens
 * details for a game id the server does not know and follows the error dialog's negative button
 * until the screen finishes. openDetails initialises GameCenterConfig before building the activity
 * and is reused by DownloadGameTest.
 */
package cn.mibetia.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.mibetia.gamecenter.ui.GameDetailView;
import cn.mibetia.gamecenter.ui.GameRowView;
import cn.mibetia.gamecenter.ui.LoadMoreListView;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest extends GameCentreTestBase {

    @Test
    public void gridItemOpensDetailScreen() throws Exception {
        GameCenterActivity centre = openGameCentre();
        LoadMoreListView grid = find(centre.getWindow().getDecorView(), LoadMoreListView.class);
        // Each adapter row holds two games, and the right item of row 0 is the game with id 102.
        // The row is bound here through getView rather than taken from the screen.
        GameRowView row = (GameRowView) grid.getAdapter().getView(0, null, grid);
        row.getRightItem().performClick();
        // getNextStartedActivity removes and returns the oldest start the shadow recorded, so this
        // is the intent the click just started.
        Intent started = shadowOf(centre).getNextStartedActivity();
        assertEquals(102, started.getIntExtra("ewan_game_id", -1));

        GameDetailView view = openDetails(started);
        assertEquals("激流勇进", view.getName().getText().toString());
        assertEquals(" | V1.0", view.getLevelInfo().getText().toString());
        assertEquals("0M | 8600次下载", view.getInfo().getText().toString()); // whole megabytes of a small APK
        assertEquals("顺流而下。", view.getBriefTextView().getText().toString().trim());
        assertEquals(1, view.getHorizontalScrollLayoutView2().getImagesLayout().getChildCount());
        assertEquals("免费下载(0M)", view.getBigProgressButton().getButton().getText().toString());
        assertEquals("p102", server.requests("111003").get(0).get("packetid"));
    }

    @Test
    public void unknownGameEndsInTheErrorDialog() throws Exception {
        // The config must be set before buildActivity, because setup() runs onCreate right away.
        GameCenterConfig.init(RuntimeEnvironment.getApplication(), "42", EntryPositionType.Common);
        // Game id 999 has no entry on the test server, which sends the screen down its error path.
        Intent intent = new Intent().putExtra("ewan_game_id", 999).putExtra("ewan_image_id", 1);
        final GameDetailsActivity screen = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        // the progress dialog shows first
        waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "网络有点问题哦~".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is what finishes the screen. The wait below ends only when
        // isFinishing turns true.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the screen to close", screen::isFinishing);
        // The failed lookup still sent its game id, as the string "999".
        assertEquals("999", server.requests("111003").get(0).get("gameid"));
    }

    /** The detail screen for this intent, once its content shows; the host has set up the SDK before. */
    public static GameDetailView openDetails(Intent intent) throws Exception {
        GameCenterConfig.init(RuntimeEnvironment.getApplication(), "42", EntryPositionType.Common);
        GameDetailsActivity screen = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        // The detail view is the first child of the content frame and exists before any data
        // arrives. The wait polls its name field, which stays empty until the details load.
        final GameDetailView view = (GameDetailView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        waitFor("the details", () -> view.getName().getText().length() > 0);
        return view;
    }
}
