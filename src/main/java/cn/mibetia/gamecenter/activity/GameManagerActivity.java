/*
 * Builds a two-tab manager screen: tab 0 lists installed games with updates and tab 1 lists
 * download tasks, both drawn into the shared contentLayout. Each show method runs on the UI
 * thread, clears contentLayout and rebuilds it from cached lists and reused list views.
 * initContent creates three broadcast receivers whose callbacks refresh a list only while its tab
 * is selected, and onDestroy unregisters them. When no update data exists yet, loadUpgradeList
 * starts UpdateOperate.checkUpdate on a background thread, and the check-finished callback redraws
 * tab 0 if it is selected.
 */
package cn.mibetia.gamecenter.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.gamecenter.adapter.AppListAdapter;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AppOperations;
import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.helper.InstalledAppScanner;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.parse.CheckUpdateReceiver;
import cn.mibetia.gamecenter.parse.DownloadReceiver;
import cn.mibetia.gamecenter.parse.UpdateReceiver;
import cn.mibetia.gamecenter.ui.ContentListView;
import cn.mibetia.gamecenter.ui.GameListView;
import cn.mibetia.gamecenter.ui.GameManagerPageView;
import cn.mibetia.gamecenter.ui.TabBar;

import java.io.File;
import java.util.List;

public class GameManagerActivity extends BaseActivity {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	final String TAG = GameManagerActivity.class.getSimpleName();

	private GameManagerPageView managerLayout;
	LinearLayout contentLayout;
	TabBar tabView;
	ContentListView downloadListView;
	/**
	 * Stays null until showGameList first fetches it; it is fetched again only while null or
	 * empty.
	 */
	List<DownloadTask2> downloadTasks = null;
	/**
	 * Null means no scan result yet, and an empty list means no updates; the shown code never
	 * resets it to null, so once set it is kept for the activity's life.
	 */
	List<GameItem> upgradeList = null;
	GameListView upgradeListView;
	/**
	 * The three receivers are kept in fields so onDestroy can unregister them.
	 */
	private DownloadReceiver downloadReceiver = null;
	private UpdateReceiver updateReceiver = null;
	private CheckUpdateReceiver checkUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		managerLayout = new GameManagerPageView(this);
		// Container that both tabs empty and refill each time they are shown.
		contentLayout = managerLayout.getListviewLayout();

