/*
 * Exercises both tabs of the game manager screen against the test server. The downloads-tab tests
 * start a DownloadTask2 through AppOperations while the server holds the APK after 200 bytes. One
 * drives pause, resume, install and open through the row's SwitchButton; the other checks that a
 * task added while the empty tab is showing appears after switching tabs away and back. The
 * updates-tab tests install a package whose archive carries a packet id, run the background update
 * check, then follow the update button through download, install and open, or check that nothing
 * is requested when no such package exists. install and channelApk fake what the package installer
 * and a channel build would supply.
 */
package cn.mibetia.gamecenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.mibetia.gamecenter.GameCentreTestBase;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AppOperations;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.mibetia.gamecenter.ui.ContentListView;
import cn.mibetia.gamecenter.ui.GameItemView;
import cn.mibetia.gamecenter.ui.GameListView;
import cn.mibetia.gamecenter.ui.GameManagerItemView;
import cn.mibetia.gamecenter.ui.SwitchButton;
import cn.mibetia.gamecenter.ui.TabBar;

@RunWith(RobolectricTestRunner.class)
public class GameManagerTest extends GameCentreTestBase {

    /**
     * The Robolectric application. shadowOf(app) records the activities started from it, which the
     * assertions pop one by one.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTabPausesResumesInstallsAndOpens() throws Exception {
        GameCenterConfig.init(app, "42", EntryPositionType.Common);
        // The server stops sending after 200 bytes until releaseDownloads, so the task stays in
        // its downloading state while the screen opens.
        server.holdDownloadsAfter(200);
        String path = new File(Environment.getExternalStorageDirectory(), "ewangamecenter/apk/tiles.apk").getPath();
        final DownloadTask2 task = new DownloadTask2(app, 103, 3, 0, "", "方块消消", "1.0", server.apkUrl("tiles.apk"),
                path, 0, 0, 0, true);
        AppOperations.addDownloadTask(app, task);
        // Waiting for exactly 200 bytes confirms the task reached the hold point before the screen
        // is built.
        waitFor("the first bytes", () -> task.getDownloadedSize() == 200);

        GameManagerActivity screen = Robolectric.buildActivity(GameManagerActivity.class).setup().get();
        // Tab index 1 is the downloads tab. Its ContentListView appears only after the switch,
        // hence the wait that follows.
        find(screen.getWindow().getDecorView(), TabBar.class).selectTab(1, true);
        waitFor("the downloads tab", () -> find(screen.getWindow().getDecorView(), ContentListView.class) != null);
        final ListView list = find(screen.getWindow().getDecorView(), ContentListView.class);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("下载中"));
        button(list).getImageButton().performClick(); // pause
        server.releaseDownloads();
        // The pause click lands while the transfer is held at 200 bytes, and the hold is lifted
        // only afterwards. State 1 is the state in which the row shows 暂停中.
        waitFor("the pause", () -> task.getState() == 1);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("暂停中"));
        button(list).getImageButton().performClick(); // resume
        // State 2 is what the task reports once the resumed download completes.
        waitFor("the download", () -> task.getState() == 2);
        // Pops every start queued so far, so the next getNextStartedActivity returns only the
        // intent the install button starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }

        assertEquals("安装", button(list).getTextButton().getText().toString());
        button(list).getTextButton().performClick();
        // The install intent's data URI points at the downloaded file's path.
        assertEquals(path, shadowOf(app).getNextStartedActivity().getData().getPath());

        install("com.example.cw.tiles", "1.0", path);
        // install sends ACTION_PACKAGE_ADDED. The task reaches state 3 once that is handled, and
        // the label then reads 打开.
        waitFor("the installed state", () -> task.getState() == 3);
        assertEquals("打开", button(list).getTextButton().getText().toString());
        button(list).getTextButton().performClick();
        // Opening resolves the launcher activity that install registered, so the started component
        // belongs to the installed package.
        assertEquals("com.example.cw.tiles", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void downloadsTabOpenedEmptyShowsATaskStartedLater() throws Exception {
        GameCenterConfig.init(app, "42", EntryPositionType.Common);
        GameManagerActivity screen = Robolectric.buildActivity(GameManagerActivity.class).setup().get();
        TabBar tabs = find(screen.getWindow().getDecorView(), TabBar.class);
        tabs.selectTab(1, true);
        // The empty tab shows its placeholder text and no ContentListView, which the later wait
        // depends on.
        waitFor("the empty downloads tab", () -> texts(screen.getWindow().getDecorView()).contains("马上下载，享受游戏快感！"));

        server.holdDownloadsAfter(200);
        String path = new File(Environment.getExternalStorageDirectory(), "ewangamecenter/apk/tiles.apk").getPath();
        final DownloadTask2 task = new DownloadTask2(app, 103, 3, 0, "", "方块消消", "1.0", server.apkUrl("tiles.apk"),
                path, 0, 0, 0, true);
        AppOperations.addDownloadTask(app, task); // its progress broadcasts reach the open screen
        waitFor("the first bytes", () -> task.getDownloadedSize() == 200);
        // Leaving the tab and selecting it again makes the screen list the new task, shown by a
        // ContentListView appearing.
        tabs.selectTab(0, true);
        tabs.selectTab(1, true);
        waitFor("the new task", () -> find(screen.getWindow().getDecorView(), ContentListView.class) != null);
        // The hold is lifted at the end so the background transfer is not left blocked.
        server.releaseDownloads();
    }

    private static SwitchButton button(ListView list) {
        // Binds row 0 afresh on every call, so the button reflects the task's current state. The
        // SwitchButton holds both the image button (pause and resume) and the text button (install
        // and open).
        return ((GameManagerItemView) list.getAdapter().getView(0, null, list)).getButtonLayout().getTextImageButton();
    }

    @Test
    public void updatesTabDownloadsAnUpdateThenOpensIt() throws Exception {
        GameCenterConfig.init(app, "42", EntryPositionType.Common);
        // The star package's sourceDir is an archive that carries packet id p101, which makes it a
        // game the update check asks about.
        install("com.example.ewan.star", "1.0", channelApk("p101").getPath());
        checkUpdates();
        GameManagerActivity screen = Robolectric.buildActivity(GameManagerActivity.class).setup().get();
        // With an update found, the screen opens on the updates tab, whose GameListView appears
        // once loaded.
        waitFor("the updates tab", () -> find(screen.getWindow().getDecorView(), GameListView.class) != null);
        // Package names and packet ids are sent as comma-terminated lists, here with one entry
        // each.
        assertEquals("com.example.ewan.star,", server.requests("110005").get(0).get("packagename"));
        assertEquals("p101,", server.requests("110005").get(0).get("packetid"));
        ListView list = find(screen.getWindow().getDecorView(), GameListView.class);
        GameItemView row = (GameItemView) list.getAdapter().getView(0, null, list);
        // The row shows the installed 1.0 and the server's 2.0, each in a text with a space on one
        // side.
        assertTrue(texts(row).contains("1.0 "));
        assertTrue(texts(row).contains(" 2.0"));
        SwitchButton button = row.getButtonLayout().getTextImageButton();
        assertEquals("更新", button.getTextButton().getText().toString());

        button.getTextButton().performClick();
        // Updates are saved under ewangamecenter/updata, not the apk folder used by ordinary
        // downloads.
        String path = new File(Environment.getExternalStorageDirectory(), "ewangamecenter/updata/star.apk").getPath();
        // Each poll pops one started activity, so other starts are discarded until the install
        // intent for star.apk turns up.
        waitFor("the update's install", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && path.equals(next.getData().getPath());
        });

        // Installing 2.0 over 1.0 makes the row offer 打开. The row is bound again on each poll so
        // the current label is read.
        install("com.example.ewan.star", "2.0", path);
        waitFor("the opened state", () -> "打开".equals(((GameItemView) list.getAdapter().getView(0, null, list))
                .getButtonLayout().getTextImageButton().getTextButton().getText().toString()));
        ((GameItemView) list.getAdapter().getView(0, null, list)).getButtonLayout().getTextImageButton().getTextButton().performClick();
        assertEquals("com.example.ewan.star", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void noChannelGameInstalledMeansNothingToUpdate() throws Exception {
        GameCenterConfig.init(app, "42", EntryPositionType.Common);
        checkUpdates();
        GameManagerActivity screen = Robolectric.buildActivity(GameManagerActivity.class).setup().get();
        waitFor("the empty updates tab", () -> texts(screen.getWindow().getDecorView()).contains("你的游戏都是最新版，继续保持哦！"));
        // With no installed package carrying a packet id, the check sends no 110005 request at
        // all.
        assertEquals(0, server.requests("110005").size());
    }

    /** The check the game centre runs in the background before its manager button is pressed. */
    private void checkUpdates() throws Exception {
        // checkUpdate returns before its work is done, so the cached category info becoming
        // non-null is taken as the end of the check.
        UpdateOperate.checkUpdate(app);
        waitFor("the update check", () -> CacheManager.getInstance().getCategoryInfo(app) != null);
    }

    /** Installs a package with a launcher activity, as the package installer would, and announces it. */
    private void install(String packageName, String version, String sourceDir) {
        // Registers the package with the shadow package manager, with the versionName the update
        // assertions compare and a sourceDir pointing at the given archive.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher ResolveInfo makes a MAIN/LAUNCHER intent limited to this package resolve to
        // packageName.Main. The open assertions check the package of that activity.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, launcher);
        // The package-added broadcast carries a package: URI naming the installed package, for
        // receivers to pick up.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /** An installed channel game's archive: its packet id in assets/…cw_packetid.txt. */
    private File channelApk(String packetId) throws Exception {
        // The APK is a plain zip in the cache dir with one entry, the packet id written as UTF-8.
        File apk = new File(app.getCacheDir(), "installed-" + packetId + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ewan_cw_packetid.txt"));
            zip.write(packetId.getBytes("UTF-8"));
        }
        return apk;
    }
}
