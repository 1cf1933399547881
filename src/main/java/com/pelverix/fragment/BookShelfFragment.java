/*
 * Shows the local book shelf as a grid of group tiles, books, an optional advert tile at index 0
 * and a trailing placeholder book that opens the add-book popup. Loading is a chain of async
 * tasks: onViewCreated may import built-in books, then loadOldBooks starts loadSortConfig and
 * reloadBooks. At the root, reloadBooks loads groups before loadBooks. loadBooks, loadReadProgress
 * and sortBookList follow, and sortBookList rebuilds the adapter, starts the first disk scan and
 * fetches update flags. The shared fields are rootBooks, groupBooks, groups, currentGroupId,
 * editMode and the loading and loadingBooks guards, and one popup window at a time is shown
 * through the inherited popupWindow. The class also serves the WIFI upload service, which lists,
 * returns paths for, imports and deletes books.
 */
package com.pelverix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.core.UITask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.ShareFragment;
import com.pelverix.adapter.BookGroupAdapter;
import com.pelverix.adapter.BookShelfAdapter;
import com.pelverix.adv.AdvertChannelType;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.holder.BookShelfStatus;
import com.pelverix.model.ActivityModel;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.OnLineBookUpdateMode;
import com.pelverix.model.OtherConfig;
import com.pelverix.model.TmpShelfItem;
import com.pelverix.model.UmengOnLineConfigItem;
import com.pelverix.nanohttpd.WifiUploadListener;
import com.pelverix.nanohttpd.WifiUploadService;
import com.pelverix.service.SettingService;
import com.pelverix.task.BookBuildInAddTask;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.task.BookLoadFromLocalTask;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.BookUpdateTask;
import com.pelverix.task.GroupAndBookDeleteTask;
import com.pelverix.task.GroupCreateOrUpdateTask;
import com.pelverix.task.GroupLoadTask;
import com.pelverix.task.LoadOldInfoTask;
import com.pelverix.task.OtherConfigLoadTask;
import com.pelverix.task.OtherConfigSaveOrUpdateTask;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.task.UmengOnLineConfigLoadTask;
import com.pelverix.task.online.GetUpdateFlagListTask;
import com.pelverix.util.BookComparator;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;

public class BookShelfFragment extends ShareFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, MainActivity.OnBackPressListener, WifiUploadListener {

    /**
     * Book id of the placeholder item added last on the root shelf. Tapping it opens the add
     * popup, a long press on it shows no menu, and sortBookList leaves it out of the sorted books.
     */
    private static final String DEFAULT_BOOK_ID = "DEFAULT";

    /**
     * Id of the top level of the shelf. Group tiles, the advert tile and the placeholder are added
     * only while currentGroupId has this value, and createRootGroup uses it as the target for
     * moving books back out of a group.
     */
    private static final int ROOT_GROUP_ID = 0;

    /**
     * Shared through getColumnCount. onViewCreated raises it to 4 on tablets, and nothing in this
     * class sets it back to 3.
     */
    private static int columnCount = 3;

    @InjectView(R.id.fg_book_shelf_top_title)
    TextView titleView;

    @InjectView(R.id.fg_book_shelf_sort_list)
    TextView sortView;

    @InjectView(R.id.layout_search_view_et)
    EditText searchEdit;

    @InjectView(R.id.layout_search_view_btn)
    Button searchButton;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    NetworkUtil networkUtil;

    ListView groupListView;

    @Inject
    BookDao bookDao;

    @InjectView(R.id.fg_book_shelf_gv)
    GridView bookGridView;

    @InjectView(R.id.fg_book_shelf_top_layout_normal)
    View normalTopLayout;

    @InjectView(R.id.fg_book_shelf_top_layout_edit)
    View editTopLayout;

    @InjectView(R.id.fg_book_shelf_top_layout_all)
    ViewGroup allTopLayout;

    @InjectView(R.id.fg_book_shelf_edit)
    TextView editView;

    @InjectView(R.id.fg_book_shelf_delete)
    TextView deleteView;

    @InjectView(R.id.fg_book_shelf_move)
    TextView moveView;

    @InjectView(R.id.fg_book_shelf_add_book_group)
    TextView addGroupView;

    @InjectView(R.id.fg_book_shelf_finished)
    TextView finishedView;

    /**
     * Created in onViewCreated and set to null in onDestroyView. reloadBooks and addAdvertItem
     * check for null, so task callbacks that finish after the view is gone do nothing with it.
     */
    BookShelfAdapter shelfAdapter = null;

    /**
     * The current search text, or null when the field is blank. sortBookList filters with it, and
     * each sort click passes it on so the filter survives a new sort.
     */
    volatile String searchKeyword = null;

    private MyHandler handler = null;

    /**
     * Reads the whole field instead of the changed span. Blank text clears the filter and reloads
     * from storage. Any other text re-filters the books already in memory with the last sort type
     * and does not persist that sort.
     */
    private final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchKeyword = searchEdit.getText().toString();
            if (searchKeyword == null || searchKeyword.trim().length() == 0) {
                searchKeyword = null;
                reloadBooks();
                return;
            }
            sortBookList(lastSortType, false, searchKeyword);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * One dialog shared by every loading step. Each step only changes its message, and
     * dismissProgress drops it so the next showProgress creates a new one.
     */
    private AlertDialog progressDialog = null;

    /**
     * Blocks a second open while BookDetailsActivity.openBook runs for a book that is not
     * preloaded.
     */
    boolean opening = false;

    /**
     * Decides whether a grid tap opens an item or toggles its checked flag. It also seeds
     * BookShelfStatus for the items that sortBookList creates.
     */
    private boolean editMode = false;

    /**
     * Set by reloadBooks and cleared when loadReadProgress finishes or loadBooks gives up. While
     * it is set, more reloadBooks calls return at once, so only one reload chain runs.
     */
    boolean loading = false;

    /**
     * Groups from the last GroupLoadTask. They are refreshed only by reloads at the root, and the
     * move popup and move dialog build their target lists from them.
     */
    List<BookGroup> groups = null;

    /**
     * Books of the root level, replaced by both loadBooks and loadBooksFromDisk. sortBookList
     * reads this list when currentGroupId is the root.
     */
    List<Book> rootBooks = null;

    /**
     * Books of the group being viewed, used by sortBookList when currentGroupId is not the root.
     */
    List<Book> groupBooks = null;

    private int currentGroupId = ROOT_GROUP_ID;

    /**
     * Number of finished disk scans for this view. While it is 0, the next sortBookList starts a
     * scan. Once it is above 0, onResume rescans instead. onDestroyView resets it so a new view
     * scans again.
     */
    int loadCount = 0;

    /**
     * Shared by loadBooks and loadBooksFromDisk, so only one BookLoadFromLocalTask runs at a time.
     */
    boolean loadingBooks = false;

    BookGroupAdapter groupAdapter = null;

    /**
     * Name field of the add-group popup. It is read when that popup's OK button reaches onClick.
     */
    EditText groupNameEdit = null;

    /**
     * Measured width of sortView from measureSortView. showSortPopup puts 40dp here if it is still
     * 0, but it takes the popup's own width from sortView.
     */
    int popupWidth = 0;

    /**
     * Persisted sort order from OtherConfigLoadTask. loadReadProgress uses it until a sort has
     * been applied in this instance.
     */
    int sortType = BookComparator.SORT_BY_LAST_READ_TIME;

    /**
     * Negative until sortBookList has run once. For example, it is -100 on the first read-progress
     * load, so that load sorts by sortType.
     */
    int lastSortType = -100;

    /**
     * Scan time reported by the last BookLoadFromLocalTask. It is static, so it outlives the view.
     * While it is 0 or less, the first disk scan shows a progress dialog. A new value after a scan
     * triggers a fresh read-progress load and sort.
     */
    static long lastLoadTime = 0;

