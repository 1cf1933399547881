/*
 * Application subclass that runs process start-up and keeps process-wide state in static fields.
 * onCreate sets up paths, HTTP, preferences, background services, push handlers, the distribution
 * channel and image loading. Most steps are wrapped so one failure does not stop the rest. A
 * background thread migrates the database and moves an older unzip folder. Screen size, text
 * sizes, saved credentials, the current user and the config are then served through static
 * getters. Those getters return the defaults or null until onCreate or an activity has set them.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.LogUtil;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.db.DBHelper;
import com.pelverix.http.OKHttpUtil;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.util.ImageLoaderUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.pelverix.util.StringUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

public class SupperApplication extends BaseApplication {
    /**
     * Default text sizes in pixels, replaced in onCreate by 22dp and 20dp scaled by screen
     * density.
     */
    private static int textSizeLarge = 40;
    private static int textSizeSmall = 30;
    private static int minPaddingPx = 30;
    /**
     * Loaded from default preferences in onCreate; they stay null if nothing was saved or loading
     * failed.
     */
    private static String userName = null;
    private static String password = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    private static boolean tablet = false;

    public static int getTextSizeLarge() {
        return textSizeLarge;
    }

    public static int getTextSizeSmall() {
        return textSizeSmall;
    }

    public static int getMinPadding() {
        return minPaddingPx;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getPassword() {
        return password;
    }

    public boolean clearSavedCredentials() {
        // Removes only the stored keys; the static userName and password keep their values.
        // Preferences are first assigned in onCreate, before which this would hit a null
        // reference.
        return preferences.edit().remove("userName").remove("password").commit();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    private static void updateScreenSize(Context context) {
        Display display = ScreenUtil.getDisplay(context);
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /**
     * Uses the activity's window display, so the cached size follows the activity's current
     * orientation.
     */
    public static void updateScreenSizeFromActivity(Activity activity) {
        Display d = activity.getWindowManager().getDefaultDisplay();
        int w = d.getWidth();
        int h = d.getHeight();
        screenWidth = w;
        screenHeight = h;
        int orientation = activity.getResources().getConfiguration().orientation;
        // Only portrait and landscape are logged; other orientations update the size without a log
        // line.
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                //竖屏
                LogUtil.d(TAG, "竖屏=>width=" + w + ",height=" + h);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                //横屏
                LogUtil.d(TAG, "横屏=>width=" + w + ",height=" + h);
                break;
            }
        }
    }

    public static boolean isTablet() {
        return tablet;
    }

    public final static Object sharedLock = new Object();

    private SharedPreferences preferences = null;

    /**
     * Runs off the main thread so database migration and the folder move do not block start-up.
     */
    public static class InitWorker extends Thread {
        private Context context = null;

        public InitWorker(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void run() {
            DBHelper.migrateDatabase(context);
            try {
                // An older "books_unzip/" folder under the app dir is renamed to the current unzip
                // dir; failures are only printed.
                File file = new File(PathUtil.getAppDir() + "books_unzip/");
                if (file.exists()) {
                    file.renameTo(new File(PathUtil.getUnzipDir()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Default used when the manifest's UMENG_CHANNEL cannot be read; getChannel lower-cases it,
     * giving "self".
     */
    private static String channel = "SELF";

    /**
     * 推送的click处理
     */
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void dealWithCustomAction(Context context, UMessage msg) {
            // Custom text is split on ":": "bookid:123" opens book details for id 123, with a
            // fixed placeholder title.
            String custom = msg.custom;
            if (custom != null && custom.indexOf(":") >= 0) {
                String[] arr = custom.split(":");
                String type = arr[0];
                String value = arr[1];
                if ("bookid".equalsIgnoreCase(type)) {
                    Intent intent = BookDetailsActivity.getIntentById(SupperApplication.this.getApplicationContext(), value, "书名");
                    // A new task flag is needed because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    SupperApplication.this.startActivity(intent);
                } else if ("seriesid".equalsIgnoreCase(type)) {
                    try {
                        // Series values hold id and name joined by "#": "seriesid:42#Name" opens
                        // the list for series 42 named Name; parse errors in this branch are only
                        // printed.
                        String[] arr2 = value.split("#");
                        String id = arr2[0];
                        String name = arr2[1];
                        Special special = new Special();
                        special.setSeriesID(id);
                        special.setSeriesName(name);
                        Intent intent = BookListActivity.specialIntent(SupperApplication.this.getApplicationContext(), special);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        SupperApplication.this.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * 推送的MessageHandler处理
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
        }
    };

    public static String getChannel() {
        return StringUtil.toLowerSafe(channel);
    }

    @Override
    protected boolean isRecordErrLog() {
        return true;
    }

    private static Application application = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so getApplication works for everything initialised below.
        application = this;

        BookOpenInitTask.loadPreloadedBooks();
        ShareRefrenceUtil.init(this);
        OKHttpUtil.setContext(this);

        try {
            PathUtil.initBasePath(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PathUtil.createDirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The worker starts after the paths are set up, since it builds paths from PathUtil.
        new InitWorker(this).start();

        updateScreenSize(this);
        tablet = ScreenUtil.isTablet(this);
        try {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            // Sizes are dp times density truncated to int: at density 2.0 large is 44 px and small
            // is 40 px.
            textSizeLarge = (int) (22 * dm.density);
            textSizeSmall = (int) (20 * dm.density);
            minPaddingPx = ScreenUtil.dip2px(this, 30f);
            // Padding never drops below 30 px: at density 0.75, 30dp gives about 22 px, which is
            // raised to 30.
            if (minPaddingPx < 30) {
                minPaddingPx = 30;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The same preferences object is kept for clearSavedCredentials to use later.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            userName = preferences.getString("userName", null);
            password = preferences.getString("password", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startServices();

        LogUtil.d(TAG, "SupperApplication inited");

        try {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            // Handlers are registered on the push agent so notification clicks reach
            // notificationClickHandler.
            mPushAgent.setNotificationClickHandler(notificationClickHandler);
            mPushAgent.setMessageHandler(messageHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Reads the UMENG_CHANNEL manifest meta-data; on any failure the exception is ignored
            // and the channel keeps its previous value.
            String ch = applicationInfo.metaData.getString("UMENG_CHANNEL");
            channel = StringUtil.toLowerSafe(ch);
            LogUtil.d(TAG, "UMENG_CHANNEL=" + channel);
        } catch (Exception e) {

        }
        ImageLoaderUtil.initImageLoader(this);
    }

    private void startServices() {
        startService(new Intent(this, SettingService.class));
        startService(new Intent(this, TaskService.class));
    }

    private static User currentUser = null;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        SupperApplication.currentUser = currentUser;
    }

    public static String getCurrentUserId() {
        // Returns "" rather than null when no user is set, so callers can append it directly.
        return getCurrentUser() != null ? getCurrentUser().getUserID() : "";
    }

    private static final Object configLock = new Object();

    private static ConfigInfo configInfo = null;

    public static ConfigInfo getConfigInfo() {
        // Reads and writes share configLock, so a thread sees a fully published reference.
        synchronized (configLock) {
            return configInfo;
        }
    }

    public static Application getApplication() {
        return application;
    }

    public static void setConfigInfo(ConfigInfo configInfo) {
        // Null is ignored, so once a config has been set it cannot be cleared through this setter.
        if (configInfo != null) {
            synchronized (configLock) {
                SupperApplication.configInfo = configInfo;
            }
        }
    }

}
