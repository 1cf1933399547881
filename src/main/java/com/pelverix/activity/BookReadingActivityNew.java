/*
 * Runs the reading screen for a Book passed in its launch Intent. BookOpenInitTask builds a
 * BaseReaderHelper, and onHelperOpened hands it to SimpleReaderView, which pages the text and
 * reports page turns, centre taps and text selections back through this activity's listener
 * methods. The menus (bottom, style, progress, voice and search) are overlays shown and hidden by
 * toggling visibility. Style changes edit the static readerStyle, and reloadPage then pushes it
 * into the helper. Position and style are saved on pause. Text-to-speech reads the current page
 * and, when a page finishes, advances to the next one.
 */
package com.pelverix.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.listview.HorizontalListView;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.SpeechUtility;
import com.iflytek.speech.SynthesizerListener;
import com.pelverix.R;
import com.pelverix.adapter.FontThemeAdapter;
import com.pelverix.adapter.GlobalSearchAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.BaseReaderHelper;
import com.pelverix.core.old.OnTextSelectedListener;
import com.pelverix.core.old.YLShowable;
import com.pelverix.core.wdiget.CurlView;
import com.pelverix.core.wdiget.SelectionView;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.holder.FontThemeStatus;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.model.ExtraConfig;
import com.pelverix.model.FontTheme;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookMarkAddTask;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.ExtraConfigTask;
import com.pelverix.task.FontThemeLoadTask;
import com.pelverix.task.GlobalSearchTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.task.online.GetChapterInfoListByUpdateTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ReglexUtil;
import com.pelverix.util.ScreenBrightnessControlUtils;
import com.pelverix.util.TTSHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The activity is itself the listener for every widget, so the single onClick, onItemClick and
 * onProgressChanged dispatchers below tell sources apart by comparing view identity, not ids.
 */