    /**
     * Advert tile from the first config that produced one. loadAdverts re-inserts it on later
     * rebuilds without fetching the config again.
     */
    private AdvertLocationItem advert = null;

    /**
     * Guards loadUpdateFlags. onDestroyView resets it so a new view fetches the flags again.
     */
    boolean adsLoaded = false;



    @Override
    protected int getContentView() {
        return R.layout.fg_book_shelf;
    }

    public static int getColumnCount() {
        return columnCount;
    }

    /**
     * Listeners, the column count, the adapter and the handler are all set up before any loading
     * starts. reloadBooks returns early while shelfAdapter is null, and the load tasks receive the
     * handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCount = 0;
        bookGridView.setOnItemClickListener(this);
        bookGridView.setOnItemLongClickListener(this);

        if (SupperApplication.isTablet()) {
            columnCount = 4;
        }

        // Must follow the tablet check, or tablets would use the old column count.
        bookGridView.setNumColumns(columnCount);
        shelfAdapter = new BookShelfAdapter(getActivity());

        editView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        moveView.setOnClickListener(this);
        addGroupView.setOnClickListener(this);
        finishedView.setOnClickListener(this);
        sortView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        measureSortView();
        currentGroupId = ROOT_GROUP_ID;
        handler = new MyHandler(this);

        // The shuxiang app type, and any app whose flag is set, skips the built-in import and goes
        // straight to migrating old books. All other app types import the built-in books first.
        if(PathUtil.getAppType() == PathUtil.AppType.shuxiang){
            loadOldBooks();
        }else if(ShareRefrenceUtil.getAppFlag(PathUtil.getAppType())){
            loadOldBooks();
        }else{
            importBuiltInBooks();
        }

        // Added only after the initial load has been started, so the listener is in place before
        // the user can type.
        searchEdit.addTextChangedListener(searchWatcher);


        // The adapter is still empty here. The first call fetches the advert config, and the
        // advert is inserted at index 0 without a refresh.
        loadAdverts();
    }

    /**
     * Step one of the startup chain. Moving on from onFinally instead of onSuccess means the
     * old-book migration does not wait for the import to succeed.
     */
    private void importBuiltInBooks() {
        new BookBuildInAddTask(getActivity()){

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("(1)正在处理内置书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadOldBooks();
            }

        }.execute();
    }

