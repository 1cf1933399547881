/*
 * Shows one paged, pull-to-refresh list of books whose source is picked by the Intent action:
 * favorites, uploads, a category, a keyword search, a series, a hot tag or a partner. The static
 * factories build those Intents, and onCreate, onTopRefresh and onBottomRefresh route the action
 * to the matching load method. Each load method takes the shared loading flag, swaps in a fresh
 * TempHandler and runs a task whose callbacks feed that handler. The handler fills the adapter and
 * then releases the flag. In favorites mode an action-bar button switches items to selectable, and
 * deleting the selected books un-collects each one and then reloads the first page.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.adapter.OnAdapterItemStateChangeListener;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.Special;
import com.pelverix.task.BookCollectTask;
import com.pelverix.task.BookKeyWorsSearchTask;
import com.pelverix.task.BookListByHotTagIdTask;
import com.pelverix.task.BookListByPartnerIdTask;
import com.pelverix.task.BookSearchTask;
import com.pelverix.task.BookSpecialLoadTask;
import com.pelverix.task.MyFavoritesBooksLoadTask;
import com.pelverix.task.MyUploadBooksLoadTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class BookListActivity extends SupperActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, PullToRefreshListView.OnRefreshListener
{

	/**
	 * Each action string selects which list the screen loads, and it is compared against
	 * getIntent().getAction() in every dispatch method below.
	 */
	public static final String searchKeyWordsAction = "ACTION_MY_SEARCH_KEY_WORDS";
	private static final String favoritesAction = "ACTION_MY_FAVORITIES";
	private static final String categoryAction = "ACTION_MY_CATEGORY";
	private static final String  uploadsAction = "ACTION_MY_UPLOADS";
	private static final String  specialAction = "ACTION_MY_SPECIAL";
	private static final String  hotTypeAction = "ACTION_HOT_TYPE";
	private static final String partnerTypeAction="ACTION_PARTNER_TYPE";


	/**
	 * 创建进入类别的Intent<br>
	 * 
	 * @param context
	 * @param category
	 * @return Intent
	 */
	public static Intent categoryIntent(Context context, Category category)
	{
		// The Category is carried as serializable data, and onActionBarCreate reads it back into
		// the category field.
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(categoryAction);
		putSerializableData(intent, category);
		return intent;
	}

	/**
	 * 进入我收藏的intent<br>
	 * 
	 * @param context
	 * @return Intent
	 */
	public static Intent favoritesIntent(Context context)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(favoritesAction);
		return intent;
	}

	/**
	 * 进入上传列表intent<br>
	 * 
	 * @param context
	 * @return Intent
	 */
	public static Intent uploadsIntent(Context context)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(uploadsAction);
		return intent;
	}

	/**
	 * 书籍搜索intent<br>
	 * 
	 * @param context
	 * @param keyWord
	 * @return Intent
	 */
	public static Intent searchIntent(Context context, String keyWord)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(searchKeyWordsAction);
		// The "key_word" extra is read twice: by onCreate for the first search and by
		// onActionBarCreate as the title.
		intent.putExtra("key_word", keyWord);
		return intent;
	}

	/**
	 * 获取专辑书籍列表Intent<br>
	 * 
	 * @param context
	 * @param special
	 * @return Intent
	 */
	public static Intent specialIntent(Context context, Special special)
	{
		Intent intent = new Intent(context, BookListActivity.class);
		intent.setAction(specialAction);
		putSerializableData(intent, special);
		return intent;
	}

	/**
	 * 热门标签查看更多
	 * @param context
	 * @param tagId
	 * @param tagName
	 * @return
	 */
	public static Intent hotTypeIntent(Context context,String tagId,String tagName){
		Intent intent = new Intent(context,BookListActivity.class);
		intent.setAction(hotTypeAction);
		// loadHotType reads the "hot_tag_id" extra as the request id, and "hot_tag_name" becomes
		// the action-bar title.
		intent.putExtra("hot_tag_id", tagId);
		intent.putExtra("hot_tag_name",tagName);
		return intent;
	}

	/**
	 * 业务合作查看更多
	 * @param context
	 * @param tagId
	 * @param tagName
	 * @return
	 */
	public static Intent partnerTypeIntent(Context context,String tagId,String tagName){
		Intent intent = new Intent(context,BookListActivity.class);
		intent.setAction(partnerTypeAction);
		// loadPartner reads the "partner_id" extra, and "partner_name" becomes the title.
		intent.putExtra("partner_id", tagId);
		intent.putExtra("partner_name",tagName);
		return intent;
	}

	@Override
	protected int getContentView()
	{
		return R.layout.fg_book_list_all;
	}

	/* 列表视图 */
	@InjectView(R.id.fg_book_list_all_lv)
	PullToRefreshListView listView;

	@InjectView(R.id.fg_book_list_all_radio_group)
	RadioGroup radioGroup;

	@InjectView(R.id.fg_book_list_all_radio_group_layout)
	ViewGroup radioGroupLayout;

	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;

	@InjectView(R.id.fg_book_list_remove_progress_loading)
	View loadingView;

	/* list view 的适配器 */
	BookListAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The injected views are filled once super.onCreate has run, so the listeners below are
		// attached only after this call.
		super.onCreate(savedInstanceState);
		adapter = new BookListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		retryView.setOnClickListener(this);
		// The first load of each mode shows the progress dialog and starts from page 1; the page
		// field still holds its initial 1 at this point.
		if (favoritesAction.equals(getIntent().getAction()))
		{
			listView.setFastScrollEnabled(false);
			loadFavorites(true, page);
		}
		else if (uploadsAction.equals(getIntent().getAction()))
		{
			loadUploads(true, page);
		}
		else if (categoryAction.equals(getIntent().getAction()))
		{
			// Only category mode shows the sort radio group, so only there do sort changes trigger
			// reloads.
			radioGroupLayout.setVisibility(View.VISIBLE);
			radioGroup.setOnCheckedChangeListener(this);
			loadCategory(true,page,false);
		}else if(searchKeyWordsAction.equals(getIntent().getAction()))
		{
			// Search mode passes the keyword from the extra, and searchBooks stores it in keyWord
			// so later refreshes can reuse it.
			searchBooks(getIntent().getStringExtra("key_word"), true, 1);
		}else if(specialAction.equals(getIntent().getAction()))
		{
			loadSpecial(true,page);
		}else if(hotTypeAction.equals(getIntent().getAction())){
			loadHotType(true,page);
		}else if(partnerTypeAction.equalsIgnoreCase(getIntent().getAction())){
			loadPartner(true,page);
		}
		loadingView.setOnClickListener(this);
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// ListView positions count header views, so the headers are subtracted to get the adapter
		// index. For example, with one header, a tap at position 3 opens item 2.
		position = position - listView.getHeaderViewsCount();
		Book book = adapter.getItem(position).getData();
		// Opened from favorites, the detail screen is told the book is already collected; every
		// other mode passes false.
		if (favoritesAction.equals(getIntent().getAction()))
		{
			startActivity(BookDetailsActivity.getIntentCollected(this, book,
					true));
		}
		else
		{
			startActivity(BookDetailsActivity.getIntentCollected(this, book,
					false));
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == retryView)
		{
			retryView.setVisibility(View.GONE);
			// A retry reloads page 1 through the same path as a pull-down, without the progress
			// dialog.
			this.onTopRefresh();
		}
		else if (v == loadingView)
		{

		}
	}

	/** 分页数 */
	int page = 1;

	private Category category;

	private Special special;
	/** 查找类型 */
	BookSearchTask.BOOK_SEARCH_TYPE searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;

	/** 加锁标识 */
	volatile boolean loading = false;

	/**
	 * Binds one request's page number and progress flag so that its results land in the right
	 * place. Every load method creates a new one and stores it in resultHandler.
	 */
	class TempHandler implements Handler
	{

		private int page = 1;

		private boolean showProgress = false;

		public TempHandler(int page, boolean showProgress)
		{
			this.page = page;
			this.showProgress = showProgress;
		}

		@Override
		public void onResult(List<Book> books) throws Exception
		{
			// The adapter is null once onDestroy has run, so a result that arrives late is
			// dropped.
			if (adapter == null)
			{
				return;
			}
			// Page 1 replaces the list, and any other page appends to it.
			if (page == 1)
			{
				adapter.clearItems();
			}

			if (books != null && books.size() != 0)
			{
				// The activity's page advances only when the page returned books. If a request for
				// page 3 comes back empty, page stays 2, and the next bottom refresh asks for page
				// 3 again.
				BookListActivity.this.page = page;
				boolean isFavorites = favoritesAction.equals(getIntent()
						.getAction());
				for (Book b : books)
				{
					// Only favorites items get the state listener, which is what tracks selections
					// for deleting.
					if (isFavorites)
					{
						adapter.addItem(b, new BookListStatus(false, false), stateChangeListener);
					}

					else
					{
						adapter.addItem(b, new BookListStatus(false, false));
					}
				}
			}
			else
			{
				// An empty result adds nothing, but the view is still refreshed so that a cleared
				// page 1 shows as empty.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFinally() throws RuntimeException
		{
			if (adapter != null)
			{
				String action = getIntent().getAction();
				// The retry view is only managed for category, series, hot-tag and partner lists.
				// Search, uploads and favorites leave it as it is even when the list is empty.
				if (!action.equals(searchKeyWordsAction)
						&& !action.equals(uploadsAction)&& !action.equals(favoritesAction))
				{
					if (adapter.getCount() <= 0)
					{
						retryView.setVisibility(View.VISIBLE);
					}
					else
					{
						retryView.setVisibility(View.GONE);
					}
				}
				adapter.notifyDataSetChanged();
			}
			// Releasing the flag here lets the next load or refresh go through; until then every
			// load method returns at once.
			loading = false;
			if (showProgress)
			{
				closeProgressDialog();
			}
			else if (!showProgress)
			{
				closeProgressDialog();
			}

			// Both refresh indicators are stopped, since the handler cannot tell whether a
			// pull-down, a pull-up or neither started the request.
			listView.setBottomRefreshComplete();
			listView.setTopRefreshComplete();
		}
	};

	/** 临时处理器 */
	TempHandler resultHandler = null;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{

		// Each radio button maps to one BookSearchTask sort type; an unknown id keeps the previous
		// type.
		if (checkedId == R.id.fg_book_list_all_radio_button_hot)
		{
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_new)
		{
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_rating)
		{
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_recommend)
		{
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._recommended;
		}
		else if (checkedId == R.id.fg_book_list_all_radio_button_good)
		{
			searchType = BookSearchTask.BOOK_SEARCH_TYPE._paid;
		}
		// A sort change reloads from page 1 with the progress dialog. If a load is already
		// running, the loading guard drops this call.
		loadCategory(true,1,false);
	}

	@Override
	protected ActionBarMenu onActionBarCreate()
	{
		String actionName = "";
		boolean hasEditButton = false;
		if (favoritesAction.equals(getIntent().getAction()))
		{
			actionName = "我的收藏";
			hasEditButton = true;
		}
		else if (uploadsAction.equals(getIntent().getAction()))
		{
			actionName = "我的上传";
		}
		else if (categoryAction.equals(getIntent().getAction()))
		{
			// The category and series fields are filled only here, so loadCategory and loadSpecial
			// rely on this having run before they read them.
			category = (Category) getSerializableData();
			if (category != null)
			{
				actionName = category.getName();
			}
		}else if(specialAction.equals(getIntent().getAction()))
		{
			special=(Special)getSerializableData();
			if(special!=null)
			{
				actionName=special.getSeriesName();
			}
		}else if(searchKeyWordsAction.equals(getIntent().getAction()))
		{
			actionName=getIntent().getStringExtra("key_word");
		}else if(hotTypeAction.equals(getIntent().getAction())){
			actionName = getIntent().getStringExtra("hot_tag_name");
		}else if(partnerTypeAction.equals(getIntent().getAction())){
			actionName = getIntent().getStringExtra("partner_name");
		}
		// A missing title becomes empty, and line breaks are removed before trimming. For example,
		// " Poetry\r\n" becomes "Poetry".
		actionName = actionName == null ? "" : actionName;
		actionName = actionName.replaceAll("\r", "").replaceAll("\n", "").trim();
		ActionBarMenu actionBarMenu = new ActionBarMenu(actionName);
		// Only favorites mode gets the edit button, placed as the menu's first child;
		// onActionBarClick finds it by index 0.
		if (hasEditButton)
		{
			List<ActionBarMenu.ItemView> itemViews = new ArrayList<ActionBarMenu.ItemView>();
			ActionBarMenu.ItemView editButton = new ActionBarMenu.ItemView(createEditButton());
			editButton.setClickable(true);
			itemViews.add(editButton);
			actionBarMenu.setItems(itemViews);
		}
		return actionBarMenu;
	}

	private TextView createEditButton()
	{
		TextView tv = (TextView) LayoutInflater.from(this).inflate(
				R.layout.menu_edit_book_list, null);
		// The tag starts as the enum constant itself. onActionBarClick compares tag.toString()
		// with name(), and an enum's default toString returns that name, so the first check
		// matches.
		tv.setTag(EditStatus.edit);
		// All of the button's sizes derive from one 5dp unit. At a density of 2 that unit is 10px,
		// giving a 120x60px button with a 10px right margin.
		int margin = ScreenUtil.dip2px(this, 5.0F);
		final LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				12 * margin, 6 * margin);
		ll.rightMargin = margin;
		tv.setLayoutParams(ll);
		return tv;
	}

	@Override
	public void onActionBarClick(View v)
	{
		super.onActionBarClick(v);
		// Only the first action-bar child, the edit/delete button, is handled here; the tag
		// records which of its two modes is active.
		if (v == getActionBarMenu().getChildItemView(0))
		{
			String tag = ((TextView) v).getTag().toString();
			if (tag.equals(EditStatus.edit.name()))
			{
				ArrayList<AdapterItem<Book, BookListStatus>> items = adapter
						.getItems();
				// With no items, edit mode is not entered and the button keeps its edit label.
				if (items == null || items.size() == 0)
				{
					return;
				}
				for (AdapterItem<Book, BookListStatus> ai : items)
				{
					ai.getState().setEditable(true);
				}
				adapter.notifyDataSetChanged();
				setDeleteMode();
			}
			else if (tag.equals(EditStatus.delete.name()))
			{
				if (selectedBooks == null || selectedBooks.size() == 0)
				{
					ToastUtil.show(this, "请选择要删除的书籍");
					return;
				}
				else
				{
					// One un-collect task starts per selected book. Each task's onFinally removes
					// its id, and the reload happens when the map becomes empty.
					showDeletingState();
					for (String bookId : selectedBooks.keySet())
					{
						collectBook(false, bookId);
					}
				}
			}
		}
	}

	private void setDeleteMode()
	{
		TextView tv = ((TextView) (getActionBarMenu().getChildItemView(0)));
		// From here on the tag is a plain String, which the toString comparison in
		// onActionBarClick also handles.
		tv.setTag(EditStatus.delete.name());
		tv.setText("删除");
	}

	/**
	 * Shows the overlay and disables the button so that no second delete can start while the tasks
	 * run.
	 */
	private void showDeletingState()
	{
		loadingView.setVisibility(View.VISIBLE);
		((TextView) (getActionBarMenu().getChildItemView(0))).setEnabled(false);
	}

	/**
	 * Returns the button to edit mode and hides the overlay. It runs after the post-delete reload
	 * finishes.
	 */
	final void resetEditState()
	{
		loadingView.setVisibility(View.GONE);
		TextView tv = ((TextView) (getActionBarMenu().getChildItemView(0)));
		tv.setTag(EditStatus.edit.name());
		tv.setText("编辑");
		tv.setEnabled(true);
	}

	public static enum EditStatus
	{
		edit, delete
	}

	/**
	 * Mirrors each item's checked state into selectedBooks, keyed by book id. Unchecking removes
	 * the entry, and checking an item twice overwrites its entry.
	 */
	private final OnAdapterItemStateChangeListener<Book, BookListStatus> stateChangeListener = new OnAdapterItemStateChangeListener<Book, BookListStatus>()
	{
		@Override
		public void onStateChanged(AdapterItem<Book, BookListStatus> adapterItem,
				View convertView, int... poses)
		{
			boolean selected = adapterItem.getState().isChecked();
			Book book = adapterItem.getData();
			if (selected)
			{
				selectedBooks.put(book.getBookID(), book);
			}
			else
			{
				selectedBooks.remove(book.getBookID());
			}
		}
	};

	/**
	 * A LinkedHashMap keeps the selection order, so the delete tasks are started in the order the
	 * books were checked.
	 */
	Map<String, Book> selectedBooks = new LinkedHashMap<String, Book>();

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulling the adapter makes the TempHandler callbacks of any task still running skip their
		// list updates.
		adapter.destory();
		adapter = null;
	}

	@Override
	public void onTopRefresh()
	{
		if (favoritesAction.equals(getIntent().getAction()))
		{
			loadFavorites(false, 1);
		}
		else if (uploadsAction.equals(getIntent().getAction()))
		{
			loadUploads(false, 1);
		}
		else if (categoryAction.equals(getIntent().getAction()))
		{
			// Only the category pull-down asks the task to clear its cache; the other modes reload
			// page 1 as they are.
			loadCategory(false, 1,true);
		}
		else if(specialAction.equals(getIntent().getAction()))
		{
			loadSpecial(false,1);
		}else if(searchKeyWordsAction.equals(getIntent().getAction()))
		{
			// Reuses the keyword stored by the last searchBooks call, not the Intent extra.
			searchBooks(keyWord,false,1);
		}else if(hotTypeAction.equals(getIntent().getAction())){
			loadHotType(false,1);
		}else if(partnerTypeAction.equals(getIntent().getAction())){
			loadPartner(false,1);
		}
	}

	@Override
	public boolean onBottomRefresh() {
		// Paging is offered only once the list holds at least 25 items. Returning false tells the
		// list that no load was started. For example, with 30 items and page 2, page 3 is
		// requested.
		if(adapter==null || adapter.getCount()<25){
			return false;
		}
		if (favoritesAction.equals(getIntent().getAction()))
		{
			loadFavorites(false, page + 1);
		}
		else if (uploadsAction.equals(getIntent().getAction()))
		{
			loadUploads(false, page + 1);
		}
		else if (categoryAction.equals(getIntent().getAction()))
		{
			loadCategory(false, page + 1,false);
		}
		else if(specialAction.equals(getIntent().getAction()))
		{
			loadSpecial(false,page+1);
		}else if(searchKeyWordsAction.equals(getIntent().getAction()))
		{
			searchBooks(keyWord,false,page+1);
		}else if(hotTypeAction.equals(getIntent().getAction())){
			loadHotType(false,page+1);
		}else if(partnerTypeAction.equals(getIntent().getAction())){
			loadPartner(false,page+1);
		}
		return true;

	}

	private void collectBook(final boolean collected, String bookId)
	{
		// collected is false when deleting, so each task removes its book from the user's
		// favorites.
		BookCollectTask task = new BookCollectTask(this, bookId,
				collected)
		{
			@Override
			protected void onFinally() throws RuntimeException
			{
				// getBookId identifies which finished task's entry to drop, so the map shrinks by
				// one per task whatever the outcome.
				selectedBooks.remove(getBookId());
				// once the last selected book is handled, reload the favorites list
				if (selectedBooks.size() == 0)
				{
					// This reload does not set the loading flag, so its onFinally leaves the flag as it found it.
					final TempHandler reloadHandler = new TempHandler(1, false);
					// The reload always fetches page 1, so the TempHandler replaces the whole list
					// with the remaining favorites.
					new MyFavoritesBooksLoadTask(BookListActivity.this, 1)
					{

						@Override
						protected void onSuccess(Object t) throws Exception
						{
							handleBooks((List<Book>) t);
						}

						protected void handleBooks(List<Book> books)
								throws Exception
						{
							reloadHandler.onResult(books);
						}

						@Override
						protected void onException(Exception e) throws RuntimeException
						{
							// A cancelled operation closes the screen; other failures go to the
							// base handler.
							if (e instanceof OperationCanceledException)
							{
								BookListActivity.this.finish();
							}
							else
							{
								super.onException(e);
							}
						}

						@Override
						protected void onFinally() throws RuntimeException
						{
							// reloadHandler.onFinally sets loading to false, so the value is saved
							// and restored to keep a list load that is in flight locked.
							boolean stillLoading = loading;
							reloadHandler.onFinally();
							loading = stillLoading;
							resetEditState();
						};

					}.execute();
				}
			}

		};
		task.execute();
	}
	/**
	 * 搜索书籍列表<br>
	 * 
	 * @param keyWords
	 * @param showPrgress
	 * @param page
	 * @return void
	 */
	private void searchBooks(String keyWords, boolean showPrgress, int page)
	{
		// This check-then-set on the loading flag appears in every load method. It allows one
		// request at a time, and any call made while a request runs is dropped rather than queued.
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		this.keyWord = keyWords;
		// The task's callbacks read resultHandler when they run, not the handler created here, so
		// the single-request lock is what keeps them paired.
		resultHandler = new TempHandler(page, showPrgress);
		BookKeyWorsSearchTask search = new BookKeyWorsSearchTask(this,
				keyWords, page)
		{
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
				// The toast appears for any empty search page, including an empty later page
				// reached by scrolling.
				if (books == null || books.size() == 0)
				{
					ToastUtil.show(getApplicationContext(), "未搜索到相关书籍!");
				}
			}

			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			};

		};
		search.execute();
	}
	/**
	 * 读取上传的书籍<br>
	 * 
	 * @param showPrgress
	 * @param page
	 * @return void
	 */
	private void loadUploads(boolean showPrgress, int page)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		resultHandler = new TempHandler(page, showPrgress);
		MyUploadBooksLoadTask task = new MyUploadBooksLoadTask(this, page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleUploadedBooks((List<Book>) t);
			}

			@Override
			protected void handleUploadedBooks(List<Book> books)
					throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				// Unlike the favorites load, the base handler runs first here even for a
				// cancellation, and then the screen closes.
				super.onException(e);
				if (e instanceof OperationCanceledException)
				{
					finish();
				}
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		task.execute();
	}
	/**
	 * 读取专辑书籍<br>
	 * 
	 * @param showPrgress
	 * @param page
	 * @return void
	 */
	private void loadSpecial(boolean showPrgress, int page)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		resultHandler = new TempHandler(page, showPrgress);
		// Reads special, which onActionBarCreate sets from the Intent; a missing series would fail
		// here.
		BookSpecialLoadTask task = new BookSpecialLoadTask(this, special.getSeriesID(), page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		task.execute();
	}

	private  void loadHotType(boolean showPrgress, int page)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		// The id is read from the Intent on every call, so refreshes always target the tag the
		// screen was opened with.
		String hotTypeId = getIntent().getStringExtra("hot_tag_id");

		resultHandler = new TempHandler(page, showPrgress);
		BookListByHotTagIdTask task = new BookListByHotTagIdTask(this, hotTypeId, page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		task.execute();
	}

	private  void loadPartner(boolean showPrgress, int page)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		// The partner id comes from the extra set by partnerTypeIntent.
		String partnerId = getIntent().getStringExtra("partner_id");

		resultHandler = new TempHandler(page, showPrgress);
		BookListByPartnerIdTask task = new BookListByPartnerIdTask(this, partnerId, page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		task.execute();
	}
	/**
	 * 读取收藏的书籍<br>
	 * 
	 * @param showPrgress
	 * @param page
	 * @return void
	 */
	private void loadFavorites(boolean showPrgress, int page)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showPrgress)
		{
			showProgressDialog("加载中...");
		}
		resultHandler = new TempHandler(page, showPrgress);
		MyFavoritesBooksLoadTask task = new MyFavoritesBooksLoadTask(this, page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onException(Exception e) throws RuntimeException
			{
				// A cancelled operation finishes the activity without calling the base handler;
				// other exceptions are passed on.
				if (e instanceof OperationCanceledException)
				{
					finish();
				}
				else
				{
					super.onException(e);
				}
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		task.execute();
	}

	/**
	 * 加载某个类别的所有书籍<br>
	 * 
	 * @param showProgress true 显示进度
	 * @param page 页码
	 * @return void
	 */
	protected void loadCategory(boolean showProgress, int page,boolean clear)
	{
		if (loading)
		{
			return;
		}
		else
		{
			loading = true;
		}

		if (showProgress)
		{
			showProgressDialog("加载中...");
		}
		resultHandler = new TempHandler(page, showProgress);
		// Without a category the request is made with id 0.
		int categoryId = category!=null ? category.getId() : 0;
		BookSearchTask task = new BookSearchTask(this, categoryId,
				searchType, page)
		{
			@Override
			protected void onSuccess(Object t) throws Exception
			{
				handleBooks((List<Book>) t);
			}

			protected void handleBooks(List<Book> books) throws Exception
			{
				resultHandler.onResult(books);
			}

			@Override
			protected void onFinally() throws RuntimeException
			{
				resultHandler.onFinally();
			}
		};
		// Passed to the task so that a pull-down can ask for fresh data instead of a cached page.
		task.setClearCache(clear);
		task.execute();
	}

	/**
	 * Holds the last searched keyword for onTopRefresh and onBottomRefresh; it stays null until
	 * searchBooks runs.
	 */
	String keyWord=null;

	/**
	 * The callback pair that each load task forwards to. onResult receives the page's books, and
	 * onFinally runs afterwards to update the views and release the loading flag.
	 */
	static interface Handler
	{
		/**
		 * onResult<br>
		 * 
		 * @param books
		 * @return void
		 */
		void onResult(List<Book> books) throws Exception;

		/**
		 * onFinally<br>
		 * 
		 * @return void
		 */
		void onFinally() throws RuntimeException;

	}
}