public class BookReadingActivityNew extends ShareActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		SeekBar.OnSeekBarChangeListener, NotDownloadExceptionHandler,
		UserActionListener, OnTextSelectedListener {

	/**
	 * A Location keyed by this class's name, so other code can address events to this screen.
	 */
	public static final Location readingLocation = new Location(
			BookReadingActivityNew.class.getName());

	/**
	 * Shared by every instance because it is static, so a style from an earlier open is still
	 * present when a new instance starts. It is passed, possibly null, to BookOpenInitTask on the
	 * first open. The menu handlers change it in place.
	 */
	static ReaderStyle readerStyle = null;
	/**
	 * The current book's chapter list, replaced on each successful open. refreshChapterTitle,
	 * updateGlobalProgress, addBookmark and the search task index it by the record's chapter
	 * index. Because it is static, it keeps the previous book's chapters until the new open
	 * succeeds.
	 */
	private static List<ChapterInfo> chapterInfos = null;

	/***************** 底部菜单部分 ******************************/
	@InjectView(R.id.layout_reader_bottom_menu_search_global_iv)
	ImageView globalSearchIcon;
	@InjectView(R.id.layout_reader_bottom_menu_title)
	TextView bottomMenuTitle;

	/***************** 阅读进度菜单************************/
	@InjectView(R.id.layout_reader_progress_menu_root)
	View progressMenuRoot;
	@InjectView(R.id.layout_reader_progress_chapter_pre)
	View progressChapterPrev;
	@InjectView(R.id.layout_reader_progress_chapter_next)
	View progressChapterNext;
	@InjectView(R.id.layout_reader_progress_chapter_title)
	TextView progressChapterTitle;
	@InjectView(R.id.layout_reader_progress_seekbar)
	SeekBar progressSeekBar;

	/**************** 云音菜单部分 **********************/
	@InjectView(R.id.layout_reader_yuyin_menu_root)
	View voiceMenuRoot;
	@InjectView(R.id.layout_reader_yuyin_play)
	View voicePlayButton;
	@InjectView(R.id.layout_reader_yuyin_pause)
	View voicePauseButton;
	@InjectView(R.id.layout_reader_yuyin_stop)
	View voiceStopButton;
	@InjectView(R.id.layout_reader_yuyin_choice_voicer)
	View voiceChoiceButton;

	@InjectView(R.id.layout_action_bar_search_back_iv)
	ImageView searchBackIcon;
	@InjectView(R.id.layout_reader_search_menu_root)
	View searchMenuRoot;
	@InjectView(R.id.layout_reader_search_lv)
	PullToRefreshListView searchResultList;
	@InjectView(R.id.layout_actionbar_search_edittext)
	EditText searchEditText;
	@InjectView(R.id.layout_actionbar_search_iv)
	ImageView searchIcon;
	@InjectView(R.id.layout_reader_bottom_menu_book_mark_iv)
	ImageView bookMarkIcon;
	@InjectView(R.id.act_book_reading_battery_tv)
	TextView batteryText;
	@InjectView(R.id.act_book_reading_cur_time_tv)
	TextView curTimeText;
	@InjectView(R.id.act_book_reading_grobal_progress_tv)
	TextView globalProgressText;

	@InjectView(R.id.layout_reader_bottom_menu_night_iv)
	ImageView nightIcon;
	@InjectView(R.id.layout_reader_bottom_menu_night_tv)
	TextView nightText;

	@Inject
	ReadRecordDao readRecordDao;

	@Inject
	ReaderStyleDao readerStyleDao;

	@Inject
	PageInfoPositionRecordDao pageInfoPositionRecordDao;

	/**
	 * getHelper() returns null until onHelperOpened has run, which is why most callers check it
	 * first.
	 */
	@InjectView(R.id.act_book_reading_layout)
	volatile SimpleReaderView readerView;

	/**
	 * Filled by the WHAT_LOAD_BOOK_COVER event, used as the share image, and recycled in
	 * onDestroy.
	 */
	private Bitmap coverBitmap;

	@InjectView(R.id.act_book_reading_progress_loading)
	View loadingView;
	@InjectView(R.id.act_read_sel_start_iv)
	ImageView selectionStartIcon;
	@InjectView(R.id.act_read_sel_end_iv)
	ImageView selectionEndIcon;
	@InjectView(R.id.act_read_sel_canvas_sv)
	SelectionView selectionView;
	private static final int defaultLineSpaceType = 2;
	@InjectView(R.id.layout_reader_style_current_font_size_tv)
	TextView fontSizeText;
	@InjectView(R.id.layout_reader_style_content_group)
	ViewGroup styleContentGroup;
	@InjectView(R.id.layout_reader_style_root)
	ViewGroup styleRootView;
	@InjectView(R.id.layout_reader_style_font_size_reduce)
	TextView fontSizeReduceButton;
	@InjectView(R.id.layout_reader_style_font_size_plus)
	TextView fontSizePlusButton;
	@InjectView(R.id.layout_reader_style_font_simplified_traditional)
	TextView simplifiedTraditionalButton;
	@InjectView(R.id.layout_reader_style_font_bold)
	TextView fontBoldButton;
	@InjectView(R.id.layout_reader_style_seekbar)
	SeekBar styleSeekBar;
	@InjectView(R.id.layout_reader_style_line_space_small)
	ImageView lineSpaceSmallIcon;// 行间距小按钮
	@InjectView(R.id.layout_reader_style_line_space_middle)
	ImageView lineSpaceMiddleIcon;// 行间距中按钮
	@InjectView(R.id.layout_reader_style_line_space_big)
	ImageView lineSpaceBigIcon;// 行间距大按钮
	@InjectView(R.id.layout_reader_style_font_theme_lv)
	HorizontalListView fontThemeList;
	FontThemeAdapter fontThemeAdapter;
	@InjectView(R.id.layout_reader_style_more_setting)
	TextView moreSettingText;

	@InjectView(R.id.layout_reader_bottom_menu_root)
	ViewGroup bottomMenuRoot;
	@InjectView(R.id.layout_reader_bottom_menu_dir)
	View bottomMenuDirButton;
	@InjectView(R.id.layout_reader_bottom_menu_share)
	View bottomMenuShareButton;
	@InjectView(R.id.layout_reader_bottom_menu_options)
	View bottomMenuOptionsButton;
	@InjectView(R.id.layout_reader_bottom_menu_yunyin)
	View bottomMenuVoiceButton;
	@InjectView(R.id.layout_reader_bottom_menu_night)
	View bottomMenuNightButton;
	@InjectView(R.id.layout_reader_bottom_menu_top_left_layout)
	View bottomMenuTopLeftLayout;

	/**
	 * Created once in onCreate with reference counting off, so a single release frees it however
	 * many times it was acquired. It is acquired with a timeout in onResume and released in
	 * onPause.
	 */
	private PowerManager.WakeLock wakeLock = null;

	private BatteryReceiver batteryReceiver = null;

	private int statusBarHeight = 0;

	volatile Book book = null;
	GlobalSearchAdapter globalSearchAdapter = null;

	/**
	 * Set when the search box gains focus and cleared by hideSearchKeyboard. The back key uses it
	 * to hide the keyboard first, before closing the search panel on a later press.
	 */
	volatile boolean searchEditFocused = false;

	/**
	 * Stays 0 until the first successful open sends the shelf update event, then becomes 1, so
	 * that event is sent at most once per instance.
	 */
	volatile int shelfRegisterState = 0;

	/**
	 * The position captured in onPause. onResume compares location keys with it to detect a page
	 * that moved while the screen was away, for example by background speech paging.
	 */
	private ReadRecord lastReadRecord = null;

	/**
	 * Makes openRecord drop, rather than queue, a request that arrives while a BookOpenInitTask is
	 * still running. onFinally clears it whether the open succeeded or failed.
	 */
	boolean openingInProgress = false;

	/**
	 * The request codes that onActivityResult switches on. Batch buy is checked before the
	 * RESULT_OK gate.
	 */
	private final int requestBookDir = 10;
	private final int requestBookNoteAdd = 11;
	private final int requestBatchBuy=12;

	/**
	 * The progress value the user dragged to, or -1 when there is none. onProgressChanged caps it
	 * at 99, onStopTrackingTouch jumps to it, and updateGlobalProgress shows it once and then
	 * resets it.
	 */
	int pendingSeekProgress = -1;

	/**
	 * True only between onResume and onPause. When it is false, the clock stops ticking and
	 * completed speech advances the helper directly instead of simulating a tap.
	 */
	boolean resumed = false;

	/**
	 * Counts pages advanced by speech while the screen is in the background. It is reset to 0 on
	 * every resume, and at 0 the next background advance first realigns the helper with the page
	 * on screen.
	 */
	volatile int ttsPageIndex = 0;

	/**
	 * The last in-chapter seekbar value, which addBookmark stores with each new bookmark.
	 */
	private volatile float lastProgressPercent = 0f;

	TTSHelper ttsHelper = null;

	/**
	 * Set only by the init callback's first success, so the voice button keeps calling initTts
	 * until the engine has answered.
	 */
	boolean ttsInitialized = false;

	/**
	 * Ensures the repeated-init warning dialog is shown only once, and is reset whenever a new TTS
	 * helper is created.
	 */
	boolean ttsInitFailed = false;

	/**
	 * Re-read by applyTtsConfig on each call; supplies the speech speed and speaker.
	 */
	private ExtraConfig extraConfig = null;

	@Override
	protected boolean validFullScreen() {
		return true;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_book_reading;
	}

	/**
	 * Returns the shared static style, which is null until some open has set it.
	 */
	public static ReaderStyle configureSocialSdk() {
		return readerStyle;
	}

	/**
	 * Null is ignored, so a failed or empty load never clears a style that is already known.
	 */
	public static void setCurrentStyle(ReaderStyle style) {
		if (style != null) {
			BookReadingActivityNew.readerStyle = style;
		}
	}

	/**
	 * onCreate reads the book back under the same "book" key, so the screen should be started
	 * through this Intent.
	 */
	public static Intent createIntent(Context context, Book book) {
		Intent i = new Intent(context, BookReadingActivityNew.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", book);
		i.putExtras(bundle);
		return i;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before the content is set, which is why this comes
		// before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		super.onCreate(savedInstanceState);

		// This only has an effect when a style survives from an earlier open, because readerStyle
		// is static and no open has finished yet.
		applyThemeBackground();

		readerView.setSelectView(selectionStartIcon, selectionEndIcon,
				selectionView);
		readerView.setOnTextSelectedListener(this);
		readerView.setUserActionListener(this, this);

		FontThemeLoadTask.initThemes();

		// This throws if the Intent has no extras or no book.
		book = (Book) getIntent().getExtras().getSerializable("book");

		// The "" + prefix turns a null title into the text "null" instead of throwing. Line breaks
		// are then removed, so " A\nB " becomes "AB", and the cleaned title is written back into
		// the book.
		String bookTitle = ("" + book.getBookTitle()).trim()
				.replace("\r", "").replace("\n", "");
		bottomMenuTitle.setText(bookTitle);
		book.setBookTitle(bookTitle);
		styleRootView.setOnClickListener(this);
		fontSizeReduceButton.setOnClickListener(this);
		fontSizePlusButton.setOnClickListener(this);
		simplifiedTraditionalButton.setOnClickListener(this);
		fontBoldButton.setOnClickListener(this);
		lineSpaceSmallIcon.setOnClickListener(this);
		lineSpaceMiddleIcon.setOnClickListener(this);
		lineSpaceBigIcon.setOnClickListener(this);
		moreSettingText.setOnClickListener(this);
		styleContentGroup.setOnClickListener(this);

		// Seeds the brightness bar with the system brightness, or 255 when the setting is missing;
		// onProgressChanged maps values back on the same 0–255 scale.
		int curranBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, 255);
		styleSeekBar.setProgress(curranBrightness);

		styleSeekBar.setOnSeekBarChangeListener(this);

		bottomMenuRoot.setOnClickListener(this);
		bottomMenuDirButton.setOnClickListener(this);
		bottomMenuNightButton.setOnClickListener(this);
		bottomMenuOptionsButton.setOnClickListener(this);
		bottomMenuVoiceButton.setOnClickListener(this);
		bottomMenuShareButton.setOnClickListener(this);
		bottomMenuTopLeftLayout.setOnClickListener(this);

		globalSearchIcon.setOnClickListener(this);
		progressMenuRoot.setOnClickListener(this);
		progressChapterPrev.setOnClickListener(this);
		progressChapterNext.setOnClickListener(this);
		progressSeekBar.setOnSeekBarChangeListener(this);

		voiceMenuRoot.setOnClickListener(this);
		voicePlayButton.setOnClickListener(this);
		voicePauseButton.setOnClickListener(this);
		voiceStopButton.setOnClickListener(this);
		voiceChoiceButton.setOnClickListener(this);

		searchBackIcon.setOnClickListener(this);
		bookMarkIcon.setOnClickListener(this);
		searchResultList.setOnItemClickListener(this);
		searchMenuRoot.setOnClickListener(this);
		searchIcon.setOnClickListener(this);

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchEditFocused = true;
				}
			}
		});

		// Battery changes are a sticky broadcast, so registering delivers the last level straight
		// away and the label fills in immediately. The receiver is unregistered in onDestroy.
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

		batteryReceiver = new BatteryReceiver();

		registerReceiver(batteryReceiver, ifilter);

		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while reading, and ON_AFTER_RELEASE lets it
		// stay on briefly after release.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "ShowContent");
			wakeLock.setReferenceCounted(false);
		}

		// Only downloaded books request a cover. executeEvent also skips the request when the
		// cover URL is blank.
		if (book.isDownloadBook()) {

			/**
			 * 发送加载封面的事件
			 */
			sendEvent(new BaseEvent(getLocation(), SettingService.WHAT_LOAD_BOOK_COVER));

		}

		// Hides the navigation bar while reading.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			readerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		// The first open passes no record and sets needRestore to true, so the task restores the
		// saved position and the full loading overlay is shown.
		openRecord(null, true, true);

		// At this point this only loads extraConfig. The voice parameters reach the engine once
		// initTts creates a helper.
		applyTtsConfig();

		 // Fetches a refreshed chapter list in the background, but only when the shelf reports an
		 // update for this book.
		 updateChapterInfoIfNeeded();

	}

	@Override
	public boolean handleException(Throwable tx) {
		return handleAutoDownloadError(tx);
	}

	/**
	 * A NotCanAutoDownloadException carries the chapter that must be bought. Its id travels as the
	 * UITask data, and the buy screen starts on the UI thread because this method can be called
	 * from a worker. Any other error is logged and returns false, which lets the caller report it
	 * itself.
	 */
	private boolean handleAutoDownloadError(Throwable tx) {
		boolean flag = false;
		if (tx instanceof NotCanAutoDownloadException) {
			NotCanAutoDownloadException ne = (NotCanAutoDownloadException) tx;
			postRunOnUi(new UITask(this, ne.getChapterInfo().getId()) {

				@Override
				public void run() {
					String incId = (String) getData();
					startBatchBuy(getContext(), incId);
				}
			});
			flag = true;
		} else {
			LogUtil.e(tag, "Exception:", tx);
		}
		return flag;
	}

	/**
	 * The result arrives in onActivityResult under requestBatchBuy and reopens the book at the
	 * first bought chapter.
	 */
	private final void startBatchBuy(Context context, String incId) {
		startActivityForResult(BatchBuyActivity.createIntentForChapter(context, book,incId),
				requestBatchBuy);

	}

	/**
	 * The empty anonymous subclass runs the task with its default callbacks.
	 */
	private void updateChapterInfoIfNeeded() {
		if (BookShelfFragment.hasUpdate(book)) {
			new GetChapterInfoListByUpdateTask(this, book) {

			}.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		readerView.onResume();
		resumed = true;
		ttsPageIndex = 0;
		if (statusBarHeight <= 0) {
			statusBarHeight = ScreenUtil.getStatusBarHeight(this);
		}
		sendEmptyMessage(SettingService.WHAT_UPDATE_TIME);

		// If the page now shown has a different location key from the one saved at pause, the
		// page, chapter title and speech are refreshed so the screen matches the position that
		// moved in the background.
		if (lastReadRecord != null && readerView.getHelper() != null) {
			PageInfo pinfo = readerView.getCurPageInfo();
			ReadRecord curRecord = null;
			if (pinfo != null) {
				curRecord = pinfo.getReadRecord();
			}
			if (curRecord != null) {
				final ReadRecord tmp = curRecord;
				if (!tmp.getLocationKey().equals(lastReadRecord.getLocationKey())) {
					reloadCurrentPage(true);
					refreshChapterTitle();
					refreshTtsSpeech();
				}
			}
		}

		// Skipped while no style is known. The timeout is clamped to 2–10 minutes, so a style
		// value of 30 gives 10, 0 gives 2, and 5 gives 300000 ms. Failures are ignored so that
		// resuming still completes.
		if (readerStyle != null && !(wakeLock.isHeld())) {
			try {
				final int defaultWakeLockTime = 10;
				int wakeLockTime = readerStyle.getWakeLockMinutes();
				if (wakeLockTime > defaultWakeLockTime) {
					wakeLockTime = defaultWakeLockTime;
				} else if (wakeLockTime < 2) {
					wakeLockTime = 2;
				}
				wakeLock.acquire(wakeLockTime * 60 * 1000);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		readerView.onPause();
		resumed = false;
		try {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Throwable e) {
		}

		// The position is kept so onResume can tell whether it changed while the screen was away.
		if (readerView.getHelper() != null) {
			PageInfo pinfo = readerView.getCurPageInfo();
			if (pinfo != null && pinfo.getReadRecord() != null) {
				lastReadRecord = pinfo.getReadRecord().copy();
			}
		}
		// On pause, both the position and the style are written directly through the DAOs rather
		// than sent to SettingService.
		saveReaderRecord(true);
		saveReaderStyle(true);
	}

	/**
	 * Tells listeners at any location that the read record changed, so other screens can refresh.
	 */
	private void postSaveEvent() {
		sendEvent(new BaseEvent(Location.any, SettingService.WHAT_READ_RECORD_CHANGED));
	}

	/**
	 * With saveToDb true, the record is written through the DAO on this thread and errors are only
	 * printed. With false, it is handed to SettingService, which the background speech path uses.
	 * Either way the change event follows, and nothing happens while there is no helper or no
	 * record.
	 */
	private void saveReaderRecord(boolean saveToDb) {
		if (readerView.getHelper() != null) {
			if (saveToDb) {
				try {
					if (readerView.getCurrentReaderRecord() != null) {
						readRecordDao.saveRecord(readerView
								.getCurrentReaderRecord());
						postSaveEvent();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				if (readerView.getCurrentReaderRecord() != null) {
					SettingService.sendSaveReadRecord(
							readerView.getCurrentReaderRecord(), this);
					postSaveEvent();
				}
			}
		}
	}

	/**
	 * Mirrors saveReaderRecord for the shared style. It does nothing while no style is known, and
	 * sends no change event.
	 */
	private void saveReaderStyle(boolean saveToDb) {
		if (readerStyle != null) {
			if (saveToDb) {
				try {
					readerStyleDao.saveStyle(readerStyle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				SettingService.sendSaveReaderStyle(readerStyle, this);
			}
		}
	}

	/**
	 * Falls back to a resource or a colour only when the theme has no background image file on
	 * disk. A background resource id above 0 takes precedence over the colour, and an unknown
	 * theme id leaves the background unchanged.
	 */
	private void applyThemeBackground() {
		if (readerStyle != null) {
			try {
				FontTheme fontTheme = ThemeManager.getFontTheme(readerStyle.getFontThemeId());
				if (fontTheme != null
						&& (fontTheme.getBgLocalPath() == null || !IOUtil
								.fileExist(fontTheme.getBgLocalPath().trim()))) {
					if (fontTheme.getBgRes() > 0) {
						loadingView.setBackgroundResource(fontTheme.getBgRes());
					} else {
						loadingView.setBackgroundColor(fontTheme.getBgColor());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// All the teardown steps share one try block, so an exception in one skips the later
		// steps. super.onDestroy runs after it in every case.
		try {
			if (ttsHelper != null) {
				ttsHelper.release();
				ttsHelper = null;
			}
			// Clears the highlight records that addHighlightRecord collects on BaseReaderHelper.
			BaseReaderHelper.clearHighlightRecords();
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
			if (globalSearchAdapter != null) {
				globalSearchAdapter.destory();
				globalSearchAdapter = null;
			}

			// A cover still being decoded when this runs is recycled in executeEvent instead,
			// which checks destroyed.
			if (coverBitmap != null && !coverBitmap.isRecycled()) {
				coverBitmap.recycle();
				coverBitmap = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();

	}

	/**
	 * The batch-buy result (requestBatchBuy) is checked before the RESULT_OK gate below. A missing
	 * chapter index falls back to 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==requestBatchBuy){
			if (resultCode == Activity.RESULT_OK) {
				// The buy screen's start index becomes a new record with the page offsets left at
				// their defaults. The book opens without restoring a saved position and without
				// the loading overlay.
				int firstChapterId = data.getIntExtra("start_chapter_id_index",
						0);
				ReadRecord r = new ReadRecord();
				r.setChapterIndex(firstChapterId);
				r.setBookId(book.getBookID());
				openRecord(r, false, false);
			}
		}
		else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case requestBookDir:

				// The directory screen returns one of three actions: a chapter index, a bookmark,
				// or a note position.
				if ("ACTION_BOOK_DIR".equals(data.getAction())) {
					int index = data.getIntExtra("index", -1);
					if (index != -1) {
						openChapter(index);
					}
				} else if ("ACTION_BOOK_MARK".equals(data.getAction())) {
					Bookmark r = (Bookmark) data.getSerializableExtra("data");
					if (r != null) {
						// A bookmark opens through its own BookOpenInitTask, which skips
						// openRecord's openingInProgress guard and the style syncing in its
						// onFinally.
						new BookOpenInitTask(getApplicationContext(), book,
								readerStyle, r) {

							@Override
							protected void onSuccess(Object t) throws Exception {
								onHelperOpened((BaseReaderHelper) t);
							}

							@Override
							protected void onPreExecute() throws Exception {
								showProgressDialog("加载中...");
							}

							@Override
							protected void onFinally()
									throws RuntimeException {
								closeProgressDialog();
							}

						}.execute();
					}
				} else if ("ACTION_BOOK_NOTE".equals(data.getAction())) {
					PageInfoPositionRecord r = (PageInfoPositionRecord) data
							.getSerializableExtra("data");
					if (r != null) {
						// Reuses the live record so its other fields carry over, overwriting only
						// the chapter and page-start fields from the note. With no live record, a
						// new one is built for this book.
						ReadRecord requestRecord = readerView
								.getCurrentReaderRecord();
						if (requestRecord == null) {
							requestRecord = new ReadRecord();
							requestRecord.setBookId(book.getBookID());
						}
						requestRecord.setChapterIndex(r.getChapterIndex());
						requestRecord.setPageStartShowableIndex(r.getPageStartShowableIndex());
						requestRecord.setPageStartIndexOfShowable(r.getPageStartIndexOfShowable());
						openRecord(requestRecord, false, false);
					}
				}
				break;

			case requestBookNoteAdd:
				// A newly added note is registered as a highlight, and the current page is redrawn
				// with force set to false.
				PageInfoPositionRecord r = (PageInfoPositionRecord) data
						.getSerializableExtra("data");
				BaseReaderHelper.addHighlightRecord(r);
				reloadCurrentPage(false);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Builds a record at the start of the chapter, with both page offsets at 0. Nothing happens
	 * when chapterInfos is empty or the index is past its end. For online books, a chapter costing
	 * more than 0 coins whose id is not in the downloaded list goes to the buy screen instead. For
	 * example, a 5-coin chapter that is not downloaded starts a batch buy, while a 5-coin chapter
	 * that is already downloaded opens normally.
	 */
	private void openChapter(int index) {
		ReadRecord requestRecord = readerView.getCurrentReaderRecord();
		if (requestRecord != null) {
			requestRecord = requestRecord.copy();
		} else {
			requestRecord = new ReadRecord();
			requestRecord.setBookId(book.getBookID());
		}
		requestRecord.setChapterIndex(index);
		requestRecord.setPageStartShowableIndex(0);
		requestRecord.setPageStartIndexOfShowable(0);

		if (chapterInfos != null && chapterInfos.size() != 0
				&& index < chapterInfos.size()) {
			if (book.getBookType() == Book.BookType.ONLINE) {

				if (chapterInfos == null && readerView.getHelper() != null) {
					chapterInfos = readerView.getHelper().getChapters();
				}

				boolean isPayChapter = false;
				OnLineChapterInfo ocInfo=null;
				if (chapterInfos != null && chapterInfos.size() > 0
						&& index < chapterInfos.size()) {
					ChapterInfo chapterInfo = chapterInfos.get(index);
					ocInfo = chapterInfo.getOnLineChapterInfo();
					if (ocInfo != null) {
						boolean needDown = ocInfo.getCoin() > 0;
						if (needDown) {
							List<String> downIdList = DownloadOnLineFreeBookTask
									.getChapterIds(book.getBookID());
							if (downIdList.contains(ocInfo.getId())) {
								needDown = false;
							}
						}
						if (needDown) {
							isPayChapter = true;
						}
					}

				}
				if (isPayChapter&&ocInfo!=null) {
					startBatchBuy(this, ocInfo.getId());
				} else {
					openRecord(requestRecord, false, false);
				}
			} else {
				openRecord(requestRecord, false, false);
			}
		}
	}

	/**
	 * Opens the book at the given record. needRestore asks the task to restore the saved position
	 * and, on success, to replace this.book with the task's book. showLoading controls the
	 * full-screen overlay. Calls made while a task is still running are ignored.
	 */
	private void openRecord(ReadRecord record, boolean needRestore,
			final boolean showLoading) {

		if (!openingInProgress) {
			openingInProgress = true;
			new BookOpenInitTask(this, book, readerStyle, record, needRestore) {

				@Override
				protected void onSuccess(Object t) throws Exception {
					onHelperOpened((BaseReaderHelper) t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					showProgressDialog("加载中...");
					setLoadingVisible(showLoading);
				}

				// This has the same name as the outer method, so the outer one is reached through
				// BookReadingActivityNew.this; an unqualified call would recurse.
				protected void onHelperOpened(BaseReaderHelper t)
						throws Exception {
					if (isNeedRestore()) {
						BookReadingActivityNew.this.book = getBook();
					}
					BookReadingActivityNew.this.onHelperOpened(t);
					if (shelfRegisterState == 0) {
						BookShelfFragment.sendBookUpdateEvent(
								BookReadingActivityNew.this.book.getBookID(), BookReadingActivityNew.this);
						shelfRegisterState = 1;
					}

				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					// Errors that cannot become a purchase are shown as a stack-trace dialog, and
					// dismissing it closes the screen.
					if (!handleAutoDownloadError(e)) {
						String msg = ExceptionUtil.getStackTrace(e);
						showErrorDialog(msg);
					}
				}

				@Override
				protected void onFinally() throws RuntimeException {
					// When the task reports it was initialized, the dialog stays up and is closed
					// by the delayed WHAT_CLOSE_PROGRESS message that onPageLoaded sends.
					// Everything after the null-style return runs only once a style is known.
					openingInProgress = false;
					if (!isInitialized()) {
						closeProgressDialog();
					}
					if (BookReadingActivityNew.readerStyle == null) {
						return;
					}

					// A line space outside 1.0–2.0 is treated as 1.6, for the icons only; the
					// style itself is not changed. After that, 1.8 or more selects big, 1.4 or
					// less selects small, and anything else selects middle. So 1.7 gives middle,
					// 1.8 gives big, and 0.5 becomes 1.6 and gives middle.
					float lineSpace = BookReadingActivityNew.readerStyle.getLineSpace();

					if (lineSpace > 2.0f || lineSpace < 1.0f) {
						lineSpace = 1.6f;
					}

					if (lineSpace >= 1.8f) {
						selectLineSpace(lineSpaceBigIcon, false);
					} else if (lineSpace <= 1.4f) {
						selectLineSpace(lineSpaceSmallIcon, false);
					} else {
						selectLineSpace(lineSpaceMiddleIcon, false);
					}

					// Both calls sync controls with the loaded style without reloading the page.
					// initFontThemes builds a new adapter on every open.
					updateSimplifiedButton(false);

					initFontThemes();
				}

			}.execute();
		}

	}

	/**
	 * The OK button and any other dismissal both finish the activity, so closing this dialog in
	 * any way ends the reading screen.
	 */
	private void showErrorDialog(String msg) {
		AlertDialog alertDialog = LightAlertDialog.create(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(msg);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						BookReadingActivityNew.this.finish();
					}
				});

		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				BookReadingActivityNew.this.finish();
			}
		});
		alertDialog.show();

	}

	private void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Order matters here. The style and chapter list are taken from the helper before the view
	 * receives it, because page loading and refreshChapterTitle read those static fields. A null
	 * helper changes nothing.
	 */
	private void onHelperOpened(BaseReaderHelper helper) {
		if (helper != null) {

			setCurrentStyle(helper.getReaderStyle());
			chapterInfos = helper.getChapters();
			readerView.setHelper(helper);
			try {
				readerView.loadCurPageInfoByFirst();
				refreshTtsSpeech();
			} catch (Exception e) {
				e.printStackTrace();
			}
			refreshChapterTitle();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == fontSizeReduceButton) {
			decreaseFontSize();

		} else if (v == fontSizePlusButton) {
			increaseFontSize();
		} else if (v == simplifiedTraditionalButton) {
			// Flips simplified or traditional, updates the button's two-colour label, and reloads
			// the page.
			readerStyle.setSimplified(readerStyle.isSimplified() ? false : true);
			updateSimplifiedButton(true);
		} else if (v == fontBoldButton) {
			// The bold button shows its own state by switching its paint between bold and normal
			// before the page reloads with the new style.
			readerStyle.setBold(!readerStyle.isBold());
			TextPaint paint = fontBoldButton.getPaint();
			if (readerStyle.isBold()) {
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				paint.setFakeBoldText(true);
			} else {
				paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				paint.setFakeBoldText(false);
			}
			reloadPage(true);
		} else if (v == bottomMenuDirButton) {
			// The directory needs the current chapter index, and a missing record means the helper
			// has not loaded yet.
			ReadRecord r = readerView.getCurrentReaderRecord();
			if (r == null) {
				ToastUtil.show(this, "helper 未初始化成功！");
			} else {
				toggleBottomMenu();
				startActivityForResult(
						BookDirNewActivity.newIntent(this, book, r.getChapterIndex()),
						requestBookDir);
			}

		} else if (v == bottomMenuShareButton) {
			setBookShareContent(book, coverBitmap);
			openSharePanel();
		} else if (v == bottomMenuOptionsButton) {
			PageInfo curPageInfo = readerView.getCurPageInfo();
			CurlView.logPageInfoText(tag, curPageInfo);
			updateFontSizeLabel(false);
			toggleBottomMenu();
			toggleTopMenu();
		} else if (v == bottomMenuVoiceButton) {
			// If no speech engine is installed, the engine download is offered. Otherwise, the
			// first use creates the TTS helper. Later uses restart speech when the helper holds
			// text different from the page, or resume it when it is paused. The length comparison
			// is a cheap test that runs before the full string comparison.
			boolean isAbsent = !isTtsAvailable();
			if (isAbsent) {
				TTSHelper.showDownloadDialog(this);
			} else {
				if (!ttsInitialized) {
					initTts();
				} else if (ttsHelper != null) {
					String s1 = ttsHelper.getText();
					String s2 = readerView.getCurPageInfo().getText();
					if (s1.length() != s2.length() || !s1.equals(s2)) {
						restartSpeech();
					} else if (!ttsHelper.isPlaying()) {
						ttsHelper.play();
					}
				}
				toggleBottomMenu();
				toggleVoiceMenu();
			}
		} else if (v == bottomMenuNightButton) {
			boolean isNight = readerStyle.isNightMode();
			readerStyle.setNightMode(!isNight);
			toggleBottomMenu();
			reloadPage(true);
		} else if (v == bottomMenuRoot) {
			toggleBottomMenu();
		} else if (v == styleRootView) {
			toggleTopMenu();
		} else if (v == bottomMenuTopLeftLayout) {
			exitReading();
		} else if (v == bookMarkIcon) {
			addBookmark();
		} else if (v == globalSearchIcon) {
			toggleBottomMenu();
			toggleSearchMenu();
		} else if (v == lineSpaceBigIcon
				|| v == lineSpaceMiddleIcon || v == lineSpaceSmallIcon) {
			selectLineSpace(v, true);
		} else if (v == moreSettingText) {
			toggleTopMenu();
			startActivity(BookReadSetting.newIntent(this, readerStyle));
		} else if (v == progressChapterNext) {
			// by the page shown, not the helper's record moved on by preloading
			ReadRecord r = readerView.getCurrentReaderRecord();
			// The last chapter is size − 1, so with 20 chapters, index 19 shows the toast instead
			// of moving.
			if (r.getChapterIndex() >= readerView.getHelper().getChapters().size() - 1) {
				ToastUtil.show(this, "当前已是最后一章");
			} else {
				int newChapterIndex = r.getChapterIndex() + 1;
				openChapter(newChapterIndex);
			}

		} else if (v == progressChapterPrev) {
			ReadRecord r = readerView.getCurrentReaderRecord();
			// Index 0 is the first chapter, so there is nothing before it to open.
			if (r.getChapterIndex() == 0) {
				ToastUtil.show(this, "当前已是第一章");
			} else {
				int newChapterIndex = r.getChapterIndex() - 1;
				openChapter(newChapterIndex);
			}

		} else if (v == progressMenuRoot) {

		} else if (v == voicePlayButton) {
			if (ttsHelper != null) {
				ttsHelper.play();
			}
		} else if (v == voicePauseButton) {
			if (ttsHelper != null) {
				ttsHelper.pause();
			}
		} else if (v == voiceStopButton) {
			if (ttsHelper != null) {
				ttsHelper.stop();
			}
		} else if (v == voiceChoiceButton) {
		} else if (v == voiceMenuRoot) {
			toggleVoiceMenu();
		} else if (v == searchMenuRoot) {
			toggleSearchMenu();
		} else if (v == searchIcon) {
			runGlobalSearch();
		} else if (v == searchBackIcon) {
			toggleSearchMenu();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the theme strip are consumed and go no further. Any other view falls through
		// to the activity's own onTouchEvent.
		if (v == fontThemeList) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the tapped theme stays checked. The style takes that theme's id, the page reloads,
		// and the list is redrawn to move the check mark.
		if (parent == fontThemeList) {
			AdapterItem<FontTheme, FontThemeStatus> item = fontThemeAdapter
					.getItem(position);
			FontTheme fontTheme = item.getData();
			final String fontThemeId = fontTheme.getId();
			for (AdapterItem<FontTheme, FontThemeStatus> i : fontThemeAdapter
					.getItems()) {
				FontTheme tmpFTheme = i.getData();
				String tmpFTheme_id = tmpFTheme.getId();
				i.getState().setChecked(tmpFTheme_id.equals(fontThemeId));
			}
			readerStyle.setFontThemeId(fontThemeId);
			reloadPage(true);
			fontThemeAdapter.notifyDataSetChanged();
		} else if (parent == searchResultList) {
			// List positions include header rows, so the header count is subtracted before the
			// lookup. The hit opens by chapter index and text position through its own task, not
			// through openRecord.
			AdapterItem<?, ?> item = globalSearchAdapter
					.getItem(position - searchResultList.getHeaderViewsCount());
			ReglexUtil.SearchResult result = (ReglexUtil.SearchResult) item.getData();
			toggleSearchMenu();
			new BookOpenInitTask(this, book, readerStyle, result.getChapterIndex(),
					result.getPosition()) {

				@Override
				protected void onSuccess(Object t) throws Exception {
					onHelperOpened((BaseReaderHelper) t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					showProgressDialog("加载中...");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					closeProgressDialog();
				}

			}.execute();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Auto brightness is switched off first so the written value takes effect. Values below 5
		// are raised to 5. The stored value is then read back and applied to this window as a 0–1
		// fraction, so 128 gives 128/255 ≈ 0.502. A read-back of −1, meaning the setting is
		// missing, leaves the window unchanged.
		if (seekBar == styleSeekBar) {
			if (fromUser) {
				if (ScreenBrightnessControlUtils.isAutoBrightness(getContentResolver())) {
					ScreenBrightnessControlUtils.stopAutoBrightness(this);
				}
				Integer screenBrightness = styleSeekBar.getProgress();
				if (screenBrightness < 5) {
					screenBrightness = 5;
				}
				Settings.System.putInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, screenBrightness);
				screenBrightness = android.provider.Settings.System.getInt(
						getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						-1);
				android.view.WindowManager.LayoutParams lm = getWindow()
						.getAttributes();
				if (1 <= screenBrightness && screenBrightness <= 255) {
					lm.screenBrightness = Float.valueOf(screenBrightness) / 255;
					getWindow().setAttributes(lm);
				}
			}
		} else if (seekBar == progressSeekBar) {
			// This only remembers the target; the jump happens on release in onStopTrackingTouch.
			// 100 becomes 99 so the jump never lands at the very end of the chapter text.
			if (fromUser) {
				pendingSeekProgress = progressSeekBar.getProgress();
				if (pendingSeekProgress >= 100) {
					pendingSeekProgress = 99;
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Moves the helper to the record computed from the chosen percent and loads the page from
		// it. pendingSeekProgress stays set so that updateGlobalProgress, reached through
		// refreshChapterTitle, shows the chosen value and then clears it.
		if (seekBar == progressSeekBar) {
			if (pendingSeekProgress != -1) {
				ReadRecord r = findRecordByProgress(pendingSeekProgress,
						readerView.getHelper());
				if (r != null) {
					try {
						readerView.getHelper().setReadRecord(r);
						r.log(tag);
						readerView.loadCurPageInfoByFirst();
						refreshTtsSpeech();
						refreshChapterTitle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Maps a 0–100 percent of the current chapter's text to a showable index and an offset inside
	 * it, writing them into the helper's own record, or into a new chapter-0 record when the
	 * helper has none. Example: showable lengths 100, 200 and 100 (400 in total) at progress 50
	 * give ts = 200. The running sums are 100 and then 300, so the target is showable 1 at offset
	 * 200 − 100 = 100. With no showables, the page fields are left as they were; with a null
	 * helper, the result is null.
	 */
	public static ReadRecord findRecordByProgress(float progress,
			BaseReaderHelper helper) {
		ReadRecord targetRecord = null;
		if (progress > 100) {
			progress = 100;
		}
		if (helper != null) {
			ArrayList<YLShowable> showables = helper.getCurrentShowables();
			targetRecord = helper.getReadRecord();
			if (targetRecord == null) {
				targetRecord = new ReadRecord();
				targetRecord.setChapterIndex(0);
				targetRecord.setBookId(helper.getBook().getBookID());
			}
			if (showables != null && showables.size() != 0) {
				int totalTxtSize = 0;
				for (YLShowable r : showables) {
					totalTxtSize += r.getText().length();
				}
				// The percent is truncated to a character count, so 33.3 of 400 gives 133.
				int ts = (int) (progress / 100 * totalTxtSize);
				int start = 0;
				int showableIndex = 0;
				for (YLShowable r : showables) {
					start = start + r.getText().length();
					if (start >= ts) {
						int indexOfShowable = start - ts;
						targetRecord.setPageStartShowableIndex(showableIndex);
						targetRecord.setPageStartIndexOfShowable(r.getText().length() - indexOfShowable);
						break;
					}
					showableIndex++;
				}

			}
		}
		return targetRecord;
	}

	/**
	 * Page callbacks can arrive off the UI thread. If checkRunOnUI throws, the same refresh is
	 * posted to the UI thread instead.
	 */
	@Override
	public void onNextPage() {
		try {
			super.checkRunOnUI();
			refreshChapterTitle();
			refreshTtsSpeech();

		} catch (Exception e) {
			postRunOnUi(new UITask() {

				@Override
				public void run() {
					try {
						refreshChapterTitle();
						refreshTtsSpeech();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Closes the progress dialog one second after a page is drawn, through executeMessage.
	 */
	@Override
	public void onPageLoaded() {
		sendEmptyMessageDelayed(SettingService.WHAT_CLOSE_PROGRESS, 1000);
	}

	/**
	 * Toggles the bottom menu on the UI thread, posting there when the check fails.
	 */
	@Override
	public void onCenterClick() {
		try {
			super.checkRunOnUI();
			toggleBottomMenu();
		} catch (Exception e) {
			postRunOnUi(new UITask() {

				@Override
				public void run() {
					toggleBottomMenu();
				}
			});

		}
	}

	@Override
	public void onPrePage() {
		try {
			super.checkRunOnUI();
			refreshChapterTitle();
			refreshTtsSpeech();
		} catch (Exception e) {
			postRunOnUi(new UITask() {

				@Override
				public void run() {

					try {
						refreshChapterTitle();
						refreshTtsSpeech();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

		}

	}

	@Override
	public void executeEvent(BaseEvent event) {
		super.executeEvent(event);
		// For a style-change event, the event's style becomes the shared style and is saved at
		// once. The view is then restyled on the UI thread, but only if a helper exists.
		if (event.getWhat() == SettingService.WHAT_READER_STYLE_CHANGED) {
			final Object data = event.getData();
			if (data == null) {
				LogUtil.e(tag, "executeEvent(),style is null");
				return;
			}

			// This local hides the static field of the same name, so the code below reaches the
			// static one through the class name.
			ReaderStyle readerStyle = (ReaderStyle) data;
			setCurrentStyle(readerStyle);
			try {
				readerStyleDao.saveStyle(BookReadingActivityNew.readerStyle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						if (readerView.getHelper() != null) {
							if (BookReadingActivityNew.readerStyle != null) {
								readerView.updateReaderStyle(
										BookReadingActivityNew.readerStyle.getStyleData(), true);
							}
							applyTtsConfig();
							refreshTtsSpeech();
							refreshChapterTitle();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} else if (event.getWhat() == SettingService.WHAT_LOAD_BOOK_COVER
				&& book.getBookCoverURL() != null
				&& book.getBookCoverURL().trim().length() != 0) {
			// Decodes the cached cover file if it exists. If the activity was destroyed in the
			// meantime, onDestroy has already run, so the new bitmap is recycled here instead.
			try {
				final String bookCacheCoverPath = PathUtil
						.getBookCoverPath(book);
				if (new File(bookCacheCoverPath).exists()) {
					coverBitmap = ImageUtil.getZipBitmap(
							bookCacheCoverPath, 32);
					if (destroyed && coverBitmap != null) {
						coverBitmap.recycle();
						coverBitmap = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Needs a non-null style. Builds a new adapter with one item per known theme, checked where
	 * the id matches the style's, and attaches the click and touch handlers.
	 */
	void initFontThemes() {
		String fontThemeId = readerStyle.getFontThemeId();
		fontThemeAdapter = new FontThemeAdapter(this);
		for (FontTheme t : ThemeManager.getFontThemes()) {
			boolean checked = t.getId().equals(fontThemeId);
			fontThemeAdapter.addItem(t, new FontThemeStatus(checked));
		}
		fontThemeList.setAdapter(fontThemeAdapter);
		fontThemeList.setOnItemClickListener(this);
		fontThemeList.setOnTouchListener(this);
	}

	/**
	 * Showing the menu leaves full screen so the status bar appears, and moves the menu down by
	 * the status bar's height. Hiding it restores full screen and a top margin of 0. The night
	 * button is refreshed on every toggle so it matches the style.
	 */
	final void toggleBottomMenu() {
		int visible = bottomMenuRoot.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		bottomMenuRoot.setVisibility(visible);
		updateNightButton(visible);
		boolean isHided = bottomMenuRoot.getVisibility() != View.VISIBLE;
		try {
			if (isHided) {
				setFullScreenFlag();
				setBottomMenuTop(0);
			} else {
				clearFullScreenFlag();
				setBottomMenuTop(statusBarHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toggleTopMenu() {
		int visible = styleRootView.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		styleRootView.setVisibility(visible);
	}

	private void toggleVoiceMenu() {
		int visible = voiceMenuRoot.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		voiceMenuRoot.setVisibility(visible);

	}

	/**
	 * The hint is reset on every toggle, whether opening or closing.
	 */
	private void toggleSearchMenu() {
		searchEditText.setHint("全文搜索");
		int visible = searchMenuRoot.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE;
		searchMenuRoot.setVisibility(visible);
	}

	/**
	 * Returns RESULT_OK to the caller and releases the TTS helper before finishing, so speech
	 * stops at once.
	 */
	private void exitReading() {
		setResult(Activity.RESULT_OK);
		if (ttsHelper != null) {
			ttsHelper.release();
			ttsHelper = null;
		}
		finish();
	}

	private void updateNightButton(int visible) {
		boolean isNight = readerStyle.isNightMode();
		if (isNight) {
			nightIcon
					.setImageResource(R.drawable.reading_bottom_menu_nav_night_sel);
			nightText.setTextColor(getResources().getColor(
					R.color.col_orange));

		} else {
			nightIcon
					.setImageResource(R.drawable.reading_bottom_menu_nav_night_nor);
			nightText.setTextColor(getResources().getColor(
					R.color.white));

		}
	}

	private void setFullScreenFlag() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
	}

	private void clearFullScreenFlag() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
	}

	/**
	 * Clamps the top margin: a negative value becomes 0, and anything over half the screen height
	 * becomes 50, so 1200 on a 1920-high screen gives 50. The menu root must have RelativeLayout
	 * params.
	 */
	private void setBottomMenuTop(int topMargin) {
		if (topMargin < 0) {
			topMargin = 0;
		}
		int screenHeight = SupperApplication.getScreenHeight();
		if (screenHeight > 0) {
			if (topMargin > (screenHeight / 2)) {
				topMargin = 50;
			}
		}
		if (bottomMenuRoot != null) {
			View v = (View) bottomMenuRoot;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
			if (lp != null) {
				lp.setMargins(0, topMargin, 0, 0);
				v.setLayoutParams(lp);
			}
		}
	}

	/**
	 * The lower bound is 12. The step is FONT_SIZE_STEP, and the result is clamped, so with a step
	 * of 4, a size of 14 becomes 12 rather than 10. At the lower bound, only a toast is shown.
	 */
	private void decreaseFontSize() {
		int size = readerStyle.getFontSize();
		if (size <= 12) {
			ToastUtil.show(this, "已经是最小字体");
		} else {
			size -= ReaderStyle.FONT_SIZE_STEP;
			final int minFontSize = 12;
			if (size < minFontSize) {
				size = minFontSize;
			}
			readerStyle.setFontSize(size);
			reloadPage(true);
			updateFontSizeLabel(true);
		}
	}

	/**
	 * Mirrors decreaseFontSize at the upper end: a step that would overshoot MAX_FONT_SIZE stops
	 * at MAX_FONT_SIZE, and at the maximum only a toast is shown.
	 */
	private void increaseFontSize() {

		int size = readerStyle.getFontSize();
		if (size >= ReaderStyle.MAX_FONT_SIZE) {
			ToastUtil.show(this, "已经是最大字体");
		} else {
			size += ReaderStyle.FONT_SIZE_STEP;
			if (size > ReaderStyle.MAX_FONT_SIZE) {
				size = ReaderStyle.MAX_FONT_SIZE;
			}
			readerStyle.setFontSize(size);
			reloadPage(true);
			updateFontSizeLabel(true);
		}
	}

	/**
	 * Colours the active half of the label orange and the other half white. Pass true to reload
	 * the page as well; false only syncs the label.
	 */
	private void updateSimplifiedButton(boolean fontContentRefresh) {
		boolean isSimplify = readerStyle.isSimplified();
		CharSequence text;
		if (isSimplify) {
			text = Html.fromHtml("<font color=\"#FF6518\">简</font>"
					+ "<font color=\"#FFFFFF\">/繁</font>");
		} else {
			text = Html.fromHtml("<font color=\"#FFFFFF\">简</font>"
					+ "<font color=\"#FF6518\">/繁</font>");
		}
		simplifiedTraditionalButton.setText(text);
		if (fontContentRefresh) {
			reloadPage(true);
		}
	}

	/**
	 * Font buttons are disabled for the whole reload and re-enabled in finally, even if loading
	 * fails. The two separate try blocks mean a failure while pushing the style still lets the
	 * page load.
	 */
	private void reloadPage(boolean force) {
		setFontButtonsEnabled(false);
		try {
			readerView.getHelper().setStyle(readerStyle);
			applyThemeBackground();
			refreshChapterTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			readerView.loadCurPageInfo(force);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			setFontButtonsEnabled(true);
		}
	}

	private void updateFontSizeLabel(boolean enabled) {
		fontSizeText.setText("当前字体大小：" + String.valueOf(readerStyle.getFontSize()));
		if (enabled) {
			fontSizeText.setVisibility(View.VISIBLE);
		} else {
			fontSizeText.setVisibility(View.GONE);
		}
	}

	/**
	 * Three parallel arrays map each icon to its value and its images: big 1.8, middle 1.6, small
	 * 1.4. The matching icon gets its selected image and the others get their normal one. With
	 * clickable false, only the icons change, which mirrors the loaded style. With true, the value
	 * is also stored and the page reloads. A view that matches none of the icons keeps the style's
	 * current value.
	 */
	private void selectLineSpace(View v, boolean clickable) {
		View[] iconViews = { lineSpaceBigIcon, lineSpaceMiddleIcon,
				lineSpaceSmallIcon };
		float[] lineSpaces = { 1.8f, 1.6f, 1.4f };
		int[] selImgResIds = { R.drawable.line_space_big_sel,
				R.drawable.line_space_mid_sel, R.drawable.line_space_small_sel };
		int[] norImgResIds = { R.drawable.line_space_big_nor,
				R.drawable.line_space_mid_nor, R.drawable.line_space_small_nor };
		float lineSpace = readerStyle.getLineSpace();
		for (int i = 0; i < iconViews.length; i++) {
			ImageView ia = (ImageView) iconViews[i];
			if (ia == v) {
				lineSpace = lineSpaces[i];
				ia.setImageResource(selImgResIds[i]);
			} else {
				ia.setImageResource(norImgResIds[i]);
			}
		}
		if (clickable) {
			readerStyle.setLineSpace(lineSpace);
			reloadPage(true);
		}

	}

	private void setFontButtonsEnabled(boolean enabled) {
		fontSizeReduceButton.setClickable(enabled);
		fontSizePlusButton.setClickable(enabled);
		simplifiedTraditionalButton.setClickable(enabled);
		fontBoldButton.setClickable(enabled);

		fontSizeReduceButton.setEnabled(enabled);
		fontSizePlusButton.setEnabled(enabled);
		simplifiedTraditionalButton.setEnabled(enabled);
		fontBoldButton.setEnabled(enabled);
	}

	/**
	 * An empty keyword only shows a toast. Otherwise, one adapter is created on first use and
	 * reused afterwards.
	 */
	private void runGlobalSearch() {
		String keyword = searchEditText.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastUtil.show(this, "请输入关键字！");
		} else {
			hideSearchKeyboard();
			if (globalSearchAdapter == null) {
				globalSearchAdapter = new GlobalSearchAdapter(this);
				searchResultList.setAdapter(globalSearchAdapter);
			}
			globalSearchAdapter.clearItems();
			showProgressDialog("正在搜索...");
			// ThemeHandler adds each result to the list as the task reports it. onSuccess then
			// clears the list and refills it with the full result set, replacing the streamed
			// items.
			ThemeHandler resultHandler = new ThemeHandler(globalSearchAdapter);
			new GlobalSearchTask(this, resultHandler, keyword, book,
					chapterInfos) {

				@Override
				protected void onSuccess(Object t) throws Exception {
					List<ReglexUtil.SearchResult> result = (List<ReglexUtil.SearchResult>) t;
					showSearchResults(result);
				}

				protected void showSearchResults(List<ReglexUtil.SearchResult> result)
						throws Exception {
					globalSearchAdapter.clearItems();

					if (result != null && result.size() > 0) {
						for (ReglexUtil.SearchResult r : result) {
							globalSearchAdapter.addItem(r, null);
						}
					}
					globalSearchAdapter.notifyDataSetChanged();
				}

				@Override
				protected void onFinally() throws RuntimeException {
					closeProgressDialog();
					ToastUtil.show(getApplicationContext(), "搜索完毕");
				}

			}.execute();
		}
	}

	/**
	 * Uses the focused view's window token, so some view must have focus when this is called.
	 */
	private void hideSearchKeyboard() {
		super.hideKeyBoard(getCurrentFocus().getWindowToken());
		searchEditFocused = false;
	}

	/**
	 * Shows the broadcast's level extra exactly as received.
	 */
	private class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int current = intent.getExtras().getInt("level");
				BookReadingActivityNew.this.batteryText.setText("电量:"
						+ String.valueOf(current));
			}
		}

	}

	/**
	 * Also hides the loading overlay, so every path that closes the dialog clears it too.
	 */
	@Override
	public void closeProgressDialog() {
		super.closeProgressDialog();
		setLoadingVisible(false);
	}

	/**
	 * WHAT_CLOSE_PROGRESS is handled even while paused. Any other message while paused cancels the
	 * pending clock tick, and the clock stays stopped until onResume sends WHAT_UPDATE_TIME again.
	 * Each tick removes queued copies before rescheduling itself 45 seconds ahead, so only one
	 * stays pending.
	 */
	@Override
	public void executeMessage(Message msg) {
		super.executeMessage(msg);
		if (msg.what == SettingService.WHAT_CLOSE_PROGRESS) {
			closeProgressDialog();
		} else {
			if (!resumed) {
				removeMessage(SettingService.WHAT_UPDATE_TIME);
				return;
			}
			if (msg.what == SettingService.WHAT_UPDATE_TIME) {
				String time = DateUtil.formatDate(System.currentTimeMillis(),
						"HH:mm");
				BookReadingActivityNew.this.curTimeText.setText(time);
				removeMessage(SettingService.WHAT_UPDATE_TIME);
				sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_TIME, 45 * 1000);
			}
		}
	}

	/**
	 * A negative chapter index is clamped to 0 and written back into the record. A failed title
	 * lookup is caught, so the clock tick, progress and colours still update afterwards.
	 */
	final void refreshChapterTitle() {
		ReadRecord r = readerView.getCurrentReaderRecord();
		if (r == null) {
		} else {
			try {
				int chapterIndex = r.getChapterIndex();
				if (chapterIndex < 0) {
					chapterIndex = 0;
					r.setChapterIndex(chapterIndex);
				}
				ChapterInfo chapterInfo = chapterInfos.get(r.getChapterIndex());
				String title = chapterInfo.getTitle();
				if (title != null && title.trim().length() > 0) {
					title = title.trim().replace("\r", "").replace("\n", "");
				}

				progressChapterTitle.setText(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sendEmptyMessageDelayed(SettingService.WHAT_UPDATE_TIME, 45 * 1000);

			updateGlobalProgress();

			updateTextColors();
		}
	}

	/**
	 * Whole-book percent = the chapter's start share + the fraction through the chapter × one
	 * chapter's share. It uses the helper's end showable and offset, so it reflects the end of the
	 * shown page. Example: 10 chapters at index 3 give a 30 start and a 10 share. Showable lengths
	 * 100, 200 and 100 with the end at showable 1, offset 50, give position 150 of 400, so 3.75
	 * within the chapter and 33.75% overall.
	 */
	private void updateGlobalProgress() {
		ReadRecord r = readerView.getCurrentReaderRecord();
		if (r == null) {
		} else {
			try {
				int chapterCount = chapterInfos.size();
				int chapterIndex = r.getChapterIndex();
				double curChapterStartPercent = (chapterIndex * 100.0)
						/ chapterCount;
				double percentSize = ((chapterIndex + 1) * (100.0)
						/ chapterCount)
						- curChapterStartPercent;
				ArrayList<YLShowable> showables = readerView.getHelper()
						.getCurrentShowables();
				int targetShowableIndex = Math.max(readerView.getHelper()
						.getEndShowableIndex(), 0);
				int startIndexOfShowable = Math.max(readerView.getHelper()
						.getEndIndexOfShowable(), 0);
				int showableIndex = 0;
				int curStartStart = 0;
				int totalLength = 0;
				for (YLShowable ls : showables) {
					if (showableIndex == targetShowableIndex) {
						curStartStart = totalLength + startIndexOfShowable;
					}
					totalLength += ls.getText().length();
					showableIndex++;
				}

				// The seekbar shows the in-chapter percent, so 150/400 gives 37, unless a pick
				// from the user is still pending.
				double chapterCurPercent = (percentSize * curStartStart / totalLength);

				if (pendingSeekProgress != -1) {
					progressSeekBar.setProgress(pendingSeekProgress);
				} else {
					float percent = curStartStart * 1.0f / totalLength * 100;
					progressSeekBar.setProgress((int) percent);
				}
				lastProgressPercent = progressSeekBar.getProgress();
				pendingSeekProgress = -1;
				double percent = curChapterStartPercent + chapterCurPercent;
				percent = percent > 100.0 ? 100.0 : percent;
				Float f = NumberUtil.formatNumber((float) percent);
				String text = f + "";
				r.setProgress(f);
				globalProgressText.setText(text + "%");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The status texts follow the theme's text colour. An unknown theme throws, and the exception
	 * is only printed.
	 */
	private void updateTextColors() {
		try {
			FontTheme theme = ThemeManager.getFontTheme(readerStyle.getFontThemeId());
			int textColor = theme.getTextColor();
			this.curTimeText.setTextColor(textColor);
			this.globalProgressText.setTextColor(textColor);
			this.batteryText.setTextColor(textColor);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Being static, it holds only the adapter, not the activity. It handles messages on the thread
	 * that created it, which is the UI thread that runs the search click.
	 */
	private static class ThemeHandler extends Handler {

		private GlobalSearchAdapter adapter = null;

		public ThemeHandler(GlobalSearchAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 单条搜索结果
			if (msg.what == ReglexUtil.WHAT_SEARCH_RESULT) {
				ReglexUtil.SearchResult result = (ReglexUtil.SearchResult) msg.obj;
				adapter.addItem(result, null);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Stores the current record with its chapter title and the last in-chapter seekbar percent,
	 * and toasts on success.
	 */
	private void addBookmark() {
		try {
			ReadRecord r = readerView.getCurrentReaderRecord();
			if (r != null) {
				int chapterIndex = r.getChapterIndex();
				ChapterInfo c = chapterInfos.get(chapterIndex);
				String chapterTitle = c.getTitle();

				new BookMarkAddTask(this, r, book.getBookID(), chapterTitle,
						lastProgressPercent) {

					@Override
					protected void onSuccess(Object t) throws Exception {
						onBookmarkAdded((Boolean) t);
					}

					protected void onBookmarkAdded(Boolean b) throws Exception {
						ToastUtil.show(getApplicationContext(), "添加成功");
					}

				}.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after every page change. It re-speaks the new page only while speech is playing,
	 * leaving a paused or stopped reader alone.
	 */
	final void refreshTtsSpeech() {
		if (ttsHelper != null && ttsHelper.isPlaying()) {
			PageInfo pinfo = readerView.getCurPageInfo();
			String text = pinfo.getText();
			speakIfPlaying(text);
		}
	}

	private void speakIfPlaying(String s) {
		if (ttsHelper != null && ttsHelper.isPlaying()) {
			speakText(s);
		}
	}

	/**
	 * Stops speech and then reads the current page from its start. It runs on the engine's first
	 * successful init and when the voice button finds the helper holding different text.
	 */
	final void restartSpeech() {
		if (ttsHelper != null) {
			ttsHelper.stop();
			PageInfo pinfo = readerView.getCurPageInfo();
			String text = pinfo.getText();
			speakText(text);
		}
	}

	private void speakText(String s) {
		ttsHelper.setText(s);
		ttsHelper.play();
	}

	/**
	 * Creates the helper only once, even across repeated taps before the engine answers, and
	 * clears the failure flag for the new helper.
	 */
	private void initTts() {
		if (ttsHelper == null) {
			ttsHelper = new TTSHelper(this, ttsSynthesizerListener,
					ttsInitListener);
			ttsInitFailed = false;
		}
		applyTtsConfig();
	}

	/**
	 * Always refreshes extraConfig, and pushes speed and speaker only when both the helper and the
	 * config exist.
	 */
	final void applyTtsConfig() {
		extraConfig = ExtraConfigTask.getConfig();
		if (ttsHelper != null && extraConfig != null) {
			ttsHelper.setVoiceParameters(extraConfig.getSpeed(),
					extraConfig.getSpeaker());
		}
	}

	/**
	 * True when at least one speech engine is installed.
	 */
	private boolean isTtsAvailable() {
		String[] apps = SpeechUtility.getUtility(this).queryAvailableEngines();
		return apps != null && apps.length > 0;
	}

	/**
	 * Status 0 means success. A failure releases the helper, so the next tap creates a new one.
	 * The first success starts reading the current page. A repeated success callback resets
	 * ttsInitialized, shows a warning dialog once (guarded by ttsInitFailed), and releases the
	 * helper.
	 */
	private InitListener ttsInitListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule module, int status) {
			if (status != 0) {
				ToastUtil.show(getApplicationContext(), "初始化失败");
				ttsInitialized = false;
				ttsInitFailed = true;
				ttsHelper.release();
				ttsHelper = null;
			} else {
				if (!ttsInitialized) {
					restartSpeech();
					ttsInitialized = true;
				} else {
					ttsInitialized = false;
					LogUtil.e(tag,
							"onInit() method repeat exec,ttsHelper="
									+ ttsHelper);
					if (!ttsInitFailed) {
						ttsInitFailed = true;
						MainActivity
								.showMessageDialog(
										"温馨提示",
										"讯飞语音服务已被系统停止，建议您先关闭掉一些其它程序再试试！",
										BookReadingActivityNew.this);
						if (ttsHelper != null) {
							ttsHelper.release();
							ttsHelper = null;
						}
					}
				}
			}
		}
	};

	/**
	 * These callbacks arrive on a binder thread, so UI work is posted through runOnUiThread.
	 */
	private SynthesizerListener ttsSynthesizerListener = new SynthesizerListener.Stub() {
		@Override
		public void onSpeakBegin() throws RemoteException {
			LogUtil.d(tag, "onSpeakBegin() ");
		}

		@Override
		public void onSpeakProgress(int progress) throws RemoteException {
		}

		@Override
		public void onBufferProgress(int progress) throws RemoteException {

		}

		@Override
		public void onSpeakPaused() throws RemoteException {
			LogUtil.d(tag, "onSpeakPaused() ");
		}

		@Override
		public void onSpeakResumed() throws RemoteException {
			LogUtil.d(tag, "onSpeakResumed() ");
		}

		// 合成结束
		@Override
		public void onCompleted(int code) throws RemoteException {
			LogUtil.d(tag, "onCompleted() code=" + code);
			// When speaking ends normally in the foreground, the next page is turned with a
			// simulated tap. In the background, no touch is simulated: the helper advances
			// directly, the new page is spoken if speech is playing, and the position is saved
			// through SettingService.
			if (code == 0) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (resumed) {
							simulatePageTurn(true);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// On the first background page, the helper is first moved
										// to the page on screen, so paging continues from what the
										// user last saw.
										if (ttsPageIndex == 0) {
											final PageInfo pageInfo = readerView
													.getCurPageInfo();
											if (pageInfo != null) {
												final PageInfoPositionRecord record = pageInfo
														.getPositionRecord();
												readerView.getHelper()
														.applyPositionRecord(
																record);
											}
										}
										ttsPageIndex++;
										PageInfo pageInfo = readerView
												.loadNextPageInfoByTTSHelper(resumed);
										if (pageInfo != null) {
											final String text = pageInfo.getText();
											speakIfPlaying(text);
										}
										saveReaderRecord(false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
					}
				});
			}
		}

	};

	/**
	 * Fakes a tap on the reader view. Next taps at the bottom-right pixel and previous at (1, 1),
	 * so on a 1080×1920 screen next is (1079, 1919). Both events share the same down time and are
	 * recycled after dispatch.
	 */
	final void simulatePageTurn(final boolean isNext) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				final long currentTime = SystemClock.uptimeMillis();
				int m = 1;
				int n = 1;
				if (isNext) {
					m = SupperApplication.getScreenWidth() - 1;
					n = SupperApplication.getScreenHeight() - 1;
				}
				MotionEvent downEvent = MotionEvent.obtain(currentTime,
						currentTime, MotionEvent.ACTION_DOWN, m, n, 0);
				MotionEvent upEvent = MotionEvent.obtain(currentTime,
						SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, m,
						n, 0);
				readerView.onTouchEvent(downEvent);
				readerView.onTouchEvent(upEvent);
				downEvent.recycle();
				upEvent.recycle();
			}
		});

	}

	/**
	 * Fakes a tap at the centre of the screen in the same way, catching any error.
	 */
	private void simulateTapCenter() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					final long currentTime = SystemClock.uptimeMillis();
					int m = (SupperApplication.getScreenWidth()) / 2;
					int n = (SupperApplication.getScreenHeight()) / 2;
					MotionEvent downEvent = MotionEvent.obtain(currentTime,
							currentTime, MotionEvent.ACTION_DOWN, m, n, 0);
					MotionEvent upEvent = MotionEvent.obtain(currentTime,
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							m, n, 0);
					readerView.onTouchEvent(downEvent);
					readerView.onTouchEvent(upEvent);
					downEvent.recycle();
					upEvent.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * The menu key toggles the bottom menu. In volume-key mode 1, volume down turns forward and
	 * volume up turns back, and the key is consumed so the volume does not change.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleBottomMenu();
			result = true;
		} else {
			if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1
					&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					simulatePageTurn(true);
				} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					simulatePageTurn(false);
				}

				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}

		return result;
	}

	/**
	 * In mode 1, volume keys are also consumed on release, matching onKeyDown. Back, ignoring
	 * repeats, closes the topmost open panel in a fixed order: style, bottom, voice, then search,
	 * hiding the keyboard first if the search box had focus. Only when none is open does it exit
	 * reading.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (readerStyle != null && readerStyle.getVolumeKeyMode() == 1
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (styleRootView.getVisibility() == View.VISIBLE) {
				styleRootView.setVisibility(View.GONE);
			} else if (bottomMenuRoot.getVisibility() == View.VISIBLE) {
				toggleBottomMenu();
			} else if (voiceMenuRoot.getVisibility() == View.VISIBLE) {
				voiceMenuRoot.setVisibility(View.GONE);
			} else if (searchMenuRoot.getVisibility() == View.VISIBLE) {
				if (searchEditFocused) {
					hideSearchKeyboard();
				} else {
					searchMenuRoot.setVisibility(View.GONE);
				}
			} else {
				exitReading();
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public void onTextSelected(String selectedText) {
		ToastUtil.show(this, "文本复制成功", Toast.LENGTH_LONG);
	}

	/**
	 * Turns the selection into a note record for this book and opens the note editor. The result
	 * returns as requestBookNoteAdd.
	 */
	@Override
	public void onTextSelectedAt(String selectedText, PageInfoPositionRecord r) {
		r.setActionType(PageInfoPositionRecord.ACTION_TYPE_NOTES);
		r.setCreateTime(System.currentTimeMillis());
		r.setBookId(book.getBookID());
		startActivityForResult(BookNoteAddActivity.newIntent(this, r),
				requestBookNoteAdd);
	}

	/**
	 * Highlights are saved directly and registered on the helper, so the redraw shows them.
	 * Without a DAO, nothing happens.
	 */
	@Override
	public void onTextAnnotated(String annotatedText, PageInfoPositionRecord r) {
		r.setActionType(PageInfoPositionRecord.ACTION_TYPE_HIGH);
		r.setCreateTime(System.currentTimeMillis());
		r.setBookId(book.getBookID());
		if (pageInfoPositionRecordDao != null) {
			try {
				pageInfoPositionRecordDao.saveRecord(r);
				BaseReaderHelper.addHighlightRecord(r);
				reloadCurrentPage(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Unlike reloadPage, this does not push the style or touch the buttons. A failure is logged
	 * and shown as a toast.
	 */
	private void reloadCurrentPage(boolean force) {
		try {
			readerView.loadCurPageInfo(force);
		} catch (Exception e) {
			LogUtil.e(tag, "Exception:", e);
			ToastUtil.show(this, "加载当前页失败！");
		}
	}

	@Override
	public void onTextShared(String text) {
		super.setNoteShareContent(text, book.getBookTitle());
		openSharePanel();
	}

	/**
	 * Deletes the selected record by its id and redraws the page, and does nothing without a DAO.
	 */
	@Override
	public void onPositionSelected(PageInfoPositionRecord r) {
		if (pageInfoPositionRecordDao != null) {
			try {
				pageInfoPositionRecordDao.deleteRecord(r.getRid());
				reloadCurrentPage(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
