/*
 * Base activity that registers every live instance with ActivityManager, keeps one package-added
 * receiver registered for the app while any such activity exists, saves download tasks whenever an
 * activity stops, and offers helpers for progress and alert dialogs. When a package is installed,
 * the receiver compares its name with downloaded tasks and with scanned game items. It marks each
 * match installed and sends a broadcast for it.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import cn.mibetia.gamecenter.download.DownloadConstants;
import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.helper.InstalledAppScanner;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;

import java.util.List;

public class BaseActivity extends Activity {
	
	private final String TAG = BaseActivity.class.getSimpleName();
	
	/**
	 * Static, so all subclasses share a single receiver; it is registered on the application
	 * context so that it is not tied to the activity that created it.
	 */
	private static PackageAddedReceiver receiver = null;
	
	ProgressDialog progressDialog = null;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		
		// Only the first activity created while no receiver exists registers one; later activities
		// reuse it.
		if (receiver == null) {
			receiver = new PackageAddedReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			// ACTION_PACKAGE_ADDED broadcasts carry a package: URI, and a filter without this data
			// scheme would not match them.
			filter.addDataScheme("package");
			getApplicationContext().registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Persists the task list each time any subclass leaves the foreground.
		DownloadTaskManager.getInstance(getApplicationContext()).saveTasks(getApplication());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		// The receiver is dropped only when the last tracked activity is destroyed; resetting it
		// to null lets the next onCreate register a new one.
		if (ActivityManager.isEmpty() && receiver != null) {
			getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 显示进度框
	 *
	 * @param msg 进度框信息
	 */
	protected void showProgress(final String msg) {
		// Posted to the UI thread so that worker threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An existing dialog is reused; a null message falls back to the built-in default
				// text.
				if (progressDialog == null) progressDialog = new ProgressDialog(BaseActivity.this);
				if (msg == null) {
					progressDialog.setMessage("\u6570\u636e\u52a0\u8f7d\u4e2d...");
				} else {
					progressDialog.setMessage(msg);
				}
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}

	/**
	 * 关闭进度框
	 */
	protected void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {

					}
					// Cleared so the next showProgress builds a new dialog; exceptions from
					// dismiss are swallowed.
					progressDialog = null;
				}
			}
		});

	}

	/**
	 * 显示提示框
	 *
	 * @param okListener 确定监听器
	 */
	protected void showConfirmDialog(final String msg, final DialogInterface.OnClickListener okListener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single button is passed as the left one, labelled with a fixed text.
				showMessageDialog(msg, "\u786e\u5b9a", okListener);
			}
		});

	}

	/**
	 * 显示提示框
	 *
	 * @param msg   提示信息
	 * @param buttonText 按钮文字
	 */
	protected void showMessageDialog(String msg, String buttonText,
			DialogInterface.OnClickListener l) {
		// The right button gets an empty label and a null listener, so buildAlertDialog leaves it
		// out.
		showAlertDialog(0, "\u63d0\u793a", msg, buttonText, l, "", null);
	}

	/**
	 * 显示提示框
	 */
	protected void showAlertDialog(int state, String title, String msg,
			String middleBtnText,
			DialogInterface.OnClickListener middleBtnListener,
			String rightBtnText,
			DialogInterface.OnClickListener rightBtnListener) {
		// Dialogs shown this way can never be cancelled with back or outside taps.
		buildAlertDialog(false, state, title, msg, middleBtnText,
				middleBtnListener, rightBtnText, rightBtnListener);
	}

	/**
	 * 建造提示框
	 *
	 * @param cancelable 提示框是否可取消
	 */
	protected void buildAlertDialog(boolean cancelable, int state,
			String title, String msg, String leftBtnText,
			DialogInterface.OnClickListener leftBtnListener,
			String rightBtnText,
			DialogInterface.OnClickListener rightBtnListener) {
		// The left text and listener become the negative button and the right pair the positive
		// one; a button is added only when both its text and its listener are non-null.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (leftBtnListener != null && leftBtnText != null) {
			builder.setNegativeButton(leftBtnText, leftBtnListener);
		}
		if (rightBtnListener != null && rightBtnText != null) {
			builder.setPositiveButton(rightBtnText, rightBtnListener);
		}
		builder.setCancelable(cancelable);
		// Only the most recently built dialog is kept in the field.
		dialog = builder.create();
		dialog.show();
	}
	
	private class PackageAddedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// For a package: URI, the scheme-specific part is the installed package name.
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			List<DownloadTask2> all = DownloadTaskManager.getInstance(context).getAllTasks();
			// One intent is reused for every matching task; the "downloadobj" extra is overwritten
			// before each send.
			Intent intentDownload = new Intent();
			intentDownload.setAction("ewan_gamecenter_apk_download_receiver_intent_filter");
			intentDownload.putExtra("code", DownloadConstants.STATE_INSTALLED);
			final String installTag = intentDownload
					.getStringExtra("ewan_install_tag");
			Logger.e(TAG, "===============================>install uid = " + installTag);
			for (DownloadTask2 task : all) {
				if (task.getState() != DownloadTask2.STATE_DOWNLOADED) {
					continue;
				}
				// App info is parsed from the APK file on first need and stored on the task.
				if (task.getAppInfo() == null) {
					task.setAppInfo(AppUtils.getApkInfo(context,task.getFilePath()));
				}
				if (task.getAppInfo() != null && task.getAppInfo().packageName.equals(packageName)) {
					task.setState(DownloadTask2.STATE_INSTALLED);// 传递安装成功的广播
					// A new DownloadTask2 built from the task is attached, rather than the task
					// itself.
					intentDownload.putExtra("downloadobj",new DownloadTask2(task));// 保存对下载对象
					context.getApplicationContext().sendBroadcast(
							intentDownload);
				}
			}

			// Stops when the scanner returns null or an empty list.
			if (null==InstalledAppScanner.getInstance(context).getGameItems(context) || !(InstalledAppScanner.getInstance(context).getGameItems(context).size()>0)){
				return;
			}else {
				for (GameItem game : InstalledAppScanner
						.getInstance(context).getGameItems(context)) {
					if (game.getState() != GameItem.STATE_DOWNLOADED) {
						continue;
					}
					// Items match by package name alone, and each match sends a separate update
					// broadcast that carries only the package name.
					if (game.getPackagename().equals(packageName)) {
						game.setState(GameItem.STATE_INSTALLED);
						Intent updateIntent = new Intent(); // 更新APK的广播
						updateIntent.setAction("ewan_gamecenter_apk_update_receiver_intent_filter");
						updateIntent.putExtra("code", DownloadConstants.STATE_INSTALLED);
						updateIntent.putExtra("updateobj_packagename",packageName);
						context.getApplicationContext().sendBroadcast(
								updateIntent);
					}
				}

			}
		}
	}
}
