/*
 * Shows one book's detail screen (cover, author, size, rating, description, related books and user
 * comments) and handles downloading, buying, opening, collecting and sharing that book. The Book
 * comes from the intent or is fetched by id. createSharePaint then fills in the info, starts the
 * related-books and comments tasks, and sends an event that executeEvent turns into loading the
 * cover and working out the download state. The download button's tag holds one of three status
 * strings that onClick, the task callbacks and updateDownloadButton read and write, so the tag,
 * not the label, decides what a tap does. Purchased local book ids are kept per user in a JSON
 * file that configureSocialSdk reads and saveBookId appends to.
 */
package com.pelverix.activity;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.ActionBarMenu.ItemView;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.task.TaskService;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.listview.ScrollbarListView;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.adapter.CommentsListAdapter;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.Comments;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookBuyTask;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookListByIdsTask;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.BookRelatedLoadTask;
import com.pelverix.task.CommentsAddTask;
import com.pelverix.task.CommentsListTask;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import roboguice.inject.InjectView;

/**
 * 书籍详情类
 */
public class BookDetailsActivity extends ShareActivity implements
		OnClickListener, OnItemClickListener, OnCheckedChangeListener {

	/**
	 * Request code for BatchBuyActivity; onActivityResult reacts only to this code when it comes
	 * back with RESULT_OK.
	 */
	public static final int REQUEST_CODE_BATCH_BUY = 1;

	@InjectView(R.id.act_book_detail_iv)
	ImageView coverImage;
	@InjectView(R.id.act_book_detail_author)
	TextView authorView;
	@InjectView(R.id.act_book_detail_size)
	TextView sizeView;
	@InjectView(R.id.act_book_detail_rating_bar)
	RatingBar ratingBar;
	@InjectView(R.id.act_book_detail_download)
	TextView downloadButton;
	@InjectView(R.id.act_book_detail_online_read)
	TextView onlineReadButton;
	@InjectView(R.id.act_book_detail_desc)
	TextView descView;

	@InjectView(R.id.act_book_detail_related_lv)
	ScrollbarListView relatedListView;

	@InjectView(R.id.act_book_details_radio_group)
	RadioGroup tabGroup;

	@InjectView(R.id.act_book_detail_info_layout)
	View infoLayout;

	@InjectView(R.id.act_book_detail_comments_layout)
	View commentsLayout;

	@InjectView(R.id.act_book_detail_related_layout)
	View relatedLayout;

	@InjectView(R.id.act_book_detail_comments_list_view)
	ScrollbarListView commentsListView;

	@InjectView(R.id.tmp_act_book_detail_comments_start)
	View commentsStartView;

	@Inject
	BookDao bookDao;

	/**
	 * Both adapters are created in onCreate; the related-books and comments task callbacks refill
	 * them.
	 */
	BookListAdapter relatedAdapter = null;

	CommentsListAdapter commentsAdapter = null;

	/**
	 * The book on screen. It is set from the "data" extra in onActionBarCreate or by loadBookById,
	 * and stays null until one of them succeeds, which is why several methods check it first.
	 */
	volatile Book book = null;

	/**
	 * Created once in onCreate and registered with BookDownloadRoboTask under the book id, so
	 * download progress reaches the button label.
	 */
	ProgressHandler progressHandler = null;

	/**
	 * Full cover loaded by loadCover; recycled in loadCover before a reload and again in
	 * onDestroy.
	 */
	Bitmap coverBitmap = null;

	/**
	 * Smaller copy made from coverBitmap when event 07 arrives; it is the image passed to the
	 * share panel.
	 */
	private Bitmap compressedCoverBitmap = null;

	/**
	 * Text of the comment being submitted, kept so a failed submission reopens the dialog with it;
	 * cleared once the comment succeeds.
	 */
	String commentDraft = null;

  /**
   * Values stored as the download button's tag: finished (a tap opens the book), not present (a
   * tap starts buying or downloading) and running (a tap is ignored).
   */
  final  String statusSuccessed="SUCCESSED";
  final  String statusNotExists="NOT_EXISTS";
  final  String statusRunning="RUNING";

    /**
     * Receives download progress for the download button and holds the activity weakly, so a
     * pending message does not keep a destroyed activity alive.
     */
    private static class ProgressHandler extends Handler {

		WeakReference<BookDetailsActivity> activityWeakReference = null;

		public ProgressHandler(BookDetailsActivity activity) {
			activityWeakReference = new WeakReference<BookDetailsActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Removes queued messages with the same what, so a burst of progress updates collapses
			// to the one being handled.
			removeMessages(msg.what);
			BookDetailsActivity activity = activityWeakReference.get();
			if (activity != null) {
				try {
					// msg.obj is expected to be a DownloadProgress; any other payload throws, the
					// empty catch swallows it, and the label stays unchanged.
					BookDownloadRoboTask.DownloadProgress downloadProgress = (BookDownloadRoboTask.DownloadProgress) msg.obj;
					activity.setDownloadText("已下载("
							+ downloadProgress.getPercent() + "%)");
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.act_book_detail;
	}

	/**
	 * Carries the whole Book as the "data" extra, which onActionBarCreate reads back.
	 */
	public static Intent getIntentByBook(Context context, Book book) {
		Intent i = new Intent(context, BookDetailsActivity.class);
		i.putExtra("data", book);
		return i;
	}

	/**
	 * Adds the "collected" extra, which showSharePanel reads to draw the collect icon in its
	 * starting state.
	 */
	public static Intent getIntentCollected(Context context, Book book,
			boolean collected) {
		Intent i = getIntentByBook(context, book);
		i.putExtra("collected", collected);
		return i;
	}

	/**
	 * Id-only intent: with no Book in it, onCreate fetches one through loadBookById, and the
	 * "bookTitle" extra labels the action bar until the fetch returns.
	 */
	public static Intent getIntentById(Context context, String bookID,
			String bookName) {
		Intent i = new Intent(context, BookDetailsActivity.class);
		i.putExtra("bookId", bookID);
		i.putExtra("bookTitle", bookName);
		return i;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		// The only place the "data" extra is read into this.book; onCreate branches on this field
		// to decide whether to fetch by id.
		this.book = (Book) getIntent().getSerializableExtra("data");
		String bookTitle = this.book != null ? this.book.getBookTitle()
				: getIntent().getStringExtra("bookTitle");
		ActionBarMenu actionBarMenu = new ActionBarMenu(bookTitle);
		List<ItemView> itemViews = new ArrayList<ItemView>();

		// Items are added in order and onActionBarClick finds them by index: 0 is this share icon
		// and 1 is the collect icon.
		ItemView itemView1 = new ItemView(addWeixinHandlers());
		itemView1.setClickable(true);
		itemViews.add(itemView1);

		ItemView itemView2 = new ItemView(showSharePanel());
		itemView2.setClickable(true);
		itemViews.add(itemView2);

		actionBarMenu.setItems(itemViews);
		return actionBarMenu;
	}

	private ImageView addWeixinHandlers() {
		ImageView imageView = new ImageView(this);
		int itemSize = ScreenUtil.dip2px(this, 40);
		// Each side gets an eighth of the 40dp square as padding; if 40dp is 120px, the padding is
		// 15px and the icon draws within 90px.
		int itemPadding = itemSize / 8;
		LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
		imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.drawable.ic_share_small);
		return imageView;
	}

	/**
	 * The tag "1" or "0" records the current state; onActionBarClick reads it to decide whether
	 * the next tap collects or uncollects.
	 */
	private void setCollectState(boolean isCollected, ImageView imageView) {
		if (imageView != null) {
			if (isCollected) {
				imageView.setImageResource(R.drawable.ic_book_collect_selected);
				imageView.setTag("1");
			} else {
				imageView.setImageResource(R.drawable.ic_book_collect);
				imageView.setTag("0");
			}
		}
	}

	private ImageView showSharePanel() {
		ImageView imageView = new ImageView(this);
		int itemSize = ScreenUtil.dip2px(this, 40);
		int itemPadding = itemSize / 8;
		LayoutParams layoutParams = new LayoutParams(itemSize, itemSize);
		imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);
		imageView.setLayoutParams(layoutParams);
		imageView.setImageResource(R.drawable.ic_book_collect);

		// A missing extra defaults to false, giving an unmarked icon with tag "0".
		boolean isCollected = getIntent().getBooleanExtra("collected", false);
		setCollectState(isCollected, imageView);
		return imageView;
	}

	@Override
	public void onActionBarClick(View v) {
		super.onActionBarClick(v);
		if (v == getActionBarMenu().getChildItemView(0)) {
			// The share image is the compressed cover, which stays null until the cover has loaded
			// and event 07 has compressed it.
			setBookShareContent(this.book, this.compressedCoverBitmap);
			openSharePanel();
		} else if (v == getActionBarMenu().getChildItemView(1)) {
			// Tag "1" means the book is already collected, so this tap uncollects; any other tag,
			// or no tag, means collect.
			boolean needCollect = false;
			if (v.getTag() != null) {
				String tagString = v.getTag().toString();
				if (tagString.equals("1")) {
					needCollect = false;
				} else {
					needCollect = true;
				}
			} else {
				needCollect = true;
			}
			collectBook(needCollect);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.progressHandler == null) {
			this.progressHandler = new ProgressHandler(this);
		}
		downloadButton.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		this.relatedAdapter = new BookListAdapter(this);
		this.relatedListView.setAdapter(this.relatedAdapter);
		this.relatedListView.setOnItemClickListener(this);
		this.commentsAdapter = new CommentsListAdapter(this);
		this.commentsListView.setAdapter(this.commentsAdapter);
		this.commentsListView.setHaveScrollbar(false);
		this.commentsStartView.setOnClickListener(this);
		this.onlineReadButton.setOnClickListener(this);

		// With a book from the intent the screen fills in at once; otherwise the "bookId" extra is
		// fetched and createSharePaint runs from the fetch callback.
		if (this.book != null) {
			createSharePaint();
		}else {
			String bookId = getIntent().getStringExtra("bookId");
			loadBookById(bookId);
		}

		// The screen starts on the info tab with the comments layout hidden.
		this.infoLayout.setVisibility(View.VISIBLE);
		this.commentsLayout.setVisibility(View.GONE);
	}

	/**
	 * Fetches the book with BookListByIdsTask while a progress dialog shows; only the first book
	 * returned is used.
	 */
	private void loadBookById(String bookId){
		new BookListByIdsTask(this, bookId) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				handleLoadedBooks((List<Book>) t);
			}

			@Override
			protected void onPreExecute() throws Exception {
				showProgressDialog("努力加载中...");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				closeProgressDialog();
			}

			protected void handleLoadedBooks(List<Book> bookList) throws Exception{
				// A null list, an empty list or a null first entry all close the activity with a
				// "load failed" toast.
				if(bookList!=null&&bookList.size()>0){
					book = bookList.get(0);
					if(book==null){
						ToastUtil.show(getContext() , "书籍加载失败");
						finish();
					}else{
						TextView titleView  = getActionBarMenu().getTitleView();
						if(titleView!=null){
							// Replaces the title taken from the "bookTitle" extra with the loaded
							// book's title.
							titleView.setText(""+book.getBookTitle());
						}
						createSharePaint();
					}
				}else{
					ToastUtil.show(getContext() , "书籍加载失败");
					finish();
				}

			};
		}.execute();
	}

	/**
	 * Starts filling the screen once this.book is known, and does nothing while it is null.
	 */
	final void createSharePaint(){
		if (this.book != null) {
			// Registered first so that progress from a download already running for this book
			// reaches this screen's button.
			BookDownloadRoboTask.registerHandler(this.book.getBookID(),
					this.progressHandler);
			updateBookInfo();
			// 加载猜你喜欢的书籍
			loadRelatedBooks();
			// 加载评论
			loadComments();
			// Event 08 comes back into executeEvent, which loads the cover and the download state.
			sendEvent(new BaseEvent(getLocation(), SettingService.whatEvent08));
		}
	}

	private void loadRelatedBooks() {
		new BookRelatedLoadTask(this, this.book.getBookID()) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				showRelatedBooks((List<Book>) t);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A JsonSyntaxException skips the default error handling; onFinally then hides the
				// section if the adapter is empty.
				if (!(e instanceof JsonSyntaxException)) {
					super.onException(e);
				}
			}

			protected void showRelatedBooks(List<Book> books) throws Exception {
				// A null or empty result keeps the earlier items instead of clearing them.
				if (books == null || books.size() == 0) {
					return;
				}
				relatedAdapter.clearItems();
				for (Book book : books) {
					relatedAdapter.addItem(book, null);
				}
				relatedAdapter.notifyDataSetChanged();
			}

			;

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// Hides the related section whenever the adapter is empty, whether the task failed
				// or returned nothing.
				if (relatedAdapter.getCount() <= 0) {
					relatedLayout.setVisibility(View.GONE);
				} else {
					relatedLayout.setVisibility(View.VISIBLE);
				}
			}
		}.execute();
	}

	/**
	 * Also called after a comment is submitted; its onFinally closes the progress dialog that
	 * submitComment opened.
	 */
	final void loadComments() {
		new CommentsListTask(this, this.book.getBookID()) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				showComments((List<Comments>) t);
			};

			protected void showComments(List<Comments> commentsList)
					throws Exception {
				// A null or empty result leaves the comments already shown in place.
				if (commentsList == null || commentsList.size() == 0) {
					return;
				}
				commentsAdapter.clearItems();
				for (Comments comments : commentsList) {
					commentsAdapter.addItem(comments, null);
				}
				commentsAdapter.notifyDataSetChanged();
			};

			@Override
			protected void onFinally() throws RuntimeException {
				closeProgressDialog();
			}
		}.execute();
	}

	/**
	 * Routes by type: PDF goes to PDFBrowseActivity; EPUB, TXT and ONLINE go to
	 * BookReadingActivityNew; any other type only shows a toast naming it.
	 */
	public static void openBook(Book book, Activity activity) {
		BookType bookType = book.getBookType();
		if (bookType == BookType.PDF) {
			Intent intent = PDFBrowseActivity.createIntent(activity, book);
			activity.startActivity(intent);
		} else if (bookType == BookType.EPUB || bookType == BookType.TXT||bookType==BookType.ONLINE) {
			Intent intent = BookReadingActivityNew.createIntent(activity, book);
			activity.startActivity(intent);
		} else {
			ToastUtil.show(activity, bookType + "未知书籍类型");
		}
	}

	/**
	 * A book counts as downloaded only if its imported file exists and is non-empty; a zero-length
	 * file counts as missing.
	 */
	public static boolean isBookDownloaded(Book book) {
		String bookPath = PathUtil.getImportedBookPath(book);
		File bookFile = new File(bookPath);
		return bookFile.exists() && bookFile.length() > 0;
	}

	private void showMessageDialog(String title, String msg) {
		AlertDialog dialog = LightAlertDialog.create(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// The tag decides the action, and a null tag makes the tap do nothing.
		if (v == downloadButton) {
			Object tagObj = downloadButton.getTag();
			if (tagObj != null && tagObj.toString().equals(statusRunning)) {
				return;
			}
			if (tagObj != null && tagObj.toString().equals(statusNotExists)) {
				float sdCardAvailSize = IOUtil
						.getAvailCountForSDCard(PathUtil.basePath);
				// A result of -1 from getAvailCountForSDCard means no SD card was found.
				if (sdCardAvailSize == -1) {
					ToastUtil.show(this, "未检测到sd卡");
				} else {
					LogUtil.d(tag, "磁盘剩于空间大小:" + sdCardAvailSize + "kb");
					// Free space must be at least three times the book size in KB; a
					// 2,048,000-byte book is 2000 KB and needs 6000 KB free.
					if (sdCardAvailSize < ((book.getBookSize() / 1024) * 3.0F)) {// 至少要剩余3倍空间
						showMessageDialog("提示", "磁盘空间不足，无法下载");
					} else {
            if(book.getBookType()== Book.BookType.ONLINE){
              // The coin price is the score times 100, truncated: a score of 0.5 gives 50 coins,
              // and any score below 0.01 gives 0, which is treated as free.
              int needCoinCount =(int)( book.getBookScore()*100);
              if(needCoinCount>0){//需要用金币购买
                // purchaseFlag 1 opens BatchBuyActivity, whose OK result is handled in
                // onActivityResult; any other flag shows a confirm dialog for buying the whole
                // book with coins.
                if(book.getPurchaseFlag()==1){//优惠购买
                  Intent intent= BatchBuyActivity.createIntent(this , book);
                  startActivityForResult(intent, REQUEST_CODE_BATCH_BUY);
                }else{//单本购买
                  showBuyConfirm(needCoinCount, true);
                }
              }else{
                downloadFreeOnlineBook();
              }
            }else {
              int needCoinCount =(int)( book.getBookScore()*100);
              // A local book counts as paid when its id is in the current user's purchased-list
              // file.
              boolean isPayed = onTextSelected(book.getBookID());
              if (needCoinCount>0){
                if(isPayed==true){
                  downloadBook();
                }else{
                  showBuyConfirm(needCoinCount,false);
                }


              }else{
                downloadBook();
              }

            }

					}
				}

			} else if (tagObj != null
					&& tagObj.toString().equals(statusSuccessed)) {
				// In the finished state the tap opens the book instead of downloading it again.
				openBook(book, this);
			}
		} else if (v == this.commentsStartView) {
			showCommentDialog();
		} else if (v == this.onlineReadButton) {
			downloadOnlineBook();
		}
	}

	final void showCommentDialog() {
		// The dialog is built and shown only while the activity is running.
		if (this.isRunning()) {
			AlertDialog dialog = LightAlertDialog.create(this);
			View commentsView = this.getLayoutInflater().inflate(
					R.layout.act_comment_add, null);
			final EditText etSummary = (EditText) commentsView
					.findViewById(R.id.act_book_detail_comments_et_content);
			// Restores the text of a submission that failed.
			if (!TextUtils.isEmpty(this.commentDraft)) {
				etSummary.setText(this.commentDraft);
			}
			final RatingBar ratingBar = (RatingBar) commentsView
					.findViewById(R.id.act_book_detail_comments_rating_bar);
			View btnSend = commentsView
					.findViewById(R.id.act_book_detail_comments_btn_send);
			View btnCancel = commentsView
					.findViewById(R.id.act_book_detail_comments_btn_cancel);
			// Both buttons share one listener class, which tells them apart by view id.
			btnSend.setOnClickListener(new SendCommentOnClickListener(
					etSummary, ratingBar, dialog));
			btnCancel.setOnClickListener(new SendCommentOnClickListener(
					etSummary, ratingBar, dialog));
			dialog.show();
			int dialogHeight = ScreenUtil.dip2px(this, 160);
			// The content view is set after show() because AlertDialog installs its own layout
			// when it is first shown, which would replace a view set earlier.
			dialog.setContentView(commentsView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight));
			dialog.getWindow().clearFlags(131080);
			dialog.getWindow().setSoftInputMode(4);
		}
	}

	final void downloadBook() {
		// Marking the button running first makes further taps be ignored while the download is
		// queued.
		this.downloadButton.setTag(statusRunning);
		BookDownloadRoboTask.registerHandler(this.book.getBookID(),
				this.progressHandler);
		BookDownloadRoboTask downloadRoboTask = new BookDownloadRoboTask(this,
				book) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				getProgress((String) t);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				ToastUtil.show(this.getContext(), "已加入到下载队列");
				updateDownloadButton();
			}

			// Runs the superclass success handling first, then sets the finished tag and the "tap
			// to open" label.
			protected void getProgress(String t) throws Exception {
				super.onSuccess(t);
				ToastUtil.show(this.getContext(), "下载成功");
				downloadButton.setClickable(true);
				downloadButton.setTag(statusSuccessed);

				downloadButton.setText("点击打开");
				switchToBookShelf();
			};

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// On failure the button returns to the not-present state with a retry label and
				// can be tapped again.
				super.onException(e);
				ToastUtil.show(this.getContext(), "下载失败");
				downloadButton.setClickable(true);
				downloadButton.setTag(statusNotExists);
				downloadButton.setText("下载失败，重新下载");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				// The progress registration ends with the download either way;
				// updateDownloadButton then redraws the label from the tag the success or failure
				// path set.
				BookDownloadRoboTask.unregisterHandler(BookDetailsActivity.this.book.getBookID());
				updateDownloadButton();
			}
		};
		downloadRoboTask.execute();
	}

	/**
	 * Fetches a free online book. On true it moves the book to the shelf, sets the finished tag
	 * and opens the reader if the activity is still running; on false or an error it resets the
	 * tag to not-present.
	 */
	private void downloadFreeOnlineBook(){
		DownloadOnLineFreeBookTask downloadFreeBook =new DownloadOnLineFreeBookTask(this ,book,"","") {

			@Override
			protected void onSuccess(Object t) throws Exception {
				onDownloadResult((Boolean) t);
			}

			@Override
			protected void onPreExecute() throws Exception {
				super.onPreExecute();
				// The button is disabled while the task runs; onFinally enables it again.
				downloadButton.setClickable(false);
			showProgressDialog("处理中...");
			}

			protected void onDownloadResult(Boolean t) throws Exception{
				if(t){
					switchToBookShelf();
					downloadButton.setTag(statusSuccessed);
					if(isRunning()){
						openBook(BookDetailsActivity.this.book, BookDetailsActivity.this);
					}

				}else{
					downloadButton.setTag(statusNotExists);
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
				downloadButton.setTag(statusNotExists);
				ToastUtil.show(getContext(), "下载失败，请点击重试!");
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
				downloadButton.setClickable(true);
				updateDownloadButton();
			}
		};
		downloadFreeBook.setRunning(false);
		downloadFreeBook.execute();
	}

  /**
   * Used by the online-read button: the same task type, but it never touches the download button's
   * tag and only opens the book when the task reports true.
   */
  private void downloadOnlineBook(){
    DownloadOnLineFreeBookTask downloadFreeBook =new DownloadOnLineFreeBookTask(this ,book,"","") {

      @Override
      protected void onSuccess(Object t) throws Exception {
        onFreeDownloadResult((Boolean) t);
      }

      @Override
      protected void onPreExecute() throws Exception {
        super.onPreExecute();
        downloadButton.setClickable(false);
       showProgressDialog("处理中...");
      }

      protected void onFreeDownloadResult(Boolean t )throws Exception{
        if(t){
          switchToBookShelf();
          if(isRunning()){
            openBook(BookDetailsActivity.this.book, BookDetailsActivity.this);
          }

        }
      }

      @Override
      protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        ToastUtil.show(getContext(), "下载失败，请点击重试!");
      }

      @Override
      protected void onFinally() throws RuntimeException {
        super.onFinally();
        closeProgressDialog();
        downloadButton.setClickable(true);
      }
    };
    downloadFreeBook.setRunning(true);
    downloadFreeBook.execute();
  }

	/**
	 * Buys a local book. BookBuyTask hands an account to doWithAccount; after a successful buy the
	 * id is added to the user's purchased file, which then makes onTextSelected and
	 * updateDownloadButton treat the book as paid.
	 */
	final void buyBook() {
		BookBuyTask buyBookTask = new BookBuyTask(this, this.book.getBookID(),
				this.book.getBookScore()) {
			@Override
			protected Object doWithAccount(Account account) throws Exception {
				return buyBook(account);
			}

			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuyChecked((Boolean) t);
			};

			@Override
			protected Boolean buyBook(Account account) throws Exception {
				boolean buySuccess = super.buyBook(account);
				if (buySuccess) {
					saveBookId(this.getBookId(), this.getCurrentUser()
							.getUserID());
				}
				return buySuccess;
			}

			protected void onBuyChecked(Boolean checked) throws Exception {
				if (!checked) {
					ToastUtil.show(this.getContext(), "购买失败");
				} else {
					String userId = this.getCurrentUser().getUserID();
					// The coin count reported is the price times 100, truncated, so a price of 1.5
					// reports 150.
					int gold_num = (int) (this.getPrice() * 100);
					float price = this.getPrice();
					String bookid = this.getBookId();
					reportBuySuccess(getApplicationContext(), userId, gold_num,
							price, bookid);
					// A confirmed purchase goes straight into the download.
					downloadBook();
				}
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// A cancelled account operation is ignored without a message, too few coins opens
				// the recharge prompt, and any other error gets the default handling.
				if (e instanceof OperationCanceledException) {

				} else if (e instanceof GoldCoinTooLittleException) {
					addQqSsoHandlers(BookDetailsActivity.this);
				} else {
					super.onException(e);
				}
			}
		};
		buyBookTask.execute();
	}

	/**
	 * Sends a "buy_success" analytics event through MobclickAgent with user, price, coin count and
	 * book id as string attributes.
	 */
	final void reportBuySuccess(Context ct, String userId, int gold_num,
			float price, String bookid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("price", String.valueOf(price));
		map.put("gold_num", String.valueOf(gold_num));
		map.put("book_id", bookid);
		MobclickAgent.onEventValue(ct, "buy_success", map, 1);
	}

	/**
	 * Uses the same "buy_success" event name as reportBuySuccess, but with chapter fields instead
	 * of a price.
	 */
	final void reportBuyChapterSuccess(Context ct, String userId,
			int gold_num, String bookId,String startChapterId,int buycount) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("gold_num", String.valueOf(gold_num));
		map.put("book_id", bookId);
		map.put("start_chapter_id", startChapterId);
		map.put("buy_count", String.valueOf(buycount));
		MobclickAgent.onEventValue(ct, "buy_success", map, 1);
	}

	/**
	 * isBuyCoin chooses buyBookWithCoins (online books) or buyBook (local books); cancel only
	 * dismisses the dialog.
	 */
	private void showBuyConfirm(final int coinCount,final boolean isBuyCoin) {
		AlertDialog dialog = LightAlertDialog.create(this);
		dialog.setTitle("温馨提示");
		dialog.setMessage("购买本书需要扣除" + coinCount + "金币,确定要购买吗？");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "购买",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(isBuyCoin){
							buyBookWithCoins();
						}else{
							buyBook();
						}

					}
				});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Buys a whole online book with coins through BuyChapterTask, disabling the button until
	 * onFinally.
	 */
	final void buyBookWithCoins() {

		int coinCount =(int)( 100 * book.getBookScore());
		BuyChapterTask buyChapterTask = new BuyChapterTask(this ,book ,"-1" ,10086,coinCount) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				onBuySuccess((OnLineBuyResult) t);
			}

			@Override
			protected void onPreExecute() throws Exception {
				downloadButton.setClickable(false);
				showProgressDialog("处理中...");
			}

			protected void onBuySuccess(OnLineBuyResult result) throws Exception {
        // A null result shows nothing and leaves the tag unchanged.
        if(result!=null){
          String userId = this.getUserId();
          reportBuyChapterSuccess(getApplicationContext(), userId, this.getCoinCost(),getBook().getBookID(), this.getChapterId(), this.getBuyType());
          ToastUtil.show(getApplicationContext(), "购买成功!实际扣除:" + result.getBuyCoin() + "金币");
          downloadButton.setTag(statusSuccessed);
          switchToBookShelf();
        }

			};

			@Override
			protected void onException(Exception e) throws RuntimeException {
				// Every failure, cancellation included, resets the tag to not-present before the
				// error type is checked.
				downloadButton.setTag(statusNotExists);

				if (e instanceof OperationCanceledException) {
				} else if (e instanceof GoldCoinTooLittleException) {
					addQqSsoHandlers(BookDetailsActivity.this);
				} else {
					super.onException(e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				super.onFinally();
				closeProgressDialog();
				downloadButton.setClickable(true);
				updateDownloadButton();
			}

		};
		buyChapterTask.execute();
	}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the batch-buy screen marks the book as shelved and openable; a
    // cancelled batch buy changes nothing.
    if(resultCode ==Activity.RESULT_OK&&requestCode==REQUEST_CODE_BATCH_BUY){
      switchToBookShelf();
      downloadButton.setTag(statusSuccessed);
      updateDownloadButton();
    }
  }

  /**
   * Recharge prompt shown when coins run short; it is static so any activity can show it with
   * itself as the host.
   */
  public static void addQqSsoHandlers(final Activity activity) {
		AlertDialog dialog = LightAlertDialog.create(activity);
		dialog.setTitle("温馨提示");
		dialog.setMessage("金币不足是否前去充值？");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "去充值",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity,RechargeGoldCoinActivity.class));
					}
				});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The info tab hides both the comments list and the start-comment view; the comments tab
		// shows both.
		if (checkedId == R.id.act_book_detail_radio_button_info) {
			this.infoLayout.setVisibility(View.VISIBLE);
			this.commentsLayout.setVisibility(View.GONE);
			this.commentsStartView.setVisibility(View.GONE);
		} else if (checkedId == R.id.act_book_detail_radio_button_comments) {
			this.infoLayout.setVisibility(View.GONE);
			this.commentsLayout.setVisibility(View.VISIBLE);
			this.commentsStartView.setVisibility(View.VISIBLE);
		}
	}

	private static Intent getNewTaskIntent(Context context, Book book) {
		Intent intent = new Intent(context, BookDetailsActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing BookDetailsActivity in the
		// task, so opening related books one after another does not keep stacking detail screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("data", book);
		return intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = getNewTaskIntent(this, this.relatedAdapter.getItem(position).getData());
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops BookDownloadRoboTask from posting progress to this screen's handler.
		if (this.book != null) {
			BookDownloadRoboTask.unregisterHandler(this.book.getBookID());
		}
		this.commentDraft = null;
		// The image view is cleared before the bitmaps are recycled so it never draws a recycled
		// bitmap.
		this.coverImage.setImageBitmap(null);
		recycleBitmap(this.coverBitmap);
		recycleBitmap(this.compressedCoverBitmap);
		super.onDestroy();
	}

	@Override
	public void executeEvent(BaseEvent baseEvent) {
		super.executeEvent(baseEvent);
		// Event 08, sent by createSharePaint, loads the cover and works out the download state for
		// online or local books; event 07, sent when the cover arrives, compresses it for sharing,
		// and if that fails the share image stays null.
		if (baseEvent.getWhat() == SettingService.whatEvent08&&this.book!=null) {
			loadCover();
			if(this.book.getBookType()==Book.BookType.ONLINE){
				loadOnlineBookState();
			}else {
				loadLocalBookState();
			}
		}
		else if(baseEvent.getWhat() ==SettingService.whatEvent07) {
			try {
				this.compressedCoverBitmap=ImageUtil.compressImage(this.coverBitmap, 32);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decides whether an online book is already on the shelf from its database row and, for paid
	 * books, its saved chapter ids, then posts the button update as a UITask.
	 */
	private void loadOnlineBookState() {
		Book db_book =null;
		try {
			db_book  = bookDao.getBookById(book.getBookID());
		} catch (Exception e) {
			e.printStackTrace();
		}
    boolean isExt= false;
		// A paid book counts as present only with both a database row and a non-empty chapter-id
		// list; a free one needs only the row. A database error counts as no row.
		if(book.getBookScore()>0){
			List<String> chapterIds =DownloadOnLineFreeBookTask.loadChapterIds(book.getBookID());
      if(db_book!=null&&chapterIds!=null&&chapterIds.size()>0){
        isExt = true;
      }

		}else{
      if(db_book!=null){
        isExt = true;
      }

    }

    Bundle data = new Bundle();
    data.putBoolean("ext" ,isExt);

    this.postRunOnUi(new UITask(BookDetailsActivity.this ,data) {
      @Override
      public void run() {
        // The online-read button shows only for paid online books.
        int isVisibile =book.getBookScore()>0?View.VISIBLE:View.GONE;
        onlineReadButton.setVisibility(isVisibile);
        boolean changeExt= getExtra().getBoolean("ext");
        if(changeExt){
          //进行本书状态设置
          downloadButton.setTag("SUCCESSED");
          downloadButton.setText("点击打开");
        }else{
          downloadButton.setTag(statusNotExists);
          updateDownloadButton();
        }
      }
    });
	}

	/**
	 * Brings the file and the database row for a local book into line before deciding the button
	 * state.
	 */
	private void loadLocalBookState() {
		boolean isExt = isBookDownloaded(book);
    boolean isSqlExt = false;
		try {
			isSqlExt=bookDao.getBookById(this.book.getBookID()) != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
    // A database row with no file is deleted unless the book is preloaded, so the shelf does not
    // list a missing file.
    if(isSqlExt&&!isExt&&!BookOpenInitTask.isPreloadedBook(book)){
      List<String>  deleteIds= new ArrayList<String>();
      deleteIds.add(book.getBookID());
      try {
        bookDao.deleteBooksByIds(deleteIds);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    // A file with no database row is saved to the database and the shelf is refreshed.
    if(!isSqlExt&&isExt){
      try {
        bookDao.saveBook(book);
        isSqlExt = true;
        switchToBookShelf();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
		// The book is openable only when both exist; if the save above fails, isSqlExt stays false
		// and the button shows not-present.
		isExt = isExt&&isSqlExt;

		Bundle data = new Bundle();
		data.putBoolean("ext" ,isExt);

		this.postRunOnUi(new UITask(BookDetailsActivity.this ,data) {
			@Override
			  public void run() {
				// Local books never show the online-read button.
				onlineReadButton.setVisibility(View.GONE);
				boolean changeExt= getExtra().getBoolean("ext");
				if(changeExt){
					//进行本书状态设置
					downloadButton.setTag("SUCCESSED");
					downloadButton.setText("点击打开");
				}
				else{
					String bookId =book.getBookID();

					// A book that is not present but has a task for its id in TaskService's poll
					// map is being downloaded, so the button shows running.
					if(TaskService.isExistsFromPollTaskMap(bookId)){
						downloadButton.setTag("RUNING");
						downloadButton.setText("下载中...");
					}else{
						downloadButton.setTag(statusNotExists);
						updateDownloadButton();
					}

				}
			}
		});
	}




	/**
	 * Sets the label from the tag and the price, and returns unchanged when the book or the tag is
	 * null. The finished and running tags take priority over the price.
	 */
	final void updateDownloadButton(){
		if(this.book==null||downloadButton.getTag()==null){
			return;
		}
		String tagValue = downloadButton.getTag().toString();
		if("SUCCESSED".equals(tagValue)){
			downloadButton.setText("点击打开");
		}else if("RUNING".equals(tagValue)){
			downloadButton.setText("下载中...");
		}
    else if(book.getBookType() ==Book.BookType.ONLINE){
      int needUseCoinCount =(int) (book.getBookScore()*100);
      if(needUseCoinCount<=0){
        downloadButton.setText("免费下载");
      }
      else if(book.getPurchaseFlag()==0/*非批量购买*/){
        downloadButton.setText(needUseCoinCount + "金币");
      }else if(book.getPurchaseFlag()==1/*批量购买*/){
        downloadButton.setText("优惠购买");
      }

    }else {
			int needCoinCount = (int)(book.getBookScore() * 100);
			boolean isPayed = onTextSelected(book.getBookID());
			// A local book shows free download when its price truncates to 0 or its id is in the
			// purchased list.
			if(needCoinCount>0&& !isPayed){
				downloadButton.setText(needCoinCount + "金币");
			}else {
				downloadButton.setText("免费下载");
			}
		}
	}



	private void updateBookInfo() {
		this.authorView.setText("作者:" + this.book.getBookAuthor());
		updateDownloadButton();

		// Converts bytes to KB, switching to MB above 1024 KB; 3,145,728 bytes is 3072 KB and
		// shows as about 3 MB.
		float bookSize = (float) this.book.getBookSize() / 1024;
		String bookSizeText = NumberUtil.formatNumber(bookSize, 1) + " KB";
		if (bookSize > 1024) {
			bookSize = bookSize / 1024;
			bookSizeText = NumberUtil.formatNumber(bookSize, 1) + "MB";
		}
		if(this.book.getBookType()==Book.BookType.ONLINE){
			int bookWords =this.book.getBookWords();
			String word="";
			// Online books show a word count instead. Zero or less shows a random 10 to 49 in
			// units of ten thousand; under 10,000 shows the exact count; otherwise whole units of
			// ten thousand, so 25,000 shows as 2.
			if (bookWords<=0){
				// 无字数时显示一个随机的万字数
				word = ((new Random()).nextInt(40) + 10) + "万字";
			}else if(bookWords<10000){
				word = bookWords +"字";
			}else{
				word = bookWords/10000+"万字";
			}
			sizeView.setText("大小:" + word +" ("+book.getWriteStatusText()+")");
		}else {
			sizeView.setText("大小:" + bookSizeText + " ("
					+ this.book.getBookFormat() + ")");
		}


		descView.setText(this.book.getBookDesc());
		this.ratingBar.setNumStars(5);
		// The average rating is halved for the five-star bar, so 7 becomes 3.5 stars;
		// SendCommentOnClickListener doubles star ratings the same way.
		float rating = NumberUtil.formatNumber(this.book
				.getBookAverageRating() * 1.0F / 2.0F, 1);
		this.ratingBar.setRating(rating);
	}

	/**
	 * Loads the cover into coverImage at 120dp width, cached under the book's cache path; any
	 * earlier cover is detached from the view and recycled first.
	 */
	private void loadCover() {
		int coverWidth = ScreenUtil.dip2px(this, 120);
		if (this.coverBitmap != null) {
			this.coverImage.setImageBitmap(null);
			recycleBitmap(this.coverBitmap);
		}
		String coverUrl = null;
		try {
			coverUrl = this.book.getGenericBookCoverURL();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (coverUrl != null) {
			String cachePath = PathUtil.getBookCachePath(book);
			ImageLoadTask loadTask = new ImageLoadTask(this, coverUrl,cachePath) {
				@Override
				protected void onSuccess(Bitmap t) throws Exception {
					coverImage.setImageBitmap(t);
					coverBitmap = t;
					// Event 07 is sent only for a non-null bitmap, so compression never starts
					// from a missing cover.
					if(t!=null){
						sendEvent(new BaseEvent(getLocation(), SettingService.whatEvent07));
					}
				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					LogUtil.e(BookDetailsActivity.this.tag, "Exception:", e);
				}
			};
			loadTask.setImageWidth(coverWidth);
			loadTask.execute();
		}
	}

	/**
	 * Skips null bitmaps and ones already recycled, so a second call on the same cover does
	 * nothing.
	 */
	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Sends a collect or uncollect request; a null, empty or blank book id sends nothing.
	 */
	private void collectBook(boolean collect) {
		if (this.book == null || this.book.getBookID() == null
				|| this.book.getBookID().trim().length() == 0) {
			return;
		}
		BookCollectTask task = new BookCollectTask(this, book.getBookID(),
				collect) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				onCollectResult((Boolean) t);
			}

			protected void onCollectResult(Boolean collectResult)
					throws Exception {
				String tips = null;
				ImageView collectImageView = (ImageView) getActionBarMenu()
						.getChildItemView(1);
				// isCollect() is the requested action: after a collect the icon shows collected
				// only if it succeeded, and after an uncollect it stays collected only if that
				// failed.
				if (isCollect()) {
					setCollectState(collectResult, collectImageView);
					tips = collectResult ? "收藏成功" : "收藏失败";
				} else {
					setCollectState(!collectResult, collectImageView);
					tips = collectResult ? "取消收藏成功" : "取消收藏失败";
				}
				ToastUtil.show(getApplicationContext(), tips);
			}

			@Override
			protected void onException(Exception ex) throws RuntimeException {
				super.onException(ex);
				LogUtil.e(tag, "collect Exception:", ex);
			}
		};

		task.execute();
	}

	/**
	 * Called from ProgressHandler with text such as "已下载(42%)".
	 */
	private void setDownloadText(String downloadText) {
		this.downloadButton.setText(downloadText);
	}

	/**
	 * Handles both the send and cancel buttons of the comment dialog.
	 */
	private class SendCommentOnClickListener implements OnClickListener {
		private EditText commentInput = null;

		private RatingBar ratingInput = null;

		private AlertDialog dialog = null;

		public SendCommentOnClickListener(EditText commentInput, RatingBar ratingInput,
				AlertDialog dialog) {
			super();
			this.commentInput = commentInput;
			this.ratingInput = ratingInput;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.act_book_detail_comments_btn_send) {
				String comment = this.commentInput.getText().toString().trim();

				// The star rating is doubled to the server scale, so 3.5 stars sends 7.
				int rating = (int) (this.ratingInput.getRating() * 2.0F);
				// The dialog closes before the text is checked, so an empty comment only shows a
				// toast and the user has to reopen the dialog.
				this.dialog.dismiss();
				submitComment(comment, rating, this.dialog);
			} else if (v.getId() == R.id.act_book_detail_comments_btn_cancel) {
				this.dialog.dismiss();
			}
		}

	}

	/**
	 * Empty text sends nothing. The draft is saved before sending so that any failure other than a
	 * cancel reopens the dialog with it.
	 */
	private void submitComment(String comment, int rating, DialogInterface dialog) {
		if (TextUtils.isEmpty(comment)) {
			ToastUtil.show(this, "请输入评论内容");
			return;
		}
		this.commentDraft = comment;
		if (this.book != null) {
			CommentsAddTask task = new CommentsAddTask(this, this.book.getBookID(), comment,
					rating) {
				@Override
				protected void onSuccess(Object t) throws Exception {
					onCommentSubmitted((Boolean) t);
				}

				@Override
				protected void onPreExecute() throws Exception {
					showProgressDialog("正在提交...");
				}

				@Override
				protected void onFinally() throws RuntimeException {
					// On success the comments list reloads and its onFinally closes the progress
					// dialog; otherwise the dialog is closed here.
					if (this.isSuccess()) {
						loadComments();
					} else {
						closeProgressDialog();
					}
				}

				@Override
				protected void onException(Exception e)
						throws RuntimeException {
					super.onException(e);
					if (!(e instanceof OperationCanceledException)) {
						showCommentDialog();
					}
				}

				protected void onCommentSubmitted(Boolean f) throws Exception {
					ToastUtil.show(this.getContext(), "评论成功!");
					commentDraft = null;
				}
			};
			task.execute();
		}
	}

	/**
	 * Reads the current user's purchased book ids from a file holding a JSON list of strings.
	 * Returns null when there is no user, the file is missing or empty, or reading or parsing
	 * fails.
	 */
	public static List<String> configureSocialSdk() {

		List<String> bookIds = null;
		User user = SupperApplication.getCurrentUser();
		if(user!=null){
			String filePath= PathUtil.getBuyedPath(user.getUserID());
			File file = new File(filePath);
			if(file.exists()&&file.length()>0){
				String text = null;
				try {
					text = FileUtil.getTextByFilePath(filePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!TextUtils.isEmpty(text)){
					try {
						bookIds= GsonUtil.getGson().fromJson(text , new TypeToken<List<String>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		return bookIds;
	}

	/**
	 * Appends bookId to the stored list and rewrites the whole file; an empty id or user id is
	 * ignored. It does not check for duplicates, which does not change the contains() result in
	 * onTextSelected. Write failures only print a stack trace.
	 */
	public static void saveBookId(String bookId ,String userid){
		if(TextUtils.isEmpty(userid)||TextUtils.isEmpty(bookId)){
			return;
		}
		String buyFilePath =PathUtil.getBuyedPath(userid);
		List<String> info = configureSocialSdk();
		if(info==null||info.size()==0){
			info = new ArrayList<String>();
		}
		info.add(bookId);
		String json = GsonUtil.getGson().toJson(info);
		try {
			FileUtil.saveTextToFilePath(buyFilePath, json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when the current user's list contains bookId; no user, no file or any read error
	 * gives false.
	 */
	public static boolean onTextSelected(String bookId){
		List<String> info =null;
		try {
			info=configureSocialSdk();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(info==null||info.size()==0){
			return false;
		}

		return info.contains(bookId);
	}

}
