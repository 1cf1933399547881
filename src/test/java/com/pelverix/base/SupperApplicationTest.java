package com.pelverix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.core.sdk.task.TaskService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SupperApplicationTest {

    @Test
    public void pushSeriesPayloadOpensTheSeriesList() throws Exception {
        SupperApplication app = (SupperApplication) RuntimeEnvironment.getApplication();
        java.lang.reflect.Field f = SupperApplication.class.getDeclaredField("notificationClickHandler");
        f.setAccessible(true);
        com.umeng.message.entity.UMessage msg = new com.umeng.message.entity.UMessage();
        msg.custom = "seriesid:s1#山与海";
        ((com.umeng.message.UmengNotificationClickHandler) f.get(app)).dealWithCustomAction(app, msg);
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(com.pelverix.activity.BookListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("s1", ((com.pelverix.model.Special) started.getSerializableExtra("SER_DATA")).getSeriesID());
    }

    @Test
    public void onCreateSetsUpPathsServicesAndImageLoader() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SupperApplication);
        assertEquals(app, SupperApplication.getApplication());

        assertTrue(new File(PathUtil.getCacheDir()).isDirectory());
        assertTrue(new File(PathUtil.getReadRecordConfPath()).getParentFile().isDirectory());

        assertEquals(SettingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(TaskService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertTrue(ImageLoader.getInstance().isInited());

    }
}