    /**
     * 加载旧书籍的信息
     */
    final void loadOldBooks() {
        // Passes the handler, so the task can post whatEvent02 progress text to MyHandler.
        new LoadOldInfoTask(getActivity(), handler) {
            @Override
            protected void onPreExecute() throws Exception {
                showProgress("(2)正在处理旧数据库中的书籍...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Both calls start async tasks. The first sort may run before the stored sort type
                // arrives, and in that case it uses the default.
                loadSortConfig();
                reloadBooks();
            }
        }.execute();
    }

    /**
     * Resets the per-view state. loadCount and adsLoaded go back to their start values, and the
     * static updateModes map is emptied. A recreated view then rescans the disk and fetches update
     * flags again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissProgress();
        loadCount = 0;
        if (shelfAdapter != null) {
            shelfAdapter.destory();
            shelfAdapter = null;
        }

        // groupAdapter is released but stays assigned, and showMoveGroupPopup reuses it when it is
        // not null.
        if(groupAdapter != null){
            groupAdapter.destory();
        }

        updateModes.clear();
        adsLoaded = false;

    }

    /**
     * Has an effect only while a progress dialog exists. It is called from MyHandler, and it shows
     * the dialog again if it was hidden.
     */
    public void updateProgressMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Creates the shared dialog on first use. Later calls only change its message, so the numbered
     * loading steps share one dialog.
     */
    final void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = LightProgressDialog.create(getActivity(), message);
        } else {
            progressDialog.setMessage(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void executeEvent(BaseEvent event) {
        super.executeEvent(event);
        if (event != null) {
            // SettingService event codes: whatBookSavedDone and whatEvent04 reload the shelf,
            // whatReadRecordSaved refreshes read progress without re-sorting, whatEvent03 stamps the
            // book's last record with the current time and re-sorts, and whatEvent20 reports the
            // WIFI upload service start.
            if (event.getWhat() == SettingService.whatBookSavedDone) {
                reloadBooks();
            } else if (event.getWhat() == SettingService.whatReadRecordSaved) {
                loadReadProgress(false);
            } else if (event.getWhat() == SettingService.whatEvent03) {
                try {
                    String bookId = event.getData().toString();
                    ReadRecord readRecord = readRecordDao.getLastRecord(bookId);
                    if (readRecord != null) {
                        // Same pattern as the parse in sortBookList, which turns this string back
                        // into lastReadTime. A book with no record is not stamped.
                        String rTime = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                        readRecord.setUpdateTime(rTime);
                        readRecordDao.saveRecord(readRecord);
                        loadReadProgress(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == SettingService.whatEvent04) {
                reloadBooks();
            } else if (event.getWhat() == SettingService.whatEvent20) {
                // The extra map carries "started" as a string compared without regard to case, and
                // "url". The popup or toast is posted through postRunOnUi.
                final HashMap<String, String> map = event.getExtra();
                postRunOnUi(new UITask(getActivity(), map) {
                    @Override
                    public void run() {
                        HashMap<String, String> data = (HashMap<String, String>) getData();
                        if ("true".equalsIgnoreCase(data.get("started"))) {
                            String url = data.get("url");
                            showWifiUploadPopup(url);
                        } else {
                            ToastUtil.show(getContext(), "WIFI服务启动失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles taps from two lists. One is the group list in the move popup, which moves the
     * checked books. The other is the shelf grid, where a tap opens the item or, in edit mode,
     * toggles its checked flag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == groupListView) {
            List<String> bookIds = new ArrayList<String>();
            BookGroup group = groupAdapter.getItem(position).getData();
            // The group id is set on each checked Book in memory before BookUpdateTask stores the
            // move. The reload after the move then replaces these objects.
            for (AdapterItem<AdapterEntity, BookShelfStatus> item : shelfAdapter.getItems()) {

                if (item.getData() instanceof Book && item.getState().isChecked()) {

                    Book book = (Book)item.getData();
                    book.setGroupId(group.getGroupId());
                    bookIds.add(book.getBookID());
                }
            }

            // If no book is checked, the popup stays open and nothing is sent.
            if (bookIds.size() == 0) {
                ToastUtil.show(getActivity(), "请先选择书籍");
                return;
            }

            dismissPopup();
            moveBooksToGroup(bookIds, group.getGroupId());

        } else if (parent == bookGridView) {
            boolean isBook = false;
            Book book = null;
            if (position < 0) {
                return;
            }
            position -= 0;

            // In edit mode a tap only flips that item's checked flag. Nothing is opened.
            if (editMode) {
                BookShelfStatus state = shelfAdapter.getItem(position).getState();
                state.setChecked(!state.isChecked());
                shelfAdapter.notifyDataSetChanged();
            } else {
                // Dispatches on the entity type. A Book opens, a BookGroup becomes the current
                // group and its books load, and an AdvertLocationItem opens the advert.
                if (shelfAdapter.getItem(position).getData() instanceof Book) {
                    book = (Book) shelfAdapter.getItem(position).getData();
                    isBook = true;
                } else if (shelfAdapter.getItem(position).getData() instanceof BookGroup) {
                    BookGroup group = (BookGroup) shelfAdapter.getItem(position).getData();
                    setCurrentGroup(group.getGroupId());
                    loadBooks(group.getGroupId());
                }else if(shelfAdapter.getItem(position).getData() instanceof AdvertLocationItem){
                    AdvertLocationItem ad = (AdvertLocationItem) shelfAdapter.getItem(position).getData();
                    openAdvert(ad);
                }

                if (isBook) {
                    if (DEFAULT_BOOK_ID.equals(book.getBookID())) {
                        showAddPopup();
                    } else {
                        openBook(book);
                    }

                }
            }
        }
    }

    /**
     * 打开一本书
     */
    private void openBook(Book book) {
        if (!opening) {
            String bookPath = PathUtil.getImportedBookPath(book);
            boolean preBook = BookOpenInitTask.isPreloadedBook(book);
            if(preBook){
                File file = new File(bookPath);
                if(!file.exists() || file.length() <= 0) {
                    Intent intent =  BookDetailsActivity.getIntentById(this.getActivity(),book.getBookID()
                            ,book.getBookTitle());
                    startActivity(intent);
                }else{
                    BookDetailsActivity.openBook(book,getActivity());
                }
            }else{
                // The flag is cleared right after the call returns, so it blocks re-entry only
                // while openBook is running.
                opening = true;
                BookDetailsActivity.openBook(book,getActivity());
                opening = false;
            }
        }
    }

    /**
     * 发送阅读时间的事件
     * @param bookId 书籍ID
     */
    public static void sendReadTimeEvent(String bookId, MessageSendListener sender) {
        // The event is addressed to this fragment's location. It is handled by the
        // SettingService.whatEvent03 branch of executeEvent.
        BaseEvent bs = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.whatEvent03);
        bs.setData(bookId);
        sender.sendEvent(bs);
    }

    /**
     * Posts whatEvent04 to this fragment. executeEvent reloads the whole shelf and does not read
     * the book id.
     */
    public static void sendBookUpdateEvent(String bookId, MessageSendListener sender) {
        BaseEvent bs = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.whatEvent04);
        bs.setData(bookId);
        sender.sendEvent(bs);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One listener serves the fixed views, compared by reference, and the popup views. Popup views
     * are inflated again each time, so they are compared by id.
     */
    @Override
    public void onClick(View v) {
        if (v == editView) {
            enterEditMode();
        } else if (v == finishedView) {
            exitEditMode();
        } else if (v == deleteView) {
            deleteSelected();
        } else if (v == moveView) {
            showMoveGroupPopup();
        } else if (v == addGroupView) {
            showAddGroupPopup();
        } else if (v.getId() == R.id.popup_add_book_group_btn_ok) {
            dismissPopup();
            // The group id -1 makes saveGroup create a new group instead of renaming one.
            saveGroup(-1, groupNameEdit.getText().toString().trim());
        } else if (v.getId() == R.id.popup_add_book_group_btn_cancel) {
            dismissPopup();
        } else if (v == titleView) {
            if (this.currentGroupId != ROOT_GROUP_ID) {
                backToRootGroup();
            }
        } else if (v == sortView) {
            showSortPopup();
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_title) {
            dismissPopup();
            // The four sort choices pass notify=true, so the chosen order is persisted through
            // OtherConfigSaveOrUpdateTask.
            sortBookList(BookComparator.SORT_BY_TITLE, true, searchKeyword);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_author) {
            dismissPopup();
            sortBookList(BookComparator.SORT_BY_AUTHOR, true, searchKeyword);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_readed_time) {
            dismissPopup();
            sortBookList(BookComparator.SORT_BY_LAST_READ_TIME, true, searchKeyword);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_download_time) {
            dismissPopup();
            sortBookList(BookComparator.SORT_BY_DOWNLOAD_TIME, true, searchKeyword);
        } else if (v.getId() == R.id.popup_book_shelf_add_import_local) {
            dismissPopup();
            // Both import modes pass currentGroupId, so the browser gets the group that is open.
            startActivity(FileBrowserActivity.createIntent(getActivity(), FileBrowserActivity.BROWSER_MODE.FILE, currentGroupId));
        } else if (v.getId() == R.id.popup_book_shelf_add_import_local_only) {
            dismissPopup();
            startActivity(FileBrowserActivity.createIntent(getActivity(), FileBrowserActivity.BROWSER_MODE.DIR, currentGroupId));
        } else if (v.getId() == R.id.popup_book_shelf_add_download_more) {
            dismissPopup();
            ((MainActivity) getBaseActivity()).selectTab(1);
        } else if (v == searchButton) {
            showAddPopup();
        } else if(v.getId() == R.id.popup_book_shelf_add_wifi_upload){

            // The upload service is started only on WIFI, with this fragment as its listener. A
            // successful start comes back as a whatEvent20 event, which opens the address popup.
            boolean isWifi = networkUtil.isWifi();
            if(isWifi){
                WifiUploadService.start(this,getActivity());
                dismissPopup();
            }else{
                ToastUtil.show(getActivity(),"请先开启wifi");
            }

        } else if(v.getId() == R.id.popup_upload_wifi_btn_cancel){
            dismissPopup();
            // The cancel button of the address popup closes it and stops the upload service.
            WifiUploadService.stop(getActivity());
        }
    }

    /**
     * Switches to the root first, so reloadBooks takes the group-loading branch.
     */
    private void backToRootGroup() {
        setCurrentGroup(ROOT_GROUP_ID);
        reloadBooks();
    }

    /**
     * Returns the label shown on sortView. It returns null for a value that is none of the four
     * BookComparator constants, such as the -100 start value of lastSortType.
     */
    private String getSortLabel(int sortType){
        String text = null;
        if (sortType == BookComparator.SORT_BY_TITLE) {
            text = "按书名排序";
        } else if (sortType == BookComparator.SORT_BY_AUTHOR) {
            text = "按作者排序";
        } else if (sortType == BookComparator.SORT_BY_LAST_READ_TIME) {
            text = "按阅读时间";
        } else if (sortType == BookComparator.SORT_BY_DOWNLOAD_TIME) {
            text = "按下载时间";
        }
        return text;
    }

    /**
     * 加载书籍的阅读进度
     * @param sort 是否进行对书籍重新排序
     */
    private void loadReadProgress(final boolean sort) {
        new ReadRecordAllListLoadTask(getActivity()) {

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("(5)正在加载阅读进度...");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                int sortType = lastSortType < 0 ? BookShelfFragment.this.sortType : lastSortType;
                dismissProgress();
                if (sort) {
                    sortBookList(sortType, false, searchKeyword);
                } else if (shelfAdapter != null) {
                    shelfAdapter.notifyDataSetChanged();
                }
                loading = false;
            }
        }.execute();
    }

    /**
     * 重新加载书籍列表
     */
    final void reloadBooks() {

        // Returns while no view exists, so events and task callbacks that arrive after
        // onDestroyView are ignored.
        if(shelfAdapter == null){
            return;
        }

        if (loading) {
            return;
        }
        loading = true;
        if (currentGroupId == ROOT_GROUP_ID) {
            //加载分组
            new GroupLoadTask(getActivity()) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    onGroupsLoaded((List<BookGroup>) t);
                }

                protected void onGroupsLoaded(List<BookGroup> groups) throws Exception {
                    BookShelfFragment.this.groups = groups;
                }

                @Override
                protected void onPreExecute() throws Exception {
                    showProgress("(3)正在扫苗书籍分组...");
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    loadBooks(ROOT_GROUP_ID);
                }

            }.execute();
        } else {
            loadBooks(currentGroupId);
        }
    }

    /**
     * Stores the current group and switches the title's back arrow. The arrow is drawn at half its
     * size and the title is clickable only inside a group, where a tap goes back to the root.
     */
    private void setCurrentGroup(int groupId) {
        this.currentGroupId = groupId;
        if (groupId == ROOT_GROUP_ID) {
            titleView.setClickable(false);
            titleView.setCompoundDrawables(null, null, null, null);
        } else {
            titleView.setClickable(true);
            Drawable drawable = getResources().getDrawable(R.drawable.back_arrow_ffffff);
            drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
            titleView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 加载指定分组中的书籍
     */
    private void loadBooks(int groupId) {

        if (loadingBooks) {
            loading = false;
            return;
        }
        loadingBooks = true;
        new BookLoadFromLocalTask(getActivity(), groupId, false,handler,false) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                applyLoadedBooks((List<Book>) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                showProgress("(4)正在加载书籍列表,请稍息");
            }

            protected void applyLoadedBooks(List<Book> books) throws Exception {
                // The adapter is cleared here, and sortBookList refills it after the read
                // progress loads. An empty or null result becomes an empty list, so the group
                // shows no books instead of keeping stale ones.
                if (viewDestroyed) return;
                if (books == null || books.size() == 0) {
                    books = new ArrayList<>();
                }
                // Uses the task's own group id. The title then matches the list that was loaded,
                // even if currentGroupId changed in the meantime.
                setCurrentGroup(getGroupId());
                shelfAdapter.clearItems();
                if (getGroupId() == ROOT_GROUP_ID) {
                    rootBooks = books;
                } else {
                    groupBooks = books;
                }
            }



            @Override
            protected void onFinally() throws RuntimeException {
                loadingBooks = false;
                // Records the scan time this load saw. The next disk scan compares against it to
                // decide whether anything changed.
                lastLoadTime = getLastScanTime();
                setCurrentGroup(getGroupId());
                // Continues the chain. The read progress loads next, and then sortBookList refills
                // the adapter that applyLoadedBooks cleared.
                loadReadProgress(true);
            }


        }.execute();
    }

    /**
     * 加载磁盘文件夹中的书籍文件
     */
    private void loadBooksFromDisk(final boolean showProgress) {
        if (loadingBooks) {
            return;
        }
        loadingBooks = true;
        new BookLoadFromLocalTask(getActivity(), ROOT_GROUP_ID, true,handler,showProgress) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                applyScannedBooks((List<Book>) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                if(isShowProgress()){
                    showProgress("正在扫描磁盘文件中的书籍...");
                }
            }

            protected void applyScannedBooks(List<Book> books) throws Exception {
                // A null result becomes an empty list. rootBooks is replaced only when the task
                // ran for the root group, which is always the case here.
                if (viewDestroyed) return;
                if (books == null) {
                    books = new ArrayList<Book>();
                }
                if (getGroupId() == ROOT_GROUP_ID) {
                    rootBooks = books;
                }
            }


            @Override
            protected boolean shouldHandleError() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Counts the scan even when it fails. After the first scan, sortBookList stops
                // starting scans, and onResume takes over.
                loadCount++;
                loadingBooks = false;
                long newLoadTime = getLastScanTime();
                if (newLoadTime != lastLoadTime) {
                    lastLoadTime = newLoadTime;
                    loadReadProgress(true);
                } else {
                    dismissProgress();
                }
            }
        }.execute();
    }

    /**
     * 构造一个默认书籍，用来引导用户，如何导入书籍
     */
    private static Book createDefaultBook() {
        Book book = new Book();
        book.setBookID(DEFAULT_BOOK_ID);
        return book;
    }

    /**
     * Flips between the normal and the edit header by reading the current visibility. Add-group
     * appears only at the root. Leaving edit mode redraws the title arrow at three quarters of its
     * size, while setCurrentGroup uses half.
     */
    private void toggleEditLayout() {
        int toState = this.editTopLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        editTopLayout.setVisibility(toState);
        if (toState == View.VISIBLE) {
            normalTopLayout.setVisibility(View.GONE);
            if (this.currentGroupId == ROOT_GROUP_ID) {
                addGroupView.setVisibility(View.VISIBLE);
            } else {
                addGroupView.setVisibility(View.GONE);
            }
        } else {
            normalTopLayout.setVisibility(View.VISIBLE);
            if (this.currentGroupId == ROOT_GROUP_ID) {
                titleView.setClickable(false);
                titleView.setCompoundDrawables(null, null, null, null);
            } else {
                titleView.setClickable(true);
                Drawable drawable = getResources().getDrawable(R.drawable.back_arrow_ffffff);
                drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * 0.75), (int) (drawable.getMinimumHeight() * 0.75));
                titleView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Every item, including groups, adverts and the placeholder, gets setEditMode(true). New items
     * take editMode from their BookShelfStatus.
     */
    private void enterEditMode() {
        toggleEditLayout();
        for (AdapterItem<AdapterEntity, BookShelfStatus> item : shelfAdapter.getItems()) {
            BookShelfStatus state = item.getState();
            state.setEditMode(true);
        }
        editMode = true;
        shelfAdapter.notifyDataSetChanged();

    }

    /**
     * Clears every checked flag as well, so a later edit session starts with nothing selected.
     */
    private void exitEditMode() {
        toggleEditLayout();
        for (AdapterItem<AdapterEntity, BookShelfStatus> item : shelfAdapter.getItems()) {
            BookShelfStatus state = item.getState();
            state.setEditMode(false);
            state.setChecked(false);
        }
        editMode = false;
        shelfAdapter.notifyDataSetChanged();
    }

    /**
     * Confirm dialog for a bulk delete. The positive button deletes the groups together with their
     * books, and the negative button only closes the dialog.
     */
    private void showConfirmDialog(Context context, String title, String msg, final List<Integer> groupIds, final List<String> bookIds) {
        AlertDialog dialog = LightAlertDialog.create(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookShelfFragment.this.deleteGroupsAndBooks(groupIds, bookIds, true);
            }
        });
        dialog.show();
    }

    /**
     * 删除选中的分组或书籍
     */
    private void deleteSelected() {
        // Only items where both isEditMode() and isChecked() are true are collected. enterEditMode
        // sets edit mode on each item, and taps in edit mode flip the checked flag. Advert items
        // are skipped.
        ArrayList<AdapterItem<AdapterEntity, BookShelfStatus>> items = shelfAdapter.getItems();
        List<Integer> groupIds = new ArrayList<Integer>();
        List<String> bookIds = new ArrayList<String>();
        // Collects the selected group names, each with a leading "、" separator. The first
        // separator is removed after the loop.
        StringBuffer sbr = new StringBuffer();
        for (AdapterItem<AdapterEntity, BookShelfStatus> item : items) {
            BookShelfStatus state = item.getState();

            if(!state.isEditMode() || !state.isChecked()){
                continue;
            }

            if (item.getData() instanceof BookGroup) {
                BookGroup bookGroup = (BookGroup) item.getData();

                    sbr.append("、" + bookGroup.getGroupName());
                    groupIds.add(bookGroup.getGroupId());

            } else if (item.getData() instanceof Book) {

                Book book = (Book) item.getData();
                bookIds.add(book.getBookID());

            }else if(item.getData() instanceof AdvertLocationItem){
                //不执行任何操作
            }
        }

        // For example, groups A and B give "、A、B", which becomes "A、B" for the message.
        if (sbr.length() > 0) {
            sbr.deleteCharAt(0);
        }

        if (groupIds.size() == 0 && bookIds.size() == 0) {
            ToastUtil.show(getActivity(), "请选择你要删除的分组或书籍!");
            return;
        }
        // The count in the message is groups plus books. For example, 2 groups and 3 books give 5
        // items, and the group names are added only when a group is selected.
        String msg = "你确定要删除所选的" + (groupIds.size() + bookIds.size()) + "个项目吗?";
        if (groupIds.size() > 0) {
            msg += "包括目录(" + sbr.toString() + ")中的子项也会被删除。";
        }
        showConfirmDialog(getActivity(), "提示", msg, groupIds, bookIds);
    }

    /**
     * Creates a group (type 1) or renames one (type 2 when groupId is above 0). Names are trimmed,
     * and a blank name is rejected with a toast before any task starts. On success the shelf
     * reloads.
     */
    private void saveGroup(int groupId, String groupName) {
        if (TextUtils.isEmpty(groupName.trim())) {
            ToastUtil.show(getActivity(), "请输入分组名称");
            return;
        }
        int type = 1;
        BookGroup group = new BookGroup(groupName.trim());
        if (groupId > 0) {
            type = 2;
            group.setGroupId(groupId);
        }

        new GroupCreateOrUpdateTask(getActivity(),group,type){
            @Override
            protected void onSuccess(Object t) throws Exception {
                onGroupSaved((BookGroup) t);
            }

            protected void onGroupSaved(BookGroup group) throws Exception {
                BookShelfFragment.this.reloadBooks();
            }
        }.execute();
    }

    /**
     * Deletes the given groups and books in one task. includeBooksInGroup decides whether books
     * inside deleted groups go too. The shelf reloads on success, and the delete dialog closes in
     * onFinally.
     */
    private void deleteGroupsAndBooks(List<Integer> groupIds, List<String> bookIds, final boolean includeBooksInGroup) {
        new GroupAndBookDeleteTask(getActivity(), groupIds, bookIds, includeBooksInGroup) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                onDeleted((Void) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("正在删除...");
            }

            protected void onDeleted(Void result) throws Exception {
                BookShelfFragment.this.reloadBooks();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookShelfFragment.this.closeProgressDialog();
            }
        }.execute();

    }

    /**
     * Stores a new group for each listed book id, reloads the shelf on success and closes the
     * dialog in onFinally.
     */
    private void moveBooksToGroup(List<String> bookIds, int groupId) {
        new BookUpdateTask(getActivity(), bookIds, groupId) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                onMoved((Void) t);
            }

            @Override
            protected void onPreExecute() throws Exception {
                BookShelfFragment.this.showProgressDialog("正在移动...");
            }

            protected void onMoved(Void result) throws Exception {
                BookShelfFragment.this.reloadBooks();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookShelfFragment.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Move targets are all known groups except the open one, plus the root when a group is open.
     * The check for no targets runs before the check for no checked books, so with neither the
     * toast asks for a group first.
     */
    private void showMoveGroupPopup() {
        if (groupAdapter == null) {
            groupAdapter = new BookGroupAdapter(getActivity());
        }
        groupAdapter.clearItems();
        ArrayList<AdapterItem<AdapterEntity, BookShelfStatus>> items = shelfAdapter.getItems();


        if (groups != null && groups.size() > 0) {
            for (BookGroup group : groups) {
                if (this.currentGroupId != group.getGroupId()) {
                    groupAdapter.addItem(group, null);
                }
            }
        }

        if (this.currentGroupId != ROOT_GROUP_ID) {
            groupAdapter.addItem(createRootGroup(), null);
        }

        int checkedBookCount = 0;
        for (AdapterItem<AdapterEntity, BookShelfStatus> item : items) {
            if (item.getData() instanceof Book && item.getState().isChecked()) {
                checkedBookCount++;
            }
        }

        int groupCount = groupAdapter.getCount();


        if (groupCount <= 0) {
            ToastUtil.show(getActivity(), "请先创建分组");
            return;
        } else if (checkedBookCount == 0) {
            ToastUtil.show(getActivity(), "请先选择需要移动的书籍");
            return;
        } else {
            initLayoutInflater();
            View view = layoutInflater.inflate(R.layout.popup_list_book_group, null);

            // The popup is 40dp per group plus 10dp. For example, 3 groups give 130dp. If the
            // status bar, title bar, 55dp and that height reach the screen height, the height
            // becomes -1 (MATCH_PARENT).
            int sw = groupCount * 40 + 10;

            int dw = ScreenUtil.dip2px(getActivity(), sw);

            int sh = ScreenUtil.getStatusBarHeight(getActivity()) + ScreenUtil.getTitleBarHeight(getActivity()) + ScreenUtil.dip2px(getActivity(), 55) + dw;

            if (sh >= ScreenUtil.getDisplayMetrics(getActivity()).heightPixels) {
                dw = -1;//屏幕高度不够时全屏显示
            }

            groupListView = (ListView) view.findViewById(R.id.popup_list_book_group_lv);
            groupListView.setOnItemClickListener(this);
            groupListView.setAdapter(groupAdapter);
            groupAdapter.notifyDataSetChanged();

            // Only one popup is open at a time. Any earlier popup is dismissed before a new one is
            // assigned, and the same happens in the other popup builders.
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }

            popupWindow = new PopupWindow(view, AbsListView.LayoutParams.MATCH_PARENT, dw, true);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            // Sets a background drawable with no bitmap. PopupWindow needs a background to close
            // on an outside touch on older Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            popupWindow.showAsDropDown(allTopLayout);
        }
    }

    private BookGroup createRootGroup() {
        BookGroup rootGroup = new BookGroup("根目录");
        rootGroup.setGroupId(ROOT_GROUP_ID);
        return rootGroup;
    }

    /**
     * Popup for a new group name. Its OK and Cancel buttons come back to onClick, where OK calls
     * saveGroup with id -1.
     */
    private void showAddGroupPopup() {
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_add_book_group, null);
        int height = AbsListView.LayoutParams.WRAP_CONTENT;
        view.findViewById(R.id.popup_add_book_group_btn_ok).setOnClickListener(this);
        view.findViewById(R.id.popup_add_book_group_btn_cancel).setOnClickListener(this);
        groupNameEdit = (EditText) view.findViewById(R.id.popup_add_book_group_et_name);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(view, AbsListView.LayoutParams.MATCH_PARENT, height, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAsDropDown(allTopLayout);
    }

    /**
     * The popup takes its width from sortView's measured width. If that is not known, it uses the
     * layout params width, and after that 115dp. The params width can be negative (MATCH_PARENT or
     * WRAP_CONTENT), so the second check is needed.
     */
    private void showSortPopup() {

        initLayoutInflater();

        View view = layoutInflater.inflate(R.layout.popup_book_sort, null);

        int width = sortView.getWidth();
        if (width <= 0) {
            //如果此时没有测量宽度，则从该控件的布局里获取宽度
            ViewGroup.LayoutParams params = sortView.getLayoutParams();
            if (params != null) {
                width = params.width;
            }
        }

        if (width <= 0) {
            width = ScreenUtil.dip2px(getActivity(), 115);
        }

        TextView sortTitle = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_title);
        TextView sortAuthor = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_author);
        sortTitle.setOnClickListener(this);
        sortAuthor.setOnClickListener(this);
        TextView sortReadDate = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_readed_time);
        TextView sortDownloadDate = (TextView) view.findViewById(R.id.popup_book_sort_tv_sort_download_time);
        sortReadDate.setOnClickListener(this);
        sortDownloadDate.setOnClickListener(this);

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        popupWindow = new PopupWindow(view, width, AbsListView.LayoutParams.WRAP_CONTENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        if (popupWidth == 0) {
            popupWidth = ScreenUtil.dip2px(getActivity(), 40);
        }
        // Drops the popup 3dp below sortView, with its left edge lined up with it.
        int offsetY = ScreenUtil.dip2px(getActivity(), 3);
        int offsetX = 0;
        popupWindow.showAsDropDown(sortView, offsetX, offsetY);
    }

    /**
     * 测量sortView
     */
    private void measureSortView() {
        calcViewSize(this.sortView, new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View view, int width, int height) {
                popupWidth = width;
            }
        });
    }

