/*
 * Hosts the app's five tab fragments and runs its startup work. On creation it starts the push,
 * feedback and Testin agents, then launches background tasks for update-channel lookup, cloud
 * version, progress sync, saved-user login, extra config and reader style. Each task is a static
 * nested subclass that holds the activity and routes its onSuccess result back: the channel result
 * picks the update path, and a successful login triggers an online progress sync. Static dialog
 * and APK-download helpers serve other screens too. The back key asks registered listeners before
 * the double-press exit, and onDestroy backs up the database on a separate thread.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.extra.task.DownloadTask;
import com.core.sdk.extra.task.filter.DownloadTaskFilter;
import com.core.sdk.extra.task.filter.TaskFilter;
import com.core.sdk.extra.task.model.TaskInfo;
import com.core.sdk.ui.TabAcitivty;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookHotFragmentNew;
import com.pelverix.fragment.BookSearchFragment;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.CategoryAndSpecialFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.CloundInfo;
import com.pelverix.model.ExtraConfig;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.DownloadParam;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckUpdateChannelTask;
import com.pelverix.task.CheckUpdateTask;
import com.pelverix.task.CloundInfoLoadTask;
import com.pelverix.task.ExtraConfigTask;
import com.pelverix.task.ReadStyleLoadTask;
import com.pelverix.task.UpdateProgressAutoTask;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReflectionUtil;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/*
 * 类描述：应用程序主界面容器
 */
public class MainActivity extends TabAcitivty {

	/**
	 * Created lazily by getFeedbackAgent, but onCreate always replaces it with an instance built
	 * on the application context and syncs it.
	 */
	private static FeedbackAgent feedbackAgent = null;
	/**
	 * Package-visible static so PushConfigLoad can toggle push once the config arrives; it stays
	 * null until initPush or getPushAgent runs.
	 */
	static PushAgent pushAgent = null;

