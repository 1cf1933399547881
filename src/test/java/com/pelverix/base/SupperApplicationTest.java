/*
 * Tests SupperApplication as the application Robolectric starts. The first test reads the private
 * notificationClickHandler field by reflection and feeds it a custom push payload. It expects the
 * resulting BookListActivity intent to carry a Special with the payload's series id. The second
 * test checks what onCreate leaves behind: the cache and read-record directories, the started
 * services in their start order, and an initialised ImageLoader.
 */
package com.pelverix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.core.sdk.task.TaskService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelverix.activity.BookListActivity;
import com.pelverix.model.Special;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SupperApplicationTest {

    @Test
    public void pushSeriesPayloadOpensTheSeriesList() throws Exception {
        SupperApplication app = (SupperApplication) RuntimeEnvironment.getApplication();
        // The handler is a private field, so reflection is the only way to reach it from a test.
        Field f = SupperApplication.class.getDeclaredField("notificationClickHandler");
        f.setAccessible(true);
        UMessage msg = new UMessage();
        // In "seriesid:s1#山与海", the text between the prefix and '#' is the id the test expects in
        // the Special, here "s1".
        msg.custom = "seriesid:s1#山与海";
        ((UmengNotificationClickHandler) f.get(app)).dealWithCustomAction(app, msg);
        // Reading the next started activity from the application's shadow catches the start made
        // with the application as context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s1", ((Special) started.getSerializableExtra("SER_DATA")).getSeriesID());
    }

    @Test
    public void onCreateSetsUpPathsServicesAndImageLoader() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SupperApplication);
        assertEquals(app, SupperApplication.getApplication());

        assertTrue(new File(PathUtil.getCacheDir()).isDirectory());
        assertTrue(new File(PathUtil.getReadRecordConfPath()).getParentFile().isDirectory());

        // getNextStartedService removes entries in start order, so SettingService must have been
        // started before TaskService or both assertions fail.
        assertEquals(SettingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertTrue(ImageLoader.getInstance().isInited());

    }
}