    /**
     * 获取排序配置信息
     */
    final void loadSortConfig() {
        new OtherConfigLoadTask(getActivity()) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                applySortConfig((OtherConfig) t);
            }

            protected void applySortConfig(OtherConfig config) throws Exception {
                BookShelfFragment.this.sortType = config.getSortType();
                BookShelfFragment.this.sortView.setText(getSortLabel(config.getSortType()));
            }
        }.execute();
    }

    /**
     * Attaches the adapter only once. Later rebuilds change the same adapter and notify it.
     */
    private void bindGridAdapter() {
        if (bookGridView.getAdapter() == null) {
            bookGridView.setAdapter(shelfAdapter);
        }
    }

    /**
     * Builds the visible shelf from the cached list for the current level. It filters by keyword,
     * fills each book's last read time from the loaded records, sorts, and adds groups, books, the
     * advert and the placeholder. The first run also starts the disk scan, and every run asks for
     * update flags.
     */
    private void sortBookList(final int sortMethod, final boolean notify, final String keywords) {
        LogUtil.e(tag, "sortBookList(),sortMethod=" + sortMethod);

        if (viewDestroyed) {
            return;
        }

        sortView.setText(getSortLabel(sortMethod));

        // Only explicit user choices pass notify=true. Re-sorts after loading or searching do not
        // rewrite the stored config.
        if(notify){
            new OtherConfigSaveOrUpdateTask(getActivity(),sortMethod){

            }.execute();
        }

        List<Book> books = currentGroupId == ROOT_GROUP_ID ? rootBooks : groupBooks;

        // With no list loaded yet, only the adapter is bound. The grid keeps what it shows, and no
        // scan or flag request starts.
        if (books == null) {
            bindGridAdapter();
        } else {
            List<Book> newBooks = new ArrayList<>();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

            for (Book book : books) {

                // A case-sensitive substring match on title or author. Books with both fields
                // blank are dropped whenever a keyword is set.
                if (keywords != null && keywords.trim().length() > 0) {
                    String title = book.getBookTitle();
                    String author = book.getBookAuthor();
                    if ((title == null || title.trim().length() == 0)
                     && ((author == null || author.trim().length() == 0))) {
                        continue;
                    }
                    boolean findKeyword = (title != null && title.indexOf(keywords) >= 0)
                            || (author != null && author.indexOf(keywords) >= 0);
                    if (!findKeyword) {
                        continue;
                    }
                }

                if (book.getBookID() != DEFAULT_BOOK_ID) {
                    // The read time is parsed with the same pattern that the whatEvent03 handler
                    // writes. A book with no record gets 0, so a last-read sort treats it as never
                    // read. A parse failure keeps the book's earlier value.
                    ReadRecord record = ReadRecordAllListLoadTask.getRecord(book.getBookID());
                    if (record != null) {
                        String dateStr = record.getReadTime();

                        try {
                            book.setLastReadTime(dateFormat.parse(dateStr).getTime());
                        } catch (Exception e) {
                            LogUtil.e(tag, "日期转换出错,dateStr=" + dateStr);
                        }
                    } else {
                        book.setLastReadTime(0);
                    }
                    newBooks.add(book);

                }
            }
            books = newBooks;
            Collections.sort(books, new BookComparator(sortMethod));

            // Rebuilds from scratch. Group tiles come first at the root, and each new item takes
            // the current editMode.
            shelfAdapter.clearItems();
            if (currentGroupId == ROOT_GROUP_ID && groups != null && groups.size() > 0) {
                for (BookGroup group : groups) {
                    shelfAdapter.addItem(group, new BookShelfStatus(editMode, false));
                }
            }

            for (Book book : books) {
                shelfAdapter.addItem(book, new BookShelfStatus(editMode, false));
            }

            if (currentGroupId == ROOT_GROUP_ID) {

                // Called after the books are added, so the advert goes to index 0 ahead of them.
                // addAdvertItem skips it when index 0 already holds an advert.
                loadAdverts();

                Book book = createDefaultBook();
                BookShelfStatus status = new BookShelfStatus(false, false);
                shelfAdapter.addItem(book, status);
            }

            lastSortType = sortMethod;

            shelfAdapter.notifyDataSetChanged();
            System.gc();
            // Only the first sort of a view starts a disk scan. It shows progress only while no
            // scan time has been recorded.
            if (loadCount == 0) {
                loadBooksFromDisk(lastLoadTime <= 0);
            }

            bindGridAdapter();

            // The flag request is skipped once adsLoaded is set, so later rebuilds only redraw
            // with the flags already in updateModes.
            loadUpdateFlags();

        }
    }

    /**
     * Full-screen popup with the four add options: local file import, directory import, download
     * more and WIFI upload. It is centered on the window's decor view, and each option returns to
     * onClick.
     */
    private void showAddPopup() {
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_book_shelf_add, null);
        view.findViewById(R.id.popup_book_shelf_add_wifi_upload).setOnClickListener(this);
        view.findViewById(R.id.popup_book_shelf_add_import_local).setOnClickListener(this);
        view.findViewById(R.id.popup_book_shelf_add_download_more).setOnClickListener(this);
        view.findViewById(R.id.popup_book_shelf_add_import_local_only).setOnClickListener(this);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(view, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Shows the upload address given by the service. Its cancel button stops the service in
     * onClick.
     */
    final void showWifiUploadPopup(String url){
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_upload_wifi, null);
        view.findViewById(R.id.popup_upload_wifi_btn_cancel).setOnClickListener(this);
        TextView textView = (TextView)view.findViewById(R.id.popup_upload_wifi_tv_address);
        textView.setText(url);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(view, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Registers for back presses under the key "0" while resumed. After the first scan it rescans
     * the disk without a dialog, so files added while away appear.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getBaseActivity()).addBackPressListener("0", this);

        if (loadCount > 0) {
            loadBooksFromDisk(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getBaseActivity()).removeBackPressListener("0");
    }

    /**
     * Back steps out in order: leave edit mode, then return to the root, then clear the search.
     * Each step consumes the press. Clearing the text fires the search watcher, which reloads the
     * shelf.
     */
    @Override
    public boolean onBackPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (editMode) {
                exitEditMode();
                return true;
            }
            if (this.currentGroupId != ROOT_GROUP_ID) {
                backToRootGroup();
                return true;
            }
            if(this.searchEdit != null && searchEdit.getText().toString().trim().length() > 0){
                searchEdit.setText("");
                return true;
            }

        }
        return false;
    }

    /**
     * Shows an item menu for books and groups. The placeholder and advert tiles return true with
     * no menu. The order of each menu array must match the which values in the listener it is
     * given.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            return false;
        }
        LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());

        AdapterItem<AdapterEntity, BookShelfStatus> item = shelfAdapter.getItem(position - 0);

        AdapterEntity entity = item.getData();
        if (entity instanceof Book) {
            Book book = (Book) entity;
            if (book.getBookID().equals(DEFAULT_BOOK_ID)) {
                return true;
            }

            builder.setTitle(book.getBookTitle());
            builder.setItems(new String[]{"阅读", "查看详情", "删除此书", "分享", "移动至其它分组"},
                    new OnBookItemLongClickListener(book));
        } else if (entity instanceof BookGroup) {
            BookGroup group = (BookGroup) entity;
            builder.setTitle(group.getGroupName());
            builder.setItems(new String[]{"打开", "删除此分组(不包括书籍)", "删除此分组(包括书籍)", "重命名"},
                    new OnBookGroupItemLongClickListener(group));
        } else {
            return true;//不处理广告栏
        }
        builder.setNegativeButton("取消", null);
        builder.show();
        return true;
    }

    /**
     * Action run when the positive button of a confirm dialog is pressed.
     */
    public interface TempHandlerListener {
        void run();
    }

    /**
     * Confirm dialog that runs the given action on confirm. It cannot be cancelled by touch or
     * back, so only its buttons close it.
     */
    private void showConfirmDialog(Context context, String title, String msg, final TempHandlerListener listener) {
        AlertDialog dialog = LightAlertDialog.create(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.run();
            }
        });
        dialog.show();
    }

    /**
     * Pre-fills the current name with the cursor at its end. Confirming goes through saveGroup
     * with the group's id, which renames it.
     */
    private void showRenameDialog(final BookGroup group) {

        AlertDialog dialog = LightAlertDialog.create(getActivity());
        dialog.setTitle("重命名");
        String name = group.getGroupName();
        EditText groupName = new EditText(getActivity());
        groupName.setText(name);
        groupName.setSelection(name.length());
        dialog.setView(groupName);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnBookGroupReNameClickListener(group, groupName));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }

    /**
     * Uses the same target rule as the move popup: every group except the open one, plus the root
     * when inside a group. Items are built in list order, so a dialog index maps directly into
     * groupsTemp.
     */
    private void showMoveBookDialog(Book book) {
        List<BookGroup> groupsTemp = new ArrayList<BookGroup>();
        if (groups != null && groups.size() > 0) {
            for (BookGroup group : groups) {
                if (this.currentGroupId != group.getGroupId()) {
                    groupsTemp.add(group);
                }
            }
        }
        if (currentGroupId != ROOT_GROUP_ID) {
            groupsTemp.add(createRootGroup());
        }
        if (groupsTemp.size() <= 0) {
            ToastUtil.show(getActivity(), "请先创建分组");
            return;
        }
        LightAlertDialog.Builder builder = LightAlertDialog.Builder.create(getActivity());
        builder.setTitle("请选择分组");
        String[] items = new String[groupsTemp.size()];

        int i = 0;
        for (BookGroup group : groupsTemp) {
            items[i] = group.getGroupName();
            i++;
        }
        builder.setItems(items, new OnBookGroupSelectedListener(book, groupsTemp));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Deletes one book, outside any group delete, so the includeBooksInGroup flag has no effect.
     */
    private class BookDeleteTempHandler implements TempHandlerListener {

        private Book book;

        public BookDeleteTempHandler(Book book) {
            this.book = book;
        }

        @Override
        public void run() {
            List<String> bookIds = new ArrayList<String>();
            bookIds.add(book.getBookID());
            BookShelfFragment.this.deleteGroupsAndBooks(null, bookIds, false);
        }
    }



    /**
     * Deletes the listed groups. includeBooks decides whether their books are deleted with them.
     */
    private class BookGroupDeleteTempHandler implements TempHandlerListener {

        List<Integer> groupIds;
        boolean includeBooks = false;

        public BookGroupDeleteTempHandler(List<Integer> groupIds, boolean includeBooks) {
            this.groupIds = groupIds;
            this.includeBooks = includeBooks;
        }

        @Override
        public void run() {
            BookShelfFragment.this.deleteGroupsAndBooks(groupIds, null, includeBooks);
        }
    }

    /**
     * which is the index of the tapped dialog item, and it maps to the same list that built the
     * dialog items.
     */
    private class OnBookGroupSelectedListener implements DialogInterface.OnClickListener {


        private List<BookGroup> groups = null;

        private Book book;

        public OnBookGroupSelectedListener(Book book, List<BookGroup> groups) {
            this.book = book;
            this.groups = groups;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BookGroup group = groups.get(which);
            moveBooksToGroup(Arrays.asList(book.getBookID()), group.getGroupId());
        }
    }

    /**
     * Reads the edited name when OK is pressed. saveGroup rejects a blank name with a toast.
     */
    private class OnBookGroupReNameClickListener implements DialogInterface.OnClickListener {

        private EditText nameEdit;
        private BookGroup group;

        public OnBookGroupReNameClickListener(BookGroup group, EditText nameEdit) {
            this.group = group;
            this.nameEdit = nameEdit;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String name = nameEdit.getText().toString().trim();
            saveGroup(group.getGroupId(), name);
        }
    }

    private class OnBookItemLongClickListener implements DialogInterface.OnClickListener {
        private Book book;


        public OnBookItemLongClickListener(Book book) {
            this.book = book;

        }

        /**
         * The index follows the menu order in onItemLongClick: read, details, delete, share, move.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {//打开
                openBook(book);
            } else if (which == 1) {//查看详情
                // Details open only for downloaded books. For other books this choice does
                // nothing.
                if(book.isDownloadBook()){
                    Intent intent = BookDetailsActivity.getIntentById(getActivity(),book.getBookID(),book.getBookTitle());
                    startActivity(intent);
                }
            } else if (which == 2) {//删除此书
                showConfirmDialog(getActivity(), "提示", "确认要删除" + book.getBookTitle() + "这本书吗？", new BookDeleteTempHandler(book));
            } else if (which == 3) {//分享
                // Passes the book with a null cover to the inherited share state before opening
                // the share panel.
                setBookAndCover(book,null);

                openSharePanel();

            }else if (which == 4) {//移动至其它分组
                showMoveBookDialog(book);
            }
        }
    }

    private class OnBookGroupItemLongClickListener implements DialogInterface.OnClickListener {

        private BookGroup group;
        List<Integer> groupIds = new ArrayList<Integer>();

        public OnBookGroupItemLongClickListener(BookGroup group) {
            this.group = group;
            groupIds.add(group.getGroupId());
        }

        /**
         * 0 opens the group, 1 deletes it but keeps its books, 2 deletes it with its books, and 3
         * renames it.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
                BookShelfFragment.this.setCurrentGroup(group.getGroupId());
                BookShelfFragment.this.loadBooks(group.getGroupId());
            } else if (which == 1) {
                BookShelfFragment.this.showConfirmDialog(getActivity(), "提示", "确认要删除" + group.getGroupName() + "这个分组吗？不包括该分组里面的书籍",
                        new BookGroupDeleteTempHandler(groupIds, false));
            } else if (which == 2) {
                BookShelfFragment.this.showConfirmDialog(getActivity(), "提示", "确认要删除" + group.getGroupName() + "这个分组吗？包括该分组里面的书籍",
                        new BookGroupDeleteTempHandler(groupIds, true));
            } else if (which == 3) {
                BookShelfFragment.this.showRenameDialog(group);
            }
        }
    }

    /**
     * Picks at most one advert tile from the online shelf config. The config's status must be
     * non-zero and its type non-empty. "game" uses game type 1 or 2, "act" needs an activity
     * model, and "app" applies only on the 360 channel. Other values add nothing.
     */
    private void loadUmengConfig() {
        new UmengOnLineConfigLoadTask(getActivity()) {

            @Override
            protected void onSuccess(UmengOnLineConfigItem t) throws Exception {
                applyShelfConfig(t);
            }

            protected void applyShelfConfig(UmengOnLineConfigItem item) throws Exception {
                if (item != null) {
                    AdvertLocationItem advertLocationItem = null;
                    TmpShelfItem shelfItem = item.getTmpShelfItem();
                    if (shelfItem != null && shelfItem.getStatus() != 0 && !TextUtils.isEmpty(shelfItem.getType())) {
                        String type = shelfItem.getType();
                        if (shelfItem.getType().equalsIgnoreCase("game")) {
                            int gameType = shelfItem.getGameType();
                            if (gameType == 1) {
                                advertLocationItem = createEwanGameAdvert();
                                addAdvertItem(advertLocationItem);
                            } else if (gameType == 2) {
                                advertLocationItem = createUcGameAdvert();
                                addAdvertItem(advertLocationItem);
                            }
                        } else if (shelfItem.getType().equalsIgnoreCase("act")) {
                            if (item.getAm() != null) {
                                advertLocationItem = createActivityAdvert(item.getAm());
                                addAdvertItem(advertLocationItem);
                            }

                        }else if(shelfItem.getType().equalsIgnoreCase("app")){

                            if(AppContast.is360Channel()){
                                advertLocationItem = create360Advert();
                                addAdvertItem(advertLocationItem);
                            }

                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Reuses the cached advert when there is one. Otherwise it fetches the config, which caches
     * the advert through addAdvertItem.
     */
    private void loadAdverts() {
        if (advert != null) {
            addAdvertItem(advert);
        } else {
            loadUmengConfig();
        }
    }

    /**
     * Inserts at index 0 only when that slot does not already hold an advert, so the shelf shows
     * at most one advert tile in front. The adapter is notified only if it already had items.
     */
    private void addAdvertItem(AdvertLocationItem advertLocationItem) {
        if (shelfAdapter != null) {
            int size = shelfAdapter.getCount();
            if (shelfAdapter.getCount() == 0 || !(shelfAdapter.getItem(0).getData() instanceof AdvertLocationItem)) {
                this.advert = advertLocationItem;
                BookShelfStatus status = new BookShelfStatus(false, false);
                shelfAdapter.addItem(0, advertLocationItem, status);
                if (size > 0) {
                    shelfAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    static AdvertLocationItem create360Advert(){
        AdvertLocationItem newAdvertLocationItem = new AdvertLocationItem();
        newAdvertLocationItem.setImgResId(R.drawable.ic_360);
        newAdvertLocationItem.setTitle("精品应用推荐");
        newAdvertLocationItem.setClickUrl(AdvertChannelType.toWallChannel("360"));
        return newAdvertLocationItem;
    }

    static AdvertLocationItem createUcGameAdvert(){
        AdvertLocationItem newAdvertLocationItem = new AdvertLocationItem();
        newAdvertLocationItem.setImgResId(R.drawable.ic_uc_game_center);
        newAdvertLocationItem.setTitle("游戏中心");
        newAdvertLocationItem.setClickUrl(AdvertChannelType.toWallChannel("uc"));
        return newAdvertLocationItem;
    }

    static AdvertLocationItem createEwanGameAdvert(){
        AdvertLocationItem newAdvertLocationItem = new AdvertLocationItem();
        newAdvertLocationItem.setImgResId(R.drawable.ic_uc_game_center);
        newAdvertLocationItem.setTitle("游戏中心");
        newAdvertLocationItem.setClickUrl(AdvertChannelType.toWallChannel("ewan"));
        return newAdvertLocationItem;
    }

    /**
     * The channel checks choose the image. The click target is "huodong:" followed by the activity
     * model's url.
     */
    private static AdvertLocationItem createActivityAdvert(ActivityModel activityModel) {
        AdvertLocationItem newAdvertLocationItem = new AdvertLocationItem();
        if(AppContast.isWanDouJiaChannel()){
            newAdvertLocationItem.setImgResId(R.drawable.ic_act_wan_dou_jia);
        }else if(AppContast.isBaiDuChannel()){
            newAdvertLocationItem.setImgResId(R.drawable.ic_act_bai_du);
        }else{
            newAdvertLocationItem.setImgResId(R.drawable.ic_act_bai_du);
        }
        newAdvertLocationItem.setTitle("赢取大礼包");
        newAdvertLocationItem.setClickUrl("huodong:" + activityModel.getUrl());
        return newAdvertLocationItem;
    }



    private void openAdvert(AdvertLocationItem ai){
        AdvertFragment.openAdvert(ai,this.getActivity());
    }

    /**
     * Latest chapter info for each online book, keyed by book id. applyUpdateFlags fills it,
     * hasUpdate reads it, and onDestroyView empties it.
     */
    static Map<String, OnLineBookUpdateMode> updateModes = new HashMap<String, OnLineBookUpdateMode>();

    private void loadUpdateFlags() {
        // onFinally sets adsLoaded even when the request fails or returns nothing. The update-flag
        // request therefore runs at most once per fragment view, though every rebuild calls
        // it.
        if (adsLoaded) {
            return;
        }
        new GetUpdateFlagListTask(this.getActivity()){

            @Override
            protected void onSuccess(Object t) throws Exception {
                applyUpdateFlags((Map<String,OnLineBookUpdateMode>)t);
            }

            // The map is emptied before the null check, so an empty response also removes old
            // flags. A non-empty response redraws the grid so hasUpdate is checked again.
            protected void applyUpdateFlags(Map<String,OnLineBookUpdateMode> map)  throws Exception{
                updateModes.clear();
                if(map == null || map.size() == 0){
                    return;
                }
                updateModes.putAll(map);
                adsLoaded = true;
                if(BookShelfFragment.this.shelfAdapter != null){
                    BookShelfFragment.this.shelfAdapter.notifyDataSetChanged();
                }
            }



            @Override
            protected boolean shouldHandleError() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                BookShelfFragment.this.adsLoaded = true;
            }

        }.execute();

    }

    /**
     * True only for an ONLINE book whose write status is 101 and whose id is in updateModes with a
     * later chapter order. For example, 120 against a stored 118 gives true, and equal values give
     * false.
     */
    public static boolean hasUpdate(Book book) {

        if (updateModes == null || updateModes.size() == 0) {
            return false;
        }

        if (book.getBookType() != Book.BookType.ONLINE) {
            return false;
        }

        int writeStatus = book.getWritestatus();

        if (writeStatus != 101) {

            return false;

        } else {

            String bookId = book.getBookID();

            OnLineBookUpdateMode mode = updateModes.get(bookId);

            if (mode == null) {

                return false;

            } else {

                return mode.getLastOrderNum() > book.getLastUpdateChapterOrder();

            }

        }

    }

    /**
     * Holds the fragment through a weak reference, so tasks that keep this handler do not keep the
     * fragment alive. whatEvent02 carries the progress text in obj, and arg1 == 1 switches to the
     * shelf before the text is updated.
     */
    private static class MyHandler extends Handler {

        WeakReference<BookShelfFragment> fragmentRef = null;

        public MyHandler(BookShelfFragment shelfFragment) {
            fragmentRef = new WeakReference<BookShelfFragment>(shelfFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SettingService.whatEvent02) {
                String message = msg.obj.toString();
                if (msg.arg1 == 1) {
                    fragmentRef.get().switchToBookShelf();
                }

                fragmentRef.get().updateProgressMessage(message);
            }
        }
    }

    /**
     * Called with each uploaded file. A missing or empty file is ignored. Otherwise the single
     * file is imported with setForceFrom(true), and the shelf is shown again on success.
     */
    @Override
    public void onFileUploaded(String fileName, String local) {
        LogUtil.e(tag,"fn:" + fileName + ",path:" + local);

        File file = new File(local);

        if(!file.exists() || file.length() <= 0){
            return;
        }

        List<File> files =  new ArrayList<File>();
        files.add(file);
        BookImportTaskNew t = new BookImportTaskNew(getActivity(),files,null){

            @Override
            protected void onSuccess(Object t) throws Exception {
                onImported((Void)t);
            }

            protected void onImported(Void t) throws Exception{
                BookShelfFragment.this.switchToBookShelf();
            }

        };
        t.setForceFrom(true);
        t.execute();
    }

    /**
     * Returns the book info rows from bookDao as JSON, or null when there are none or the query
     * throws.
     */
    @Override
    public String getFileList() {
        List<Map<String,String>> list = null;
        String json = null;
        try {
            list = bookDao.getBookInfos();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(list == null || list.size() == 0){
            return null;
        }

        json = GsonUtil.getGson().toJson(list);

        return json;
    }

    /**
     * Looks up the book by title and deletes only that book. An unknown title, or a failed lookup,
     * does nothing.
     */
    @Override
    public void deleteFile(String bookTitle) {
        Book book = null;
        try {
            book = bookDao.getBookByTitle(bookTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(book == null){
            return;
        }
        List<String> bookIds = new ArrayList<String>();
        bookIds.add(book.getBookID());
        new GroupAndBookDeleteTask(getActivity(), null, bookIds, false) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                onDeleted((Void)t);
            }

            protected void onDeleted(Void v) throws Exception{
                BookShelfFragment.this.switchToBookShelf();
            }
        }.execute();

    }

    /**
     * Returns the imported book file if it exists. If not, it returns the temporary import path
     * when that file exists, and otherwise null. An unknown title also gives null.
     */
    @Override
    public String getFilePath(String bookTitle) {
        Book book = null;
        try {
            book = bookDao.getBookByTitle(bookTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(book == null){
            return null;
        }

        String path = PathUtil.getImportedBookPath(book);
        if(!IOUtil.fileExist(path)){
            String tmpPath = book.getTmpImportFilePath();
            if(IOUtil.fileExist(tmpPath)){
                path = tmpPath;
            }else{
                path = null;
            }
        }

        return path;
    }
}
