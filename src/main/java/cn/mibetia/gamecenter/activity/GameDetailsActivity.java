/*
 * Shows one game's details and drives its download, install and open actions through a single
 * shared downloadTask field. Start-up runs onCreate, then bindViews, then initSdk (config
 * request), then loadGameFromIntent (cache or server), then prepareDownloadTask, which picks or
 * builds the task and fills the views on the UI thread. updateBigButton and updateSmallButton map
 * the task's state (null, downloaded, installed, paused, downloading) to a label, a progress bar
 * and one of five click listeners. The listeners, the DownloadReceiver callback and onResume
 * change the task and then call both updates again, and a warning image is shown when the
 * installed-game scan or the task list is non-empty.
 */
package cn.mibetia.gamecenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import cn.mibetia.gamecenter.adapter.ImageGalleryAdapter;
import cn.mibetia.gamecenter.download.DownloadManager2;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.bean.AppInfo;
import cn.mibetia.gamecenter.bean.GameItem;
import cn.mibetia.gamecenter.helper.AppOperations;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.helper.FilePaths;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.helper.InstalledAppScanner;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.parse.CheckUpdateReceiver;
import cn.mibetia.gamecenter.parse.DownloadReceiver;
import cn.mibetia.gamecenter.ui.GameDetailView;
import cn.mibetia.gamecenter.ui.ImageGalleryView;
import cn.mibetia.gamecenter.ui.LayoutUtils;
import cn.mibetia.gamecenter.ui.ProgressButtonView;
import cn.mibetia.gamecenter.ui.StarRatingBar;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.FormatUtils;
import cn.mibetia.gamecenter.util.Logger;

/**
 * 游戏详情View显示
 */
public class GameDetailsActivity extends BaseActivity {
	final String TAG = GameDetailsActivity.class.getSimpleName();
	/**
	 * Intent extra keys read in bindViews and loadGameFromIntent; callers that start this activity
	 * must use the same strings.
	 */
	public static final String IS_FROM_AD_ACTIVITY_TAG = "is_details_from_ad_activity";
	public static final String GAME_ID_TAG = "ewan_game_id";
	public static final String IMAGE_ID_TAG = "ewan_image_id";
	public static final String PACKET_ID_TAG = "ewan_packet_id";
	/**
	 * Read from the intent with -1 as the default, and loadGameFromIntent rejects any negative
	 * value, so both must be present and zero or more.
	 */
	int gameId;
	int imageId;
	/**
	 * When true, leaving by the back key, the left button or the title also starts
	 * GameCenterActivity before finishing.
	 */
	public boolean fromAd = false;
	/**
	 * Filled either from CacheManager or from the server response before prepareDownloadTask runs;
	 * the click listeners and both update methods read it.
	 */
	AppInfo gameInfo = null;
	private String packetId;

	GameDetailView detailsView;  //详情页对象
	ImageView iconView;  //图标
	TextView nameView;  //名称
	StarRatingBar starView;  //评分
	TextView infoView;  //下载数和大小
	TextView versionView;  //版本号
	private ProgressButtonView bigProgressButton;  //大按钮
	RelativeLayout contentLayout;  //主布局的大布局
	ImageGalleryView galleryView;
	TextView briefView;  //游戏简介

	private Button smallDownloadBtn;  //小下载按钮
	private ProgressBar smallProgressBar = null;  //小进度条
	private Button rightButton = null;  //右边按钮
	private ImageButton leftButton = null;  //左边返回按钮

	/**
	 * Null means no known task, which makes both buttons offer a fresh download; every other
	 * button state is taken from this object's state.
	 */
	DownloadTask2 downloadTask = null;
	/**
	 * Both receivers are created in bindViews and unregistered in onDestroy.
	 */
	private DownloadReceiver downloadWatcher = null;
	private CheckUpdateReceiver warningWatcher;

	/**
	 * 按钮的点击事件---下载时--------点击下载
	 */
	private OnClickListener downloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click while a task already exists is ignored, so repeated taps cannot queue a
			// second task for the same game.
			if (downloadTask != null) {
				return;
			}

