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
