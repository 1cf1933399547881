/*
 * Tests the settings screen, opened from the first item of the user centre's action bar menu. It
 * covers the about screen's version, cache clearing, feedback with its contact, the update check
 * and APK download, and keeping the push switch. The update test changes state that other tests
 * share: it installs a downloads-provider package, creates SettingService and makes BookServer
 * offer a release. Its finally block sets the release back to 0 and destroys the service, so later
 * checks find no newer version.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.ExtraConfig;
import com.pelverix.service.SettingService;
import com.pelverix.task.ExtraConfigTask;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends AccountJobsBase {

    private SettingActivity openSettings() throws Exception {
        openUserCentre();
        // Settings is the first child of the user centre's action bar menu.
        userCentre.getActionBarMenu().getChildItemView(0).performClick();
        return next(main, SettingActivity.class);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.act_setting_about).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The about screen shows the app name followed by the version name 1.0.
        assertEquals(about.getString(R.string.app_name) + " 1.0",
                ((TextView) about.findViewById(R.id.act_about_app_version_name_and_code)).getText().toString());
    }

    @Test
    public void clearTheCache() throws Exception {
        SettingActivity settings = openSettings();
        // A file is placed in the cache directory. Clearing must delete it but keep the directory
        // itself.
        File cached = new File(PathUtil.getCacheDir(), "book_list__free_1.dat");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.act_setting_clear_cache).performClick();
        await(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        assertTrue(new File(PathUtil.getCacheDir()).isDirectory());
    }

    @Test
    public void sendFeedbackWithTheContact() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.act_setting_feedback).performClick();
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.act_feedbook_et_content)).setText("字太小了");
        ((EditText) feedback.findViewById(R.id.act_feedbook_et_tel_phone)).setText("13800000000");
        ((EditText) feedback.findViewById(R.id.act_feedbook_et_qq)).setText("10001");
        feedback.getActionBarMenu().getChildItemView(0).performClick();
        await(feedback::isFinishing);
        assertEquals("反馈成功,谢谢你的宝贵意见!", ShadowToast.getTextOfLatestToast());
        // Phone and QQ are joined with "|" into the feedback agent's contact under the key
        // "plain".
        assertEquals("13800000000|10001", MainActivity.getFeedbackAgent(feedback).getUserInfo().getContact().get("plain"));
    }

    @Test
    public void checkForAnUpdateThenDownloadTheApk() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.act_setting_check_update).performClick();
        // With no release on the server yet, the check reports that the current version is the
        // latest.
        await(() -> "当前版本已是最新".equals(ShadowToast.getTextOfLatestToast()));

        // the app's own check, as it starts, against a server with a newer version out
        PackageInfo downloads = new PackageInfo();
        // A package under the downloads provider's name is registered with the package manager
        // before the update flow runs.
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        // The service is created before the release is published, and is destroyed in the finally
        // block.
        ServiceController<SettingService> service = Robolectric.buildService(SettingService.class).create();
        // Publishes version 2 with message 新版本. The APK URLs below end in reader_2.apk, so the
        // version number becomes part of the file name.
        BookServer.release(2, "新版本");
        try {
            // 检查更新 again: the update service offers the release, and its button queues the APK
            settings.findViewById(R.id.act_setting_check_update).performClick();
            await(() -> shownDialog("新版本") != null);
            shownDialog("新版本").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs whatever the button click posted to the main looper before the download
            // queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            DownloadManager settingsDownloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
            // The settings screen's own download manager holds the APK request as its first entry.
            assertTrue(shadowOf(shadowOf(settingsDownloads).getRequest(0)).getUri().toString().endsWith("/GoodBooks/apk/reader_2.apk"));

            openUserCentre();
            // Reopening the user centre brings up the software-update dialog, which carries the
            // release message.
            await(() -> shownDialog("软件更新") != null);
            AlertDialog dialog = shownDialog("软件更新");
            assertEquals("新版本", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("reader_new.apk已加入到下载队列中...", ShadowToast.getTextOfLatestToast());
            // This request is read from the service's download manager rather than the settings
            // screen's.
            DownloadManager downloadManager = (DownloadManager) service.get().getSystemService(Context.DOWNLOAD_SERVICE);
            String url = shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString();
            assertTrue(url.endsWith("/GoodBooks/apk/reader_2.apk"));
            // The URL is really fetched. APK files are ZIP archives, which begin with the byte
            // 'P'.
            InputStream apk = new URL(url).openStream();
            assertEquals('P', apk.read());
            apk.close();
        } finally {
            BookServer.release(0, "");
            service.destroy();
        }
    }

    @Test
    public void thePushSwitchIsKept() throws Exception {
        openSettings();
        // The setting's own controller is built from the intent main started, so the test can
        // drive pause and resume. The activity openSettings returned is not used.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        CheckBox push = controller.get().findViewById(R.id.act_setting_push_enable_cb);
        // Push starts on, so the first click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        // After each pause the test reads the stored config until it shows the switch's new state.
        controller.pause();
        await(() -> !pushEnabledOnFile(controller.get()));
        controller.resume();
        push.performClick();
        controller.pause();
        await(() -> pushEnabledOnFile(controller.get()));
    }

    private static boolean pushEnabledOnFile(SettingActivity settings) throws Exception {
        // Runs the config task synchronously in "r" mode and reads the push flag from the
        // ExtraConfig it returns.
        return ((ExtraConfig) new ExtraConfigTask(settings, "r", null).call()).getPushEnable();
    }
}
