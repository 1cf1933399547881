/*
 * Builds and runs the game center screen: onCreate reads intent extras to pick a plain view or a
 * container with a retry dialog, checks the cached list, shows progress and posts a delayed
 * message that runs initGameCenter. initGameCenter wires the title buttons and two receivers, then
 * starts the load chain: loadEntryInfo loads config, optionally reports the entry position, and
 * calls prepareData. prepareData fetches whichever of service info and the first game page is not
 * cached, combining both results through configLoadState and listLoadState. Success adds the
 * banner and the paged list; failure either closes the screen through a dialog or shows the retry
 * layout.
 */
package cn.mibetia.gamecenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.helper.InstalledAppScanner;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.bean.GiftList;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.model.CategoryItem;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.parse.CheckUpdateReceiver;
import cn.mibetia.gamecenter.parse.DownloadReceiver;
import cn.mibetia.gamecenter.parse.GameDataLoader;
import cn.mibetia.gamecenter.parse.LoadMoreCallback;
import cn.mibetia.gamecenter.ui.GameCenterContainer;
import cn.mibetia.gamecenter.ui.GameCenterView;
import cn.mibetia.gamecenter.ui.LoadMoreListView;
import cn.mibetia.gamecenter.ui.SlideBanner;

import java.util.List;

/**
 * 游戏中心界面
 */
public class GameCenterActivity extends BaseActivity {

	final String TAG = GameCenterActivity.class.getSimpleName();

	/**
	 * Extra key read in onCreate with default true; its value is written to the static
	 * GameCenterConfig.showBackButton, so it outlives this activity.
	 */
	public static final String IS_SHOW_BACK_BTN_TAG = "GameCenterActivity_isShowBackBtn_Tag";
	//是否需要上报入口名称  true为上报  否则，不需要上报
	public static final String IS_NEED_REPORT_ENTRY_POSITION = "is_need_report_entry_position";
	/**
	 * Defaults to true: the plain GameCenterView is used and a failed load ends in a closing
	 * dialog; false selects GameCenterContainer and an in-page retry.
	 */
	public static final String IS_CLOSE_ACTIVITY_WHEN_ERROR = "is_close_activity_when_error";
	/**
	 * Read in initGameCenter only when the report flag extra is true, so entryPosition stays null
	 * otherwise.
	 */
	public static final String GET_ENTRY_POSITION_KEY = "entry_position";
	boolean isNeedReportEntryPosition = false;
	boolean isCloseActivityWhenError = true;
	String entryPosition = null;
	/**
	 * Set true only by a successful requestEntry, so a retry after a failed report sends it again,
	 * while a retry after a successful one skips it.
	 */
	boolean isEntryReported = false;

	GameCenterView contentView = null;
	private GameCenterContainer gameCenterContainer = null;
	/**
	 * Non-null only in container mode; the failure path and the retry listener both depend on it.
	 */
	LinearLayout dialogLayout = null;
	// 标题栏右侧按钮
	Button rightButton = null;
	// 幻灯片
	LinearLayout slideshowLayout = null;
	// 游戏列表
	LinearLayout listLayout = null;

	SlideBanner slideshowView = null;
	LoadMoreListView gameListView = null;