		setContentView(managerLayout);
		initContent();

	}

	private void initContent() {
		Logger.e(TAG, "initContent");
		// Runs before any tab is selected, so a scan or background check may already be under way
		// when showUpgradeList first runs.
		loadUpgradeList();

		tabView = managerLayout.getCustomHorizontalTab();
		tabView.setTabSelectBackground(BitmapLoader.loadAssetDrawable(this,
				"ewangamecentersdk/ewan_game_manager_type_bg_sel.9.png"));
		tabView.setTabUnselectBackground(BitmapLoader.loadAssetDrawable(this,
				"ewangamecentersdk/ewan_game_manager_type_bg_nor.9.png"));
		tabView.setSplitLineColor(Color.BLACK);
		tabView.setTabTextColors(Color.WHITE, 0xFF9BC9FB);
		tabView.setTabTips(new String[] { "更新管理", "下载管理" });
		tabView.setTabTipsSize(18.0F);
		tabView.setCallback(new TabBar.OnTabSelectListener() {

			@Override
			public void onTabSelected(int index) {
				if (index == 0) {
					showUpgradeList();
				} else {
					showGameList();
				}
			}
		});
		// Selects the update tab (index 0) at start.
		tabView.selectTab(0, true);

		// The title bar's left button and its title text both close the screen.
		View.OnClickListener close = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		managerLayout.getTitleBarView().getLeftButton()
				.setOnClickListener(close);
		managerLayout.getTitleBarView().getTitleTv().setOnClickListener(close);

		downloadReceiver = new DownloadReceiver(this,
				new DownloadReceiver.DownloadListener() {
					@Override
					public void onDownloadResult(int result,
							DownloadTask2 task) {
						// Refreshes only when the download tab is showing and its list view has
						// been built, since downloadListView is null until showGameList creates
						// it.
						if (tabView.getCurrentSelectIndex() == 1 && downloadListView != null) {
							downloadListView.notifyDataSetChanged();
						}
					}
				});

		updateReceiver = new UpdateReceiver(this, new UpdateReceiver.UpdateListener() {
			@Override
			public void onUpdateResult(int result, String msg) {
				// Same guard as the download listener, applied to tab 0 and upgradeListView.
				if (tabView.getCurrentSelectIndex() == 0 && upgradeListView != null) {
					upgradeListView.notifyDataSetChanged();
				}
			}
		});
		
		checkUpdateReceiver=new CheckUpdateReceiver(this, new CheckUpdateReceiver.CheckUpdateListener() {
			@Override
			public void onCheckUpdateFinished() {
				// The callback may arrive off the UI thread, so the tab check is posted with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (tabView.getCurrentSelectIndex() == 0) {
							showUpgradeList();
						}
					}
				});
			}
		});
	}

	/**
	 * Picks one of three displays: a spinner with loading text when upgradeList is still null
	 * after a rescan, an up-to-date message when it is empty, or the reused GameListView
	 * otherwise.
	 */
	final void showUpgradeList() {
		runOnUiThread(new Runnable() {
			public void run() {
				contentLayout.removeAllViews();

				// Only a null list is rescanned; a non-null list, even an empty one, is shown as
				// it stands.
				if (upgradeList == null) {
					upgradeList = InstalledAppScanner.getInstance(
							GameManagerActivity.this).getGameItems(
							GameManagerActivity.this);
				}

				if (upgradeList == null) {
					Logger.e(TAG, "没有数据");
					LinearLayout holder = new LinearLayout(
							GameManagerActivity.this);
					holder.setGravity(Gravity.CENTER);
					holder.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					holder.setLayoutParams(params);
					ProgressBar p = new ProgressBar(GameManagerActivity.this);
					p.setLayoutParams(params);
					holder.addView(p);
					TextView loadingInfo = new TextView(
							GameManagerActivity.this);
					loadingInfo.setLayoutParams(params);
					loadingInfo.setText("努力显示中...");
					loadingInfo.setTextColor(Color.BLACK);
					holder.addView(loadingInfo);
					contentLayout.addView(holder);
					// upgradeList is still null here, so loadUpgradeList scans again and, if that
					// also yields null, starts another check thread; each null redraw can start
					// one.
					loadUpgradeList();
				} else {
					if (upgradeList.size() <= 0) {
						Logger.e(TAG, "没有升级任务");
						TextView loadingInfo = new TextView(
								GameManagerActivity.this);
						loadingInfo.setText("你的游戏都是最新版，继续保持哦！");
						loadingInfo.setTextColor(Color.BLACK);
						contentLayout.addView(loadingInfo);
					} else {
						// Created once and re-added after each removeAllViews, so its state
						// survives tab switches.
						if (upgradeListView == null) {
							upgradeListView = new GameListView(
									GameManagerActivity.this);
						}
						contentLayout.addView(upgradeListView);
					}
				}
			}
		});
	}

	/**
	 * Draws tab 1: an empty-state message when no tasks exist, otherwise the reused
	 * ContentListView with its long-click delete and action listeners.
	 */
	final void showGameList() {
		runOnUiThread(new Runnable() {
			public void run() {
				contentLayout.removeAllViews();

				// The task list is fetched again while it is missing or empty. Other later changes
				// reach it only through the delete path below.
				if (downloadTasks == null || downloadTasks.isEmpty()) {
					downloadTasks = DownloadTaskManager.getInstance(
							GameManagerActivity.this).getAllTasks();
				}
				if (downloadTasks == null || downloadTasks.size() <= 0) {
					Logger.e(TAG, "没有任务");
					TextView loadingInfo = new TextView(
							GameManagerActivity.this);
					loadingInfo.setText("马上下载，享受游戏快感！");
					loadingInfo.setTextColor(Color.BLACK);
					contentLayout.addView(loadingInfo);
				} else {
					if (downloadListView == null) {
						downloadListView = new ContentListView(
								GameManagerActivity.this);
					}
					contentLayout.addView(downloadListView);

					// Both listeners are set again on every call to showGameList, replacing the
					// ones set before.
					downloadListView
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										final int position, long arg3) {
									Logger.e(TAG, "long");
									Logger.e(TAG, "arg2 = " + position);
									Logger.e(TAG, "arg3 = " + arg3);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											GameManagerActivity.this);
									builder.setTitle("温馨提示");
									builder.setMessage("您确定删除该项吗?");
									builder.setCancelable(false);
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The item is looked up by the long-pressed position
													// only when the dialog is confirmed, so the list
													// must not change between the press and the
													// confirmation.
													final DownloadTask2 task = downloadListView
															.getItemAt(position);
													// Persistent tasks are paused (pauseDownload) before
													// removal. Both the file path and the path plus
													// APK_SUFFIX are deleted. Other tasks delete only
													// the plain file path.
													if (task.isPersistent()) {
														AppOperations
																.pauseDownload(
																		GameManagerActivity.this,
																		task);
														DownloadTaskManager
																.getInstance(
																		GameManagerActivity.this)
																.removeTaskAt(
																		position);
														final File file = new File(
																task.getFilePath());
														final File apkfile = new File(
																task.getFilePath()
																		+ GameCenterConfig.APK_SUFFIX);

														if (apkfile.exists()) {
															apkfile.delete();
														}

														if (file.exists()) {
															file.delete();
														}

													} else {
														DownloadTaskManager
																.getInstance(
																		GameManagerActivity.this)
																.removeTaskAt(
																		position);
														final File file = new File(
																task.getFilePath());
														if (file.exists()) {
															file.delete();
														}
													}
													// Reloads after the task is removed so the view
													// drops the deleted row.
													downloadListView
															.reloadData();
													// When the last task is gone, the list view is
													// replaced with the empty message. downloadTasks is
													// refreshed so a later tab switch also sees the
													// empty list.
													if (DownloadTaskManager
															.getInstance(
																	GameManagerActivity.this)
															.getAllTasks()
															.size() <= 0) {
														downloadTasks = DownloadTaskManager
																.getInstance(
																		GameManagerActivity.this)
																.getAllTasks();
														contentLayout
																.removeAllViews();
														Logger.e(TAG,
																"没有任务");
														TextView loadingInfo = new TextView(
																GameManagerActivity.this);
														loadingInfo
																.setText("马上下载，享受游戏快感！");
														loadingInfo
																.setTextColor(Color.BLACK);
														contentLayout
																.addView(loadingInfo);
													}
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (dialog != null) {
														dialog.dismiss();
													}
												}
											});
									builder.create().show();
									// Returning false leaves the long press unconsumed, so the
									// list may also handle it as a normal click.
									return false;
								}
							});

					// Only CLICK_ACTION is handled; other actions fall through to the empty
					// default case.
					downloadListView.setEventListener(new AppListAdapter.AppActionListener() {
						@Override
						public void onItemAction(int action, final int position,
								final DownloadTask2 task) {
							switch (action) {
							// the game could not be opened
							case AppListAdapter.CLICK_ACTION:
								showConfirmDialog("游戏打开失败！",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// After the failure dialog is confirmed, a task
												// whose file still exists is marked
												// STATE_DOWNLOADED, and a task whose file is gone is
												// removed at its position before the list reloads.
												final File file = new File(
														task.getFilePath());
												if (file.exists()) {
													task.setState(DownloadTask2.STATE_DOWNLOADED);
												} else {
													DownloadTaskManager
													.getInstance(GameManagerActivity.this)
													.removeTaskAt(position);
												}
												downloadListView.reloadData();
											}
										});
								break;
							default:
								break;
							}
						}
					});
				}
			}
		});

	}

	/**
	 * Scans installed apps only while upgradeList is null; if the scan still returns null it
	 * starts UpdateOperate.checkUpdate on a new thread. Nothing here waits for that thread.
	 */
	final void loadUpgradeList() {
		if (upgradeList == null) {
			upgradeList = InstalledAppScanner.getInstance(this).getGameItems(
					this);
			if (upgradeList == null) {
				new Thread(new Runnable() {
					public void run() {
						UpdateOperate.checkUpdate(GameManagerActivity.this);
					}
				}).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (downloadReceiver != null) {
			downloadReceiver.unregister(this);
			downloadReceiver = null;
		}

		if (updateReceiver != null) {
			updateReceiver.unregister(this);
			updateReceiver = null;
		}
		
		if(checkUpdateReceiver!=null){
			checkUpdateReceiver.unregister(GameManagerActivity.this);
			checkUpdateReceiver=null;
		}
	}
}
