/*
 * Follows a game download started from the detail screen's big button. The APK must land under
 * ewangamecenter/apk with the server's exact bytes, the click and completion reports must arrive,
 * and an install intent must start, then start again on a second click. The second test holds the
 * transfer after 300 bytes, pauses, and checks that resuming asks the server only for the part
 * missing from the .edf file. details builds the intent the detail screen reads, apkFile maps a
 * name into the download folder, and installIntents drains the started activities and keeps only
 * APK installs.
 */
package cn.mibetia.gamecenter.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.activity.GameDetailsTest;
import cn.mibetia.gamecenter.ui.GameDetailView;

@RunWith(RobolectricTestRunner.class)
public class DownloadGameTest extends GameCentreTestBase {

    @Test
    public void downloadIsReportedThenInstalled() throws Exception {
        GameDetailView view = GameDetailsTest.openDetails(details(103));
        final Button big = view.getBigProgressButton().getButton();
        big.performClick();
        // The label 安  装, with two spaces, is what the button shows once the file is complete.
        waitFor("the download to finish", () -> big.getText().toString().equals("安  装"));
        File apk = apkFile("tiles.apk");
        assertArrayEquals(server.apkBytes("tiles.apk"), Files.readAllBytes(apk.toPath()));
        // Exactly two 111004 reports are expected, with type 0 once and 1 once. They are compared
        // as a set, so their order does not matter.
        waitFor("the click and completion reports", () -> server.requests("111004").size() == 2);
        Set<String> types = new HashSet<String>();
        for (Map<String, String> report : server.requests("111004")) {
            types.add(report.get("type"));
        }
        assertEquals(new HashSet<String>(Arrays.asList("0", "1")), types);
        final List<Intent> installs = new ArrayList<Intent>();
        waitFor("the install", () -> installs.addAll(installIntents())); // started once the file is in place
        Intent install = installs.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());

        big.performClick(); // "安装" installs again
        // installIntents already drained the earlier starts, so the first install intent here
        // comes from this click.
        assertEquals(apk.getPath(), installIntents().get(0).getData().getPath());
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        server.holdDownloadsAfter(300);
        GameDetailView view = GameDetailsTest.openDetails(details(101));
        final Button big = view.getBigProgressButton().getButton();
        big.performClick();
        // The partial download is kept in star.apk.edf until it completes.
        final File part = apkFile("star.apk.edf");
        // 300 bytes matches the hold point, and the label must already show downloading before the
        // pause click.
        waitFor("the first bytes", () -> part.length() == 300 && big.getText().toString().startsWith("下载中"));
        big.performClick(); // pause
        server.releaseDownloads();
        waitFor("the pause", () -> big.getText().toString().equals("暂停中"));
        // The partial file's length at pause is the offset the resumed request must start from.
        long kept = part.length();

        big.performClick(); // resume
        waitFor("the download to finish", () -> big.getText().toString().equals("安  装"));
        assertArrayEquals(server.apkBytes("star.apk"), Files.readAllBytes(apkFile("star.apk").toPath()));
        // kept must be short of the full file, or the range check below would prove nothing.
        assertNotEquals(server.apkBytes("star.apk").length, kept);
        // Index 1 is the second transfer, the resume. Its Range runs from kept to the end, for
        // example bytes=300- if the file stayed at 300 bytes.
        assertEquals("bytes=" + kept + "-", server.apkRanges().get(1));
    }

    static Intent details(int gameId) {
        // The packet id is "p" plus the game id, so game 101 gets p101.
        return new Intent().putExtra("ewan_game_id", gameId).putExtra("ewan_image_id", 1).putExtra("ewan_packet_id", "p" + gameId);
    }

    static File apkFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "ewangamecenter/apk/" + name);
    }

    static List<Intent> installIntents() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> found = new ArrayList<Intent>();
        // Pops starts until none are left, so later calls see only new ones. Intents of any other
        // type are dropped.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) {
                found.add(intent);
            }
        }
        return found;
    }
}