	/**
	 * Page loader for LoadMoreListView: requests the page numbered by the CacheManager counter and
	 * advances the counter only when the page has items. Example: counter 2 returning 10 items
	 * calls onSuccess and moves it to 3; an empty page calls onEmpty and leaves it at 2.
	 */
	GameDataLoader listLoadCallback = new GameDataLoader() {

		@Override
		public void loadData(final LoadMoreCallback callback) {
			ServerRequests.requestPage(GameCenterActivity.this, CacheManager.getInstance().getCounter(),
					"", new AdRequestCallback() {

						@Override
						public void onSuccess(final AdResponse response) {
							// Every listener call is posted to the UI thread, and a null listener
							// is skipped in each branch.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// A response that is not a GiftList is treated as an error
									// even though the request reported success.
									if (response instanceof GiftList) {
										GiftList list = (GiftList) response;
										if (list.getItems().size() <= 0) {
											if (callback != null) {
												callback.onEmpty();
											}
										} else {
											CacheManager.getInstance().incrementCounter();
											if (callback != null) {
												callback.onSuccess();
											}
										}
									} else {
										if (callback != null) {
											callback.onError();
										}
									}
								}
							});
							
						}

						@Override
						public void onFailure(int code, String msg) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (callback != null) {
										callback.onError();
									}
								}
							});
							
						}

					});
		}
	};

	/**
	 * 更新检测完成提示
	 */
	private CheckUpdateReceiver warningNotifier;

	/**
	 * 下载结果提示
	 */
	private DownloadReceiver warningChecker = null;

	/**
	 * Message 0 is the only one handled; it runs initGameCenter, posted from onCreate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initGameCenter();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Calls reset whenever the cached update list is missing, has a null item list or has no
	 * items; a list with at least one item leaves the cache as it is.
	 */
	private void ensureCacheLoaded() {
		GiftList list = CacheManager.getInstance().getUpdateInfo(this);
		if (list != null) {
			List<CategoryItem> items = list.getItems();
			if (items == null) {
				CacheManager.getInstance().reset();
			} else {
				if (items.size() <= 0) {
					CacheManager.getInstance().reset();
				}
			}
		} else {
			CacheManager.getInstance().reset();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameCenterConfig.showBackButton = getIntent().getBooleanExtra(IS_SHOW_BACK_BTN_TAG, true);
		// Choice is made before setContentView; in container mode contentView and dialogLayout
		// both come from the container.
		isCloseActivityWhenError = getIntent().getBooleanExtra(IS_CLOSE_ACTIVITY_WHEN_ERROR, true);
		if (isCloseActivityWhenError) {
			contentView = new GameCenterView(this);
			setContentView(contentView);
		} else {
			gameCenterContainer = new GameCenterContainer(this);
			setContentView(gameCenterContainer);
			contentView = gameCenterContainer.getGameCenterView();
			dialogLayout = gameCenterContainer.getDialogLayout();
		}
		// Runs before the delayed init, so prepareData's cache checks see the result.
		ensureCacheLoaded();
		showProgress("努力显示中...");

		// Init waits 500 ms after the progress is shown; onDestroy removes this message if the
		// activity goes first.
		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Needs slideshowLayout and listLayout from initGameCenter; each call adds a new banner and
	 * list, and it is reached once per successful load.
	 */
	final void addContentViews() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// 添加幻灯片
				slideshowView = new SlideBanner(GameCenterActivity.this);
				slideshowLayout.addView(slideshowView);
				slideshowLayout.setVisibility(View.VISIBLE);

				// 添加listview
				gameListView = new LoadMoreListView(GameCenterActivity.this, listLoadCallback);
				listLayout.addView(gameListView);
				listLayout.setVisibility(View.VISIBLE);
				// Turns the warning image on when installed game items or download tasks are
				// non-empty; it never hides it here.
				if ((InstalledAppScanner.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this) != null && InstalledAppScanner
						.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this).size() > 0)
						|| (DownloadTaskManager.getInstance(GameCenterActivity.this).getAllTasks() != null && DownloadTaskManager
								.getInstance(GameCenterActivity.this).getAllTasks().size() > 0)) {
					contentView.getWarningImage().setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 初始化游戏中心View，并设置监听事件
	 */
	final void initGameCenter() {
		// Extras are reread on each init, and the reported flag is cleared so the entry can be
		// sent again.
		isNeedReportEntryPosition = getIntent().getBooleanExtra(IS_NEED_REPORT_ENTRY_POSITION, false);
		isEntryReported = false;
		if (isNeedReportEntryPosition) {
			entryPosition = getIntent().getStringExtra(GET_ENTRY_POSITION_KEY);
		}

		// 初始化游戏中心
		rightButton = contentView.getTitleBarView().getRightButton();
		slideshowLayout = contentView.getSlideshowviewlayout();
		listLayout = contentView.getListviewlayout();

		contentView.getTitleBarView().getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameCenterActivity.this, GameManagerActivity.class);
				// NEW_TASK plus CLEAR_TOP reuses an existing GameManagerActivity instance in its
				// task rather than stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		// Both receivers are kept in fields so onDestroy can unregister them; each only ever shows
		// the warning image.
		warningNotifier = new CheckUpdateReceiver(this, new CheckUpdateReceiver.CheckUpdateListener() {

			@Override
			public void onCheckUpdateFinished() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if ((InstalledAppScanner.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this) != null && InstalledAppScanner
								.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this).size() > 0)) {
							contentView.getWarningImage().setVisibility(View.VISIBLE);
						}
					}
				});

			}
		});

		warningChecker = new DownloadReceiver(this, new DownloadReceiver.DownloadListener() {

			@Override
			public void onDownloadResult(int result, DownloadTask2 task) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (DownloadTaskManager.getInstance(GameCenterActivity.this).getAllTasks() != null
								&& DownloadTaskManager.getInstance(GameCenterActivity.this).getAllTasks().size() > 0) {
							contentView.getWarningImage().setVisibility(View.VISIBLE);
						}
					}
				});

			}
		});
		// Retry wiring exists only in container mode; it undoes what the failure path did
		// (disabled buttons, visible error layout) before reloading.
		if (!isCloseActivityWhenError && dialogLayout != null) {
			gameCenterContainer.getTipsDialog().setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					rightButton.setEnabled(true);
					contentView.getTitleBarView().getLeftButton().setEnabled(true);
					showProgress("努力显示中...");
					dialogLayout.setVisibility(View.GONE);
					loadGameCenterData();
				}
			});
		}

		// First load; later loads come only from the retry click.
		loadGameCenterData();
	}

	final void loadGameCenterData() {
		/**
		 * 获取初始化数据
		 * <p>
		 * 如果获取失败，弹出提示并结束Activity，或显示错误页面并设置重试
		 */
		loadEntryInfo(new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {
				Logger.e(TAG, "获取数据成功");
				// Progress is dismissed before the views are added; addContentViews posts to the
				// UI thread itself.
				dismissProgress();
				addContentViews();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				Logger.e(TAG, "errorCode = " + errorCode + "; msg = " + errorMsg);
				dismissProgress();
				// Close mode ends the activity once the dialog is confirmed; container mode keeps
				// it and shows the error layout.
				if (isCloseActivityWhenError) {
					showConfirmDialog("网络有点问题哦~", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialogLayout.setVisibility(View.VISIBLE);
							// Both title buttons stay disabled while the error layout is visible,
							// leaving retry as the way forward until its listener re-enables them.
							rightButton.setEnabled(false);
							contentView.getTitleBarView().getLeftButton().setEnabled(false);
						}
					});
				}
			}
		});
	}

	/**
	 * 加载入口数据
	 * 
	 * @param callback
	 *            加载回调
	 */
	private void loadEntryInfo(final AdRequestCallback callback) {
		// Config must load before anything else; its failure becomes code 0 with a fixed message,
		// dropping the server's code and text.
		ServerRequests.loadConfig(GameCenterActivity.this, new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {
				// The report runs alongside prepareData and is not awaited; its failure is
				// ignored.
				if (isNeedReportEntryPosition) {
					if (!isEntryReported) {
						Logger.e(TAG, "上报入口数据");
						ServerRequests.requestEntry(GameCenterActivity.this, entryPosition, new AdRequestCallback() {

							@Override
							public void onSuccess(AdResponse response) {
								isEntryReported = true;
							}

							@Override
							public void onFailure(int errorCode, String errorMsg) {

							}
						});
					} else {
						Logger.e(TAG, "入口已上报，不需要再上报了!");
					}
				}
				prepareData(callback);
				// 检测是否需要升级
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Update check runs on its own thread after every successful config load,
						// without blocking the callback.
						UpdateOperate.checkUpdate(GameCenterActivity.this);
					}
				}).start();
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				callback.onFailure(0, "初始化失败！");
			}
		});
	}

	/**
	 * 获取初始化数据
	 * 
	 * @param callback
	 *            根据数据获取进度回调
	 */
	final void prepareData(final AdRequestCallback callback) {
		// Fast path: both caches present means success with a null response and no requests.
		if (CacheManager.getInstance().getDetailInfo(this) != null
				&& CacheManager.getInstance().getUpdateInfo(this) != null) {
			callback.onSuccess(null);
			return;
		}
		// 两个请求结果都返回成功状态时才调用成功方法
		configLoadState = LoadState.UNKNUOW;
		listLoadState = LoadState.UNKNUOW;
		// Each callback records its own state and then looks at the other; the one that finishes
		// second reports. Example: service info succeeds first while the list is UNKNUOW, so
		// nothing happens; the list then succeeds, sees LOAD_SUCCESS and calls onSuccess. If
		// either failed, the later one calls onFailure.
		if (CacheManager.getInstance().getDetailInfo(this) == null) {
			ServerRequests.requestServiceInfo(this, new AdRequestCallback() {

				@Override
				public void onSuccess(AdResponse response) {
					configLoadState = LoadState.LOAD_SUCCESS;
					if (listLoadState == LoadState.LOAD_SUCCESS) {
						callback.onSuccess(null);
					} else if (listLoadState == LoadState.LOAD_FAILED) {
						callback.onFailure(1, "游戏列表数据获取失败!");
					}
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					configLoadState = LoadState.LOAD_FAILED;
					if (listLoadState != LoadState.UNKNUOW) {
						callback.onFailure(0, "初始化数据获取失败!");
					}
				}
			});
		} else {
			// Cached service info is marked successful up front, so the page callback alone
			// decides the outcome.
			configLoadState = LoadState.LOAD_SUCCESS;
		}

		if (CacheManager.getInstance().getUpdateInfo(this) != null
				&& CacheManager.getInstance().getUpdateInfo(this).getItems() != null
				&& CacheManager.getInstance().getUpdateInfo(this).getItems().size() > 0) {
			// A cached list counts only with at least one item, matching the check in
			// ensureCacheLoaded.
			listLoadState = LoadState.LOAD_SUCCESS;
		} else {
			ServerRequests.requestPage(GameCenterActivity.this, CacheManager.getInstance().getCounter(), "",
					new AdRequestCallback() {

						@Override
						public void onSuccess(AdResponse response) {
							listLoadState = LoadState.LOAD_SUCCESS;
							if (configLoadState == LoadState.LOAD_SUCCESS) {
								callback.onSuccess(null);
							} else if (configLoadState == LoadState.LOAD_FAILED) {
								callback.onFailure(0, "初始化数据获取失败!");
							}
							// Counter advances only for a non-empty GiftList, the same rule as
							// listLoadCallback, and only after the outcome is reported.
							if (response instanceof GiftList && ((GiftList) response).getItems() != null
									&& ((GiftList) response).getItems().size() > 0) {
								CacheManager.getInstance().incrementCounter();
							}
						}

						@Override
						public void onFailure(int errorCode, String errorMsg) {
							listLoadState = LoadState.LOAD_FAILED;
							// A failure is held back while the other request is still UNKNUOW;
							// that request's callback reports it instead.
							if (configLoadState != LoadState.UNKNUOW) {
								callback.onFailure(1, "游戏列表数据获取失败!");
							}
						}

					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (contentView != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Unlike the other checks, this one also hides the warning image when both
					// sources are empty, so every resume resyncs it.
					if ((InstalledAppScanner.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this) != null && InstalledAppScanner
							.getInstance(GameCenterActivity.this).getGameItems(GameCenterActivity.this).size() > 0)
							|| (DownloadTaskManager.getInstance(GameCenterActivity.this).getAllTasks() != null && DownloadTaskManager
									.getInstance(GameCenterActivity.this).getAllTasks().size() > 0)) {
						contentView.getWarningImage().setVisibility(View.VISIBLE);
					} else {
						contentView.getWarningImage().setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.e(TAG, "GameCenterActivity onDestroy!!!!");
		// Keeps initGameCenter from running on a destroyed activity when it is closed within the
		// 500 ms delay.
		handler.removeMessages(0);
		if (gameListView != null) {
			gameListView.refresh();
		}
		if (warningNotifier != null) {
			warningNotifier.unregister(GameCenterActivity.this);
			warningNotifier = null;
		}
		// Fields are nulled after unregistering, so each receiver is unregistered once even if
		// onDestroy runs again.
		if (warningChecker != null) {
			warningChecker.unregister(this);
			warningChecker = null;
		}
	}

	/**
	 * UNKNUOW marks a request that has not answered yet; prepareData relies on it to decide which
	 * callback reports.
	 */
	enum LoadState {
		LOAD_SUCCESS, LOAD_FAILED, UNKNUOW
	}

	/**
	 * Shared by the two request callbacks in prepareData and reset to UNKNUOW at the start of
	 * every call that does not hit the fast path.
	 */
	LoadState configLoadState = LoadState.UNKNUOW;
	LoadState listLoadState = LoadState.UNKNUOW;
}