	/**
	 * 跳转到该界面的intent对象
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	public static FeedbackAgent getFeedbackAgent(Context context) {
		if (feedbackAgent == null) {
			feedbackAgent = new FeedbackAgent(context);
		}
		return feedbackAgent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SupperApplication.updateScreenSizeFromActivity(this);
		initPush();
		// Tabs keep the order they are added in, and that position is the index used by
		// setTabIndex and selectTab, so 0 is the shelf and 4 is the user centre.
		addTab("书架", R.drawable.sl_tab_nav_item_bookshelf_res, R.color.tab_nav_item_bg_bottom, BookShelfFragment.class);
		addTab("热门", R.drawable.sl_tab_nav_item_hot_res, R.color.tab_nav_item_bg_bottom, BookHotFragmentNew.class);
		addTab("分类", R.drawable.sl_tab_nav_item_recommand_res, R.color.tab_nav_item_bg_bottom, CategoryAndSpecialFragment.class);
		addTab("搜索", R.drawable.sl_tab_nav_item_hot_res, R.color.tab_nav_item_bg_bottom, BookSearchFragment.class);
		addTab("我的", R.drawable.sl_tab_nav_item_usercenter_res, R.color.tab_nav_item_bg_bottom, UserCenterFragment.class);
		TestinAgent.init(getApplicationContext(), "YOUR_TESTIN_APP_KEY", SupperApplication.getChannel());
		feedbackAgent = new FeedbackAgent(getApplicationContext());
		feedbackAgent.sync();
		// The channel task decides which update path runs: a result of 2 leads to umengUpdate, and
		// 1 leads to checkCustomUpdate.
		checkUpdateChannel();
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		checkCloudVersion(this);
		// Restores the tab from the saved state's "tabIndex" key; a fresh start or a missing key
		// falls back to 0, the shelf.
		int tabIndex = 0;
		if (savedInstanceState != null) {
			tabIndex = savedInstanceState.getInt("tabIndex", 0);
		}
		setTabIndex(tabIndex);
		// An offline sync runs on every start; if a saved user then logs in successfully,
		// SavedUserLogin runs it again with online set to true.
		autoSyncProgress(false);
		loginSavedUser();
		loadExtraConfig();
		new ReaderStyleLoad(this, this).execute();
	}

	@Override
	public void onTabChanged(String tabIdPrefix) {
		super.onTabChanged(tabIdPrefix);
		// Any tab switch stops the Wi-Fi upload service, so an upload started from one tab does
		// not keep running after the user leaves it.
		WifiUploadService.stop(this);
	}

	private void logStoragePaths() {
		try {
			String defaultPath = IOUtil.getExternalStoragePath();
			LogUtil.e(tag, "defaultPath=" + defaultPath);
			StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is not part of the public StorageManager API, so it is reached by
			// reflection; any failure is caught below and only printed.
			String[] paths = (String[]) ReflectionUtil.invokeMethod("android.os.storage.StorageManager", "getVolumePaths", null, storageManager, null);
			if (paths != null) {
				for (String path : paths) {
					LogUtil.e(tag, "path=" + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void umengUpdate() {
		UmengUpdateAgent.setAppkey(null);
		UmengUpdateAgent.setChannel(null);
		UmengUpdateAgent.update(this);
	}

	final void checkCustomUpdate() {
		new CustomUpdateCheck(this, this).execute();
	}

	private void checkUpdateChannel() {
		new UpdateChannelCheck(this, this).execute();
	}

	private void initPush() {
		// Stores the instance in the static field that PushConfigLoad reads; push is enabled here
		// and may later be disabled by the loaded extra config.
		pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtil.d(tag, "device_token=" + device_token);
		pushAgent.onAppStart();
		pushAgent.setNoDisturbMode(22, 0, 8, 0);
	}

	public static PushAgent getPushAgent(Context context) {
		if (pushAgent == null) {
			pushAgent = PushAgent.getInstance(context);
		}
		return pushAgent;
	}

	private void loadExtraConfig() {
		new PushConfigLoad(this, this, "r", null).execute();
	}

	private void loginSavedUser() {
		String userName = SupperApplication.getUserName();
		String password = SupperApplication.getPassword();
		// A login is tried only when both name and password are non-empty; otherwise no login task
		// starts and progress sync stays offline.
		boolean hasCache = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password);
		if (hasCache) {
			new SavedUserLogin(this, this, userName, password).execute();
		}
	}

	@Override
	protected TabAcitivty.Fragment_Animation_Type getAnimationType() {
		return TabAcitivty.Fragment_Animation_Type.none;
	}

	void autoSyncProgress(boolean online) {
		new AutoProgressSync(this, this, online).execute();
	}

	@Override
	protected boolean getNeedDestoryOnTabChanged() {
		return false;
	}

	@Override
	protected ColorStateList getTextColorStateList() {
		return getResources().getColorStateList(R.drawable.sl_tab_nav_item_all_text_color);
	}

	public void selectTab(int index) {
		setTabIndex(index);
	}

	public static void checkCloudVersion(Context context) {
		new CloudVersionCheck(context).execute();
	}

	public static void showMessageDialog(String title, String msg, Context context) {
		AlertDialog dialog = LightAlertDialog.create(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new MessageOkListener());
		dialog.show();
	}

	/**
	 * Shows a two-button update prompt: "更新" passes the URL to downloadApkFile through
	 * UpdateDownloadListener, while "退出" only dismisses the dialog.
	 */
	public static void showUpdateDialog(final Context context, String msg, final String url) {
		AlertDialog dialog = LightAlertDialog.create(context);
		dialog.setTitle("软件更新");
		dialog.setMessage(msg);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "退出", new UpdateExitListener());
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "更新", new UpdateDownloadListener(url, context));
		dialog.show();
	}

	public static void addDownloadTask(Context context, String url, String fullLocalPath, String title) {
		// A URL that DownloadTask already knows is refused with a toast rather than queued twice.
		if (DownloadTask.isExistsByUrl(url)) {
			ToastUtil.show(context, "已在下载列表中，请勿重复添加！", 1);
		} else {
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.setName(title);
			DownloadTaskFilter taskFilter = new DownloadTaskFilter(context, taskInfo);
			new PlainDownloadTask(context, url, fullLocalPath, taskFilter).execute();
		}
	}

	public static void downloadApkFile(Context context, String url, String filename, String title, String description) {
		// 优先使用系统下载管理器，不可用时改用内置下载任务
		int enabled = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
		// Any state other than 0 or 1 triggers one attempt to set it to 0; a thrown error is
		// swallowed and the last value read decides the path.
		if (enabled != 0 && enabled != 1) {
			try {
				context.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads", 0, 0);
				enabled = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			} catch (Throwable e) {
			}
		}
		// Values 0 and 1 are PackageManager's default and enabled states; only these route the
		// download to the system download manager.
		boolean shouldUseSystemDownER = enabled == 0 || enabled == 1;
		if (!shouldUseSystemDownER) {
			addDownloadTask(context, url, PathUtil.getCacheDir() + filename, title);
		} else {
			// On the system path, duplicates are checked by URL in SettingService, which is
			// separate from the DownloadTask check used by addDownloadTask.
			if (SettingService.hasDownloadParam(url)) {
				ToastUtil.show(context, filename + "已在下载列表中，请勿重复添加！", 1);
				return;
			}
			ToastUtil.show(context, filename + "已加入到下载队列中...");
			// The file goes to an "AIReader/cache" subpath with the APK MIME type, so the system
			// can offer to install it.
			DownloadParam param = new DownloadParam(url, "AIReader/cache", filename, title, description, "application/vnd.android.package-archive");
			SettingService.startDownload(param);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Portrait is forced here, and the screen size is recorded again only when the orientation
		// actually had to change.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			SupperApplication.updateScreenSizeFromActivity(this);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private long lastBackPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			// Listeners are asked in insertion order because the map is a LinkedHashMap; the first
			// one that returns true consumes the key and skips the exit logic.
			if (backPressListeners.size() > 0) {
				Collection<OnBackPressListener> tmpArr = backPressListeners.values();
				for (OnBackPressListener listener : tmpArr) {
					if (listener.onBackPressed(keyCode, event)) {
						return true;
					}
				}
			}

			// The first press, or a press more than 3500 ms after the last one, only shows the
			// hint. Example: presses at t=1000 and t=3000 are 2000 ms apart, so the second exits;
			// presses at t=1000 and t=5000 are 4000 ms apart, so the second just shows the hint
			// again.
			if (lastBackPressTime == 0 || System.currentTimeMillis() - lastBackPressTime > 3500) {
				ToastUtil.show(this, "再按一次退出程序");
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			// Reset so that a later press after the exit event starts a fresh cycle.
			lastBackPressTime = 0;
			sendExitEvent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// Sent before super.onDestroy, while the activity can still act as the
		// MessageSendListener.
		SettingService.sendClearReadRecords((MessageSendListener) this);
		super.onDestroy();
		clearBackPressListeners();
		// Runs last and takes the application context, because the backup thread outlives this
		// destroyed activity.
		backupDatabase();
	}

	/**
	 * Keyed by id so each caller can replace or remove its own listener; putting an existing id
	 * replaces the listener but keeps its original position in the order.
	 */
	private final LinkedHashMap<String, OnBackPressListener> backPressListeners = new LinkedHashMap<>();

	public static interface OnBackPressListener {
		boolean onBackPressed(int keyCode, KeyEvent event);
	}

	public void addBackPressListener(String id, OnBackPressListener listener) {
		backPressListeners.put(id, listener);
	}

	public void removeBackPressListener(String id) {
		backPressListeners.remove(id);
	}

	private void clearBackPressListeners() {
		backPressListeners.clear();
	}

	private class BackupDatabaseThread implements Runnable {

		private Context context = null;

		public BackupDatabaseThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			// The source is the app's "ireader.db" file; if it is absent or empty, nothing is
			// copied and the log shows false.
			String srcPath = context.getDatabasePath("ireader.db").getAbsolutePath();
			File file = new File(srcPath);
			File desFile = new File(PathUtil.databasePath);
			boolean res = false;
			if (file.exists() && file.length() > 0) {
				// copyFile receives the destination path first and the source path second.
				res = IOUtil.copyFile(desFile.getAbsolutePath(), srcPath);
			}
			LogUtil.d(tag, "database backup=" + res);
		}
	}

	private void backupDatabase() {
		new Thread(new BackupDatabaseThread(getApplicationContext())).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TestinAgent.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TestinAgent.onStop(this);
	}

	/**
	 * Hands the loaded style to BookReadingActivityNew as its static current style, so the reader
	 * opens with it without loading it again.
	 */
	static class ReaderStyleLoad extends ReadStyleLoadTask {
		final MainActivity activity;

		ReaderStyleLoad(MainActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			openReader((ReaderStyle) data);
		}

		protected void openReader(ReaderStyle data) throws Exception {
			BookReadingActivityNew.setCurrentStyle(data);
		}

	}

	static class CustomUpdateCheck extends CheckUpdateTask {
		final MainActivity activity;

		CustomUpdateCheck(MainActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			showUpdateInfo((HashMap<String, String>) data);
		}

		@Override
		protected boolean shouldHandleError() {
			return false;
		}

		/**
		 * A dialog appears only when the result map holds both "CurrentVerDesc" and
		 * "CurrentVerURL"; an empty map or a missing key shows nothing.
		 */
		protected void showUpdateInfo(HashMap<String, String> data) throws Exception {
			if (data != null && data.size() != 0) {
				String message = data.get("CurrentVerDesc");
				String url = data.get("CurrentVerURL");
				if (message != null && url != null) {
					MainActivity.showUpdateDialog(activity, message, url);
				}
			}
		}
	}

	static class UpdateChannelCheck extends CheckUpdateChannelTask {
		final MainActivity activity;

		UpdateChannelCheck(MainActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			handleUpdateChannel((Integer) data);
		}

		@Override
		protected boolean shouldHandleError() {
			return false;
		}

		/**
		 * Channel 2 selects the Umeng updater and 1 the custom update check; any other value
		 * starts neither.
		 */
		protected void handleUpdateChannel(Integer channel) throws Exception {
			if (channel == 2) {
				activity.umengUpdate();
			} else if (channel == 1) {
				activity.checkCustomUpdate();
			}
		}
	}

	static class PushConfigLoad extends ExtraConfigTask {
		final MainActivity activity;

		PushConfigLoad(MainActivity activity, Context context, String mode, HashMap map) {
			super(context, mode, map);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			applyPushConfig((ExtraConfig) data);
		}

		/**
		 * Does nothing when the config is null or initPush has not yet set pushAgent; otherwise
		 * the config's push flag enables or disables push.
		 */
		protected void applyPushConfig(ExtraConfig data) throws Exception {
			if (data != null) {
				if (MainActivity.pushAgent != null) {
					if (data.getPushEnable()) {
						MainActivity.pushAgent.enable();
					} else {
						MainActivity.pushAgent.disable();
					}
				}
			}
		}
	}

	static class SavedUserLogin extends UserLoginTask {
		final MainActivity activity;

		SavedUserLogin(MainActivity activity, Context context, String loginName, String password) {
			super(context, loginName, password);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			onLoginSuccess((User) data);
		}

		/**
		 * Login errors are ignored, so a failed saved login at startup shows nothing to the user.
		 */
		@Override
		protected void onException(Exception e) throws RuntimeException {

		}

		/**
		 * Runs the base task's success handling first, then starts an online progress sync and
		 * removes the stored credentials through the application, logging whether they were
		 * removed.
		 */
		protected void onLoginSuccess(User data) throws Exception {
			super.onSuccess(data);
			activity.autoSyncProgress(true);
			SupperApplication app = (SupperApplication) activity.getApplication();
			if (app != null) {
				boolean rm = app.clearSavedCredentials();
				LogUtil.d(tag, "oldUsername And oldPassword removed=" + rm);
			}
		}
	}

	static class AutoProgressSync extends UpdateProgressAutoTask {
		final MainActivity activity;

		AutoProgressSync(MainActivity activity, Context context, boolean online) {
			super(context, online);
			this.activity = activity;
		}

		@Override
		protected void onSuccess(List<UpdateProgressParam> data) throws Exception {
			onAutoSyncDone(data);
		}

		@Override
		protected boolean shouldHandleError() {
			return false;
		}

		protected void onAutoSyncDone(List<UpdateProgressParam> data) throws Exception {
			LogUtil.d(tag, "自动同步任务已完成");
		}
	}

	static final class CloudVersionCheck extends CloundInfoLoadTask {
		CloudVersionCheck(Context context) {
			super(context);
		}

		@Override
		protected void onSuccess(Object data) throws Exception {
			compareVersion((CloundInfo) data);
		}

		protected void compareVersion(CloundInfo data) throws Exception {
			if (data != null) {
				// Both versions are parsed as floats, and a non-numeric string throws
				// NumberFormatException out of onSuccess; the two values are only logged.
				float bestNewVersion = Float.parseFloat(data.getCurrentVer());
				float currentVersion = Float.parseFloat(SettingService.getVersionNameOf(getContext()));
				LogUtil.d(tag, "currentVersion=" + currentVersion + " bestNewVersion=" + bestNewVersion);
			}
		}
	}

	static final class MessageOkListener implements DialogInterface.OnClickListener {
		MessageOkListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static final class UpdateExitListener implements DialogInterface.OnClickListener {
		UpdateExitListener() {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static final class UpdateDownloadListener implements DialogInterface.OnClickListener {
		final String url;
		final Context context;

		UpdateDownloadListener(String url, Context context) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String url = this.url;
			String title = "书香云集-更新";
			String description = "最给力的阅读软件";
			// The update is always saved as "reader_new.apk"; downloadApkFile picks either the
			// system download manager or the in-app task.
			MainActivity.downloadApkFile(context, url, "reader_new.apk", title, description);
		}
	}

	static final class PlainDownloadTask extends DownloadTask {

		PlainDownloadTask(Context context, String url, String fullLocalPath, TaskFilter filter) {
			super(context, url, fullLocalPath, filter);
		}

	}

}