			String apkFileName = DownloadManager2
					.toApkFileName(gameInfo.getDownloadUrl());
			// Target path is the APK directory, the platform separator and a file name derived
			// from the download URL, e.g. "<apkDir>/<name>" on Android.
			String toPath = FilePaths.getApkDir(GameDetailsActivity.this)
					+ System.getProperty("file.separator") + apkFileName;
			// Numeric slots are zero and the last flag is true here, whereas prepareDownloadTask
			// builds its installed task with STATE_INSTALLED and false.
			downloadTask = new DownloadTask2(GameDetailsActivity.this, gameId,
					imageId, 0, gameInfo.getIconUrl(), gameInfo.getName(),
					gameInfo.getVersion(), gameInfo.getDownloadUrl(), toPath, 0, 0, 0,
					true);
			// This listener does not refresh the buttons itself; they change when the download
			// watcher reports a result for this app id, or in onResume.
			AppOperations.addDownloadTask(GameDetailsActivity.this,
					downloadTask);
			
			// 记录下载点击日志
			ServerRequests.reportDownload(GameDetailsActivity.this, downloadTask.getAppId(), downloadTask.getSourceId(), 0, downloadTask.getTaskId(), "",
					new AdRequestCallback() {
						@Override
						public void onSuccess(AdResponse response) {
							// Only a GameItem response carries a new id, which replaces the task's
							// taskId; a failure is ignored and the task keeps the id it was
							// created with.
							if(response instanceof GameItem){
								GameItem temp = (GameItem) response;
								downloadTask.setTaskId(temp.getId());
							}
						}

						@Override
						public void onFailure(int errorCode, String msg) {
						}
					});
		}

	};
	/**
	 * -------------------------------------点击安装
	 */
	private OnClickListener installClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only wired to a button while the task is in STATE_DOWNLOADED.
			AppOperations.installApp(GameDetailsActivity.this, downloadTask);
		}

	};
	private OnClickListener openClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// openApp returning false is the only path that shows the failure dialog.
			if(!AppOperations.openApp(GameDetailsActivity.this, downloadTask)){
				showConfirmDialog("打开游戏失败!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (downloadTask != null) {
							// If the APK is still on disk the state falls back to downloaded so
							// the buttons offer install; otherwise the task is dropped and the
							// buttons offer a fresh download.
							if (new File(downloadTask.getFilePath()).exists()) {
								downloadTask.setState(DownloadTask2.STATE_DOWNLOADED); // 表示下载完成
							} else {
								downloadTask = null;
							}

							// Both buttons must be redrawn after the state change, and view
							// changes are posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									updateBigButton();
									updateSmallButton();
								}
							});
						}
					}
				});
			}
		}

	};

	private OnClickListener downloadingClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only wired while the task is downloading; the paused state then switches the buttons
			// to pausedClickListener.
			AppOperations.pauseDownload(GameDetailsActivity.this, downloadTask);
		}

	};

	private OnClickListener pausedClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resumes by re-adding the same task object instead of building a new one, so its path
			// and progress carry over.
			AppOperations.addDownloadTask(GameDetailsActivity.this,
					downloadTask);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is built in code by GameDetailView, and bindViews must run after
		// setContentView because it pulls every child view from it.
		detailsView = new GameDetailView(this);
		setContentView(detailsView);
		bindViews();
	}

	final void prepareDownloadTask() {
		// Lookup order is a pending task for the URL first; if none, an installed app yields a
		// synthetic installed task, else the task is looked up by URL key and then by gameId.
		downloadTask = DownloadTaskManager.getInstance(this).findPendingTask(this,
				gameInfo.getDownloadUrl());
		if (downloadTask == null) {
			// getPackageName() is the value used here for the installed-app check and the package
			// lookup.
			if (AppUtils.isInstalled(this, gameInfo.getPackageName())) {
				String apkFileName = DownloadManager2
						.toApkFileName(gameInfo.getDownloadUrl());
				String toPath = FilePaths.getApkDir(GameDetailsActivity.this)
						+ System.getProperty("file.separator") + apkFileName;
				downloadTask = new DownloadTask2(GameDetailsActivity.this,
						gameId, imageId, 0, gameInfo.getIconUrl(),
						gameInfo.getName(), gameInfo.getVersion(),
						gameInfo.getDownloadUrl(), toPath, 0, DownloadTask2.STATE_INSTALLED,
						0, false);
				try {
					// App info comes from the installed package's sourceDir; if the package is not
					// found the error is only printed and the task stays installed without app
					// info.
					AppUtils.AppInfo apkInfo = AppUtils.getApkInfo(this,
							this.getPackageManager().getApplicationInfo(gameInfo.getPackageName(),
									PackageManager.GET_UNINSTALLED_PACKAGES).sourceDir);
					downloadTask.setAppInfo(apkInfo);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// Query download task by md5
				downloadTask = DownloadTaskManager.getInstance(this)
						.findTaskByKey(gameInfo.getDownloadUrl());
				// Falls back to a lookup by gameId when the URL key finds nothing; the field may
				// still end up null, meaning no task.
				if (downloadTask == null) {
					downloadTask = DownloadTaskManager.getInstance(this).findTaskById(
							gameId);
				}
			}
		} else {
			// A pending task for an app that is already installed is shown as installed rather
			// than with its download state.
			if (AppUtils.isInstalled(this, gameInfo.getPackageName())) {
				downloadTask.setState(DownloadTask2.STATE_INSTALLED);
			}
		}

		// All view work is posted to the UI thread, since this method is reached from the request
		// callback chain.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contentLayout.setVisibility(View.VISIBLE);
				// The icon is cached under the game id as a string, e.g. gameId 42 uses key "42".
				ImageCache.getInstance().loadImage(GameDetailsActivity.this, gameId + "",
						gameInfo.getIconUrl(), new ImageCache.ImageLoadCallback() {

							@Override
							public void onImageLoaded(String fileName,
									String url, Bitmap bitmap) {
								iconView.setImageBitmap(bitmap);
							}

						});
				nameView.setText(gameInfo.getName());
				starView.setStar(gameInfo.getScore());  //评分的星数
				versionView.setText(" | V"+gameInfo.getVersion());
				// e.g. size 12.5 and 300 downloads give "12.5M | 300" followed by the downloads
				// label.
				infoView.setText(gameInfo.getSize() + "M | "
						+ gameInfo.getDownloadCount() + "次下载");
				ImageGalleryAdapter adapter = new ImageGalleryAdapter(
						GameDetailsActivity.this, gameId);

				galleryView.setAdapter(adapter);
				// The details text is parsed as HTML, so markup from the server becomes styled
				// text.
				Spanned details = Html
						.fromHtml(gameInfo.getDetails());
				briefView.setText(details);  //游戏简介

				updateBigButton();
				updateSmallButton();
				// The warning image is only made visible here, never hidden; hiding happens in
				// onResume.
				if((InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this)!=null 
						&& InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this).size()>0)||
						(DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks()!=null 
						&& DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks().size()>0)){
					detailsView.getWarningImage().setVisibility(View.VISIBLE);
				}
				
			}
		});
	}

	private void initDownloadWatcher() {
		downloadWatcher = new DownloadReceiver(this,
				new DownloadReceiver.DownloadListener() {
					@Override
					public void onDownloadResult(int result, DownloadTask2 task) {
						// Results for other apps are ignored by comparing app ids; the result code
						// is not used, and the buttons redraw from the field, not from the task
						// passed in.
						if (task != null && downloadTask != null) {
							
							if (task.getAppId() == downloadTask.getAppId()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateBigButton();
										updateSmallButton();
										if(DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks()!=null && DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks().size()>0){
											detailsView.getWarningImage().setVisibility(View.VISIBLE);
										}
										
									}
								});
							}
						}
					}
				});
	}
	
	/**
	 * 根据下载状态更新大型按钮样式和点击事件
	 */
	final void updateBigButton() {
		// Each branch sets visibility, label, style, progress and listener together; a state
		// matching none of the five branches leaves the button as it was.
		if (downloadTask == null) {
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			// The free-download label includes the game size in megabytes, taken from gameInfo,
			// which must be loaded first.
			bigProgressButton.getButton().setText(
					"免费下载("+gameInfo.getSize()+"M)");
			bigProgressButton.getButton().setTextColor(Color.WHITE);  //按钮字体颜色
			bigProgressButton.getButton().setTextSize(19); //按钮字体大小
			bigProgressButton
					.getButton()
					.setBackgroundDrawable(
							LayoutUtils.createStateDrawable(
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_nor.9.png"),
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_sel.9.png")));  //按钮样式的改变
			bigProgressButton.getButton().setOnClickListener(
					downloadClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_DOWNLOADED) { // 下载完成
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("安  装");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton
					.getButton()
					.setBackgroundDrawable(
							LayoutUtils.createStateDrawable(
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_nor.9.png"),
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_sel.9.png")));
			bigProgressButton.getButton().setOnClickListener(
					installClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_INSTALLED) { // 已安装
			bigProgressButton.getProgressBar().setVisibility(View.GONE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("打  开");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton
					.getButton()
					.setBackgroundDrawable(
							LayoutUtils.createStateDrawable(
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_nor.9.png"),
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_button_bg_sel.9.png")));
			bigProgressButton.getButton().setOnClickListener(openClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_PAUSED) { // 显示为暂停状态
			bigProgressButton.getProgressBar().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setText("暂停中");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton
					.getButton()
					.setBackgroundDrawable(
							LayoutUtils.createStateDrawable(
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_fulltranslate.9.png"),
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_halftranslate_blue.9.png")));
			// The fraction is scaled to the bar's maximum and truncated, e.g. 0.427 with max 100
			// gives 42.
			float progress = downloadTask.getDownloadedFraction();
			bigProgressButton
					.getProgressBar()
					.setProgress(
							(int) (progress * bigProgressButton
									.getProgressBar().getMax()));
			bigProgressButton.getButton().setOnClickListener(
					pausedClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_DOWNLOADING) { // 显示下载中，并展示进度
			bigProgressButton.getProgressBar().setVisibility(View.VISIBLE);
			bigProgressButton.getButton().setVisibility(View.VISIBLE);
			
			// Shows formatted downloaded size over backup total size, with the same bar progress
			// as the paused state.
			bigProgressButton.getButton().setText(
					"下载中(" +FormatUtils.formatSize(downloadTask.getDownloadedSize()) + "/" + FormatUtils.formatSize(downloadTask.getBackupTotalSize()) + ")");
			bigProgressButton.getButton().setTextColor(Color.WHITE);
			bigProgressButton.getButton().setTextSize(19);
			bigProgressButton
					.getButton()
					.setBackgroundDrawable(
							LayoutUtils.createStateDrawable(
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_fulltranslate.9.png"),
									BitmapLoader.loadAsset(GameDetailsActivity.this,"ewangamecentersdk/ewan_halftranslate_blue.9.png")));
			float progress = downloadTask.getDownloadedFraction();
			bigProgressButton
					.getProgressBar()
					.setProgress(
							(int) (progress * bigProgressButton
									.getProgressBar().getMax()));
			bigProgressButton.getButton().setOnClickListener(
					downloadingClickListener);
		}
	}

	/**
	 * 根据下载状态更新小型按钮样式和点击事件
	 */
	final void updateSmallButton() {
		// Mirrors updateBigButton's state mapping and listeners with a shorter label, and keeps
		// the button visible in every state.
		if (downloadTask == null) {
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadBtn.setText("下 载");
			smallDownloadBtn.setOnClickListener(downloadClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_DOWNLOADED) { // 下载完成
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadBtn.setText("安 装");
			smallDownloadBtn.setOnClickListener(installClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_INSTALLED) { // 已安装
			smallProgressBar.setVisibility(View.GONE);
			smallDownloadBtn.setText("打 开");
			smallDownloadBtn.setOnClickListener(openClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_PAUSED) { // 显示为暂停状态
			smallProgressBar.setVisibility(View.VISIBLE);
			
			smallDownloadBtn.setText("暂停中");
			float progress = downloadTask.getDownloadedFraction();
			smallProgressBar.setProgress((int) (progress * smallProgressBar
					.getMax()));
			smallDownloadBtn.setOnClickListener(pausedClickListener);
		} else if (downloadTask.getState() == DownloadTask2.STATE_DOWNLOADING) {
			smallProgressBar.setVisibility(View.VISIBLE);
			smallDownloadBtn.setText("下载中");
			float progress = downloadTask.getDownloadedFraction();
			smallProgressBar.setProgress((int) (progress * smallProgressBar
					.getMax()));
			smallDownloadBtn.setOnClickListener(downloadingClickListener);
		}
	}

	/**
	 * The config request must succeed before the game is loaded; any config failure is reported to
	 * the caller with code 0.
	 */
	private void initSdk(final AdRequestCallback callback) {
		ServerRequests.loadConfig(GameDetailsActivity.this,
				new AdRequestCallback() {
					@Override
					public void onSuccess(AdResponse response) {
						loadGameFromIntent(callback);
					}

					@Override
					public void onFailure(int errorIndex, String message) {
						callback.onFailure(0, "初始化失败！");
					}
				});
	}

	final void loadGameFromIntent(final AdRequestCallback callback) {
		Intent intent = getIntent();
		// -1 defaults mark a missing extra; packetId may be null and is passed on to the request
		// as is.
		gameId = intent.getIntExtra(GAME_ID_TAG, -1);
		imageId = intent.getIntExtra(IMAGE_ID_TAG, -1);
		packetId = intent.getStringExtra(PACKET_ID_TAG);
		if (gameId < 0 || imageId < 0) {
			callback.onFailure(0, "传入参数有误");
			return;
		}

		// 根据gameId获取缓存的游戏详情
		gameInfo = CacheManager.getInstance().getGame(this, gameId);
		// A progress dialog is shown only while the server is asked, and both outcomes dismiss it.
		if (gameInfo == null) {
			showProgress("努力显示中...");
			ServerRequests.requestGameImage(GameDetailsActivity.this, gameId,
					imageId, packetId, "", new AdRequestCallback() {
						@Override
						public void onSuccess(AdResponse response) {
							dismissProgress();
							// A response that is not AppInfo fails with code 2, a failed request
							// with code 1.
							if (response instanceof AppInfo) {
								gameInfo = (AppInfo) response;
								if (gameInfo == null) {
									callback.onFailure(2, "获取游戏详情数据失败!");
								} else {
									callback.onSuccess(null);
								}
							} else {
								callback.onFailure(2, "获取游戏详情数据失败!");
							}
						}

						@Override
						public void onFailure(int errorIndex, String message) {
							dismissProgress();
							callback.onFailure(1, "获取游戏详情数据失败!");
						}
					});
		} else {
			// On a cache hit the caller is notified right away, with no network request.
			callback.onSuccess(null);
		}
	}

	private void bindViews() { 
		// Read first so the back handlers set up below see the right value.
		fromAd = getIntent().getBooleanExtra(IS_FROM_AD_ACTIVITY_TAG, false);
		contentLayout = detailsView.getContentView();  //主布局
		iconView = detailsView.getIcon();  //图标
		nameView = detailsView.getName();  //名称
		infoView = detailsView.getInfo();  //大小和下载次数
		smallDownloadBtn = detailsView.getSmallDownloadBtn();  
		smallProgressBar = detailsView.getSmallProgressBar();

		starView = detailsView.getLevel();  //游戏评分的星星等级
		versionView = detailsView.getLevelInfo();  //版本号
		bigProgressButton = detailsView.getBigProgressButton();
		galleryView = detailsView.getHorizontalScrollLayoutView2();
		briefView = detailsView.getBriefTextView();  //游戏简介
		rightButton = detailsView.getTitleBarView().getRightButton();  //我的应用按钮
		leftButton = detailsView.getTitleBarView().getLeftButton();  //返回按钮

		// The watcher is registered before loading starts, so results that arrive during loading
		// are already observed.
		initDownloadWatcher();

		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // NEW_TASK together with CLEAR_TOP reuses an existing manager activity and
				 // removes the activities above it.
				 Intent intent = new Intent(GameDetailsActivity.this,GameManagerActivity.class);
                 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
			}
		});

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From an ad, the game center is started with its back-button extra before this
				// screen closes; otherwise the screen just finishes.
				if (fromAd) {
					Intent intent = new Intent(GameDetailsActivity.this,GameCenterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",true);
                    startActivity(intent);
				}
				finish();
			}
		});
		detailsView.getTitleBarView().getTitleTv().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same behaviour as the left button, so tapping the title also navigates back.
				if (fromAd) {
					Intent intent = new Intent(GameDetailsActivity.this,GameCenterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",true);
                    startActivity(intent);
				}
				finish();
			}
		});
		//注册与warning小图标相关的监听
		warningWatcher = new CheckUpdateReceiver(GameDetailsActivity.this, new CheckUpdateReceiver.CheckUpdateListener() {
            @Override  
            public void onCheckUpdateFinished() {
                runOnUiThread(new Runnable() {
                    @Override  
                    public void run() {
                    	// After an update check only the installed-game scan is consulted, and the
                    	// image is only shown, never hidden.
                    	if(InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this)!=null
        						&& InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this).size()>0  ){
        					detailsView.getWarningImage().setVisibility(View.VISIBLE);
        				}
                    }  
                });  
            }  
        });
		// On success the task and views are prepared, then the update check runs on a new thread
		// off the UI thread; on failure a dialog closes the activity.
		initSdk(new AdRequestCallback() {
			@Override
			public void onSuccess(AdResponse response) {
				prepareDownloadTask();
				// 检查应用更新信息
				new Thread(new Runnable() {
					@Override
					public void run() {
						UpdateOperate.checkUpdate(GameDetailsActivity.this);
					}
				}).start();
			}

			@Override
			public void onFailure(int errorIndex, String message) {
				Logger.e(TAG, "errorCode = " + errorIndex + "; msg = "
						+ message);
				showConfirmDialog("网络有点问题哦~", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null checks make this safe to reach even if bindViews did not create the receivers;
		// clearing the fields drops the references.
		if (downloadWatcher != null) {
			downloadWatcher.unregister(this);
			downloadWatcher = null;
		}

		if (warningWatcher != null) {
			warningWatcher.unregister(this);
			warningWatcher = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A persistent task that the manager no longer holds was removed elsewhere, so the screen
		// falls back to the download state.
		if (downloadTask != null && downloadTask.isPersistent()
				&& !DownloadTaskManager.getInstance(this).containsTask(downloadTask)) {
			// 说明该下载任务已被删除
			downloadTask = null;
			updateBigButton();
			updateSmallButton();
		}
		
		// 刷新warning小图标
		if(detailsView!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if((InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this)!=null 
							&& InstalledAppScanner.getInstance(GameDetailsActivity.this).getGameItems(GameDetailsActivity.this).size()>0)||
							(DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks() !=null 
							&& DownloadTaskManager.getInstance(GameDetailsActivity.this).getAllTasks().size()>0)){
						detailsView.getWarningImage().setVisibility(View.VISIBLE);
					}else{
						detailsView.getWarningImage().setVisibility(View.GONE);
					}
				}		
			});
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats the left button's navigation and returns true so the default back
		// handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromAd) {
				Intent intent = new Intent(GameDetailsActivity.this,GameCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("GameCenterActivity_isShowBackBtn_Tag",true);
                startActivity(intent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
