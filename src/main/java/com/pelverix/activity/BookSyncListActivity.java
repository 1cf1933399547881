/*
 * Shows the user's synced books under a header that holds the book count, the last sync time and a
 * sort selector, and lets the user sync reading progress, re-sort the list and open a book's
 * details. Loading is chained: loadBooks fills the adapter, its finally step calls
 * loadReadRecords, and that step reapplies the current order through sortBooks, so each refresh
 * ends sorted by sortType. A sync always reruns loadBooks when it ends, whether it succeeded or
 * failed. The adapter, sortType and the header views are shared by these task callbacks, and
 * sortBooks both rebuilds the adapter and records the chosen sort key for later reloads.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.core.ReadRecord;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.ProgressSyncDate;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.task.ProgressSyncDateLoadTask;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.task.UpdateProgressParamLoadTask;
import com.pelverix.task.UpdateProgressTask;
import com.pelverix.util.BookComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Acts as its own click listener for the header views and popup items, and as the list's item
 * click listener.
 */
public class BookSyncListActivity extends SupperActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, BookSyncListActivity.class);
        return intent;
    }

    @InjectView(R.id.fg_book_list_all_lv)
    PullToRefreshListView bookList;

    /**
     * Created in onCreate and filled only by the loading and sorting code below; every reload
     * clears it and adds the items again.
     */
    BookListAdapter adapter = null;

    /**
     * Sort key handed to BookComparator; it starts at 1, the key used by the title item, which
     * matches the header's initial label, and only sortBooks updates it.
     */
    int sortType = 1;

    /**
     * Header area that starts a sync; it is made unclickable while a sync runs so a second sync
     * cannot start on top of it.
     */
    View syncLayout;

    TextView bookCountView;

    private TextView syncTimeView;

    private TextView sortMethodView;

    @Override
    protected int getContentView() {
        return R.layout.fg_user_new;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu actionBarMenu = new ActionBarMenu("我的同步");
        return actionBarMenu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header views are built before the loads start because the load callbacks write to
        // bookCountView and syncTimeView.
        initHeaderView();

        bookList.setOnItemClickListener(this);

        adapter=new BookListAdapter(this);
        bookList.setAdapter(adapter);
        // The two loads run as independent tasks; loadSyncDate only fills the sync-time label.
        loadBooks();
        loadSyncDate();
    }

    private void initHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.item_user_center_new_header_2, null);
        syncLayout = headerView.findViewById(R.id.item_user_center_new_sync_layout);
        bookCountView = (TextView)headerView.findViewById(R.id.item_user_center_new_header_2_book_count_tv);
        syncTimeView = (TextView)headerView.findViewById(R.id.item_user_center_new_header_2_sync_time);
        sortMethodView = (TextView)headerView.findViewById(R.id.item_user_center_new_header_2_sort_method);

        syncLayout.setOnClickListener(this);
        sortMethodView.setOnClickListener(this);


        sortMethodView.setText("按书名排序");

        bookList.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        // Header views are matched by reference, while popup items are matched by id because the
        // popup is inflated anew each time it opens.
        if (v == syncLayout) {
            syncBooks(true);
        } else if (v == sortMethodView) {
            showSortPopup(sortMethodView);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_title) {
            dismissPopup();
            String method = ((TextView) v).getText().toString();
            sortMethodView.setText(method);
            // 1, 2 and 4 are the keys this screen passes to BookComparator for the title, author
            // and read-time items.
            sortBooks(1);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_author) {
            dismissPopup();
            String method = ((TextView) v).getText().toString();
            sortMethodView.setText(method);
            sortBooks(2);
        } else if (v.getId() == R.id.popup_book_sort_tv_sort_readed_time) {
            dismissPopup();
            String method = ((TextView) v).getText().toString();
            sortMethodView.setText(method);
            sortBooks(4);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Positions include the header views, so with the one header added here, position 1 maps
        // to adapter item 0; taps on the header or past the data are ignored.
        int newPosition = position - bookList.getHeaderViewsCount();
        if (newPosition < 0 || newPosition >= adapter.getCount()) {
            return;
        }
        AdapterItem<Book, BookListStatus> adapterItem = adapter
                .getItem(newPosition);
        Book book = adapterItem.getData();

        startActivity(BookDetailsActivity.getIntentById(this,
                book.getBookID(), book.getBookTitle()));
    }

    /**
     * Replaces the adapter contents with the task's books and then, whatever the outcome, triggers
     * loadReadRecords to restore the chosen order.
     */
    final void loadBooks() {

        new UpdateProgressParamLoadTask(this) {
            @Override
            protected void onSuccess(List<Book> data) throws Exception {
                showBooks(data);
            }

            protected void showBooks(List<Book> books) throws Exception {
                // Clearing first makes a reload replace the earlier list instead of appending to
                // it; a null or empty result shows a count of 0.
                adapter.clearItems();
                if(books==null||books.size()==0){
                    bookCountView.setText("0本");
                    adapter.notifyDataSetChanged();
                    return;
                }
                bookCountView.setText(books.size()+"本");
                for(Book book : books){
                    adapter.addItem(book, new BookListStatus(false, false));
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A cancelled operation closes the screen; any other error goes to the base task's
                // handling.
                if (e instanceof OperationCanceledException) {
                    finish();
                } else
                    super.onException(e);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs after success or failure, so the read records and the re-sort happen even
                // when the book load fails.
                loadReadRecords();
            }
        }.execute();
    }

    final void loadReadRecords(){
        new ReadRecordAllListLoadTask(this){
            @Override
            protected void onSuccess(Object data) throws Exception {
                resortBooks((List<ReadRecord>)data);
            }

            protected void resortBooks(List<ReadRecord> records) throws Exception{
                // The resort is skipped on an empty list, since there is nothing to order.
                if (adapter != null && adapter != null
                        && adapter.getCount() > 0) {
                    sortBooks(sortType);
                }
            }
        }.execute();
    }

    /**
     * The progress dialog is optional, and the sync area stays unclickable until the task's
     * finally step turns it back on.
     */
    private void syncBooks(boolean showProgress) {
        if (showProgress)
            showProgressDialog("同步中...");
        if (syncLayout != null)
            syncLayout.setClickable(false);
        new UpdateProgressTask(this) {

            @Override
            protected void onSuccess(List<UpdateProgressParam> data) throws Exception {
                onSyncResult(data);
            }

            protected void onSyncResult(List<UpdateProgressParam> listData)
                    throws Exception {
                // On success the label takes the task's last update date, formatted through
                // showSyncTime.
                showSyncTime(getLastUpdateDate());
                ToastUtil.show(getContext(), "同步成功");
            }

            @Override
            protected void onFinally() throws RuntimeException {
                closeProgressDialog();
                if (syncLayout != null)
                    syncLayout.setClickable(true);
                // Reloading after the sync refreshes the list, which then re-sorts itself through
                // loadReadRecords.
                loadBooks();
            }

        }.execute();
    }

    @SuppressLint("SimpleDateFormat")
    private void sortBooks(int sortType) {
        List<Book> books = new ArrayList<Book>();
        ArrayList<AdapterItem<Book, BookListStatus>> listData = adapter
                .getItems();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ReadRecord readRecord;

        for (AdapterItem<Book, BookListStatus> item : listData) {
            if (item.getData() instanceof Book) {
                Book book = item.getData();

                readRecord = ReadRecordAllListLoadTask.getRecord(book.getBookID());
                if (readRecord != null) {
                    try {
                        book.setLastReadTime(format.parse(readRecord.getReadTime()).getTime());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    book.setLastReadTime(0L);
                }

                books.add(book);
            }
        }
        Collections.sort(books, new BookComparator(sortType));

        adapter.clearItems();
        for (Book book : books) {
            adapter.addItem(book, new BookListStatus(false, false));
        }
        // Stored after the rebuild so that loadReadRecords reapplies this order on later reloads.
        this.sortType = sortType;
        adapter.notifyDataSetChanged();
    }

    private void showSyncTime(String time) {
        // The epoch timestamp stands for no sync yet and is replaced with a never-synced label.
        if (time != null && time.trim().equals("1970-01-01 00:00:00")) {
            time = "未同步过";
        }
        syncTimeView.setText("最后同步时间:" + time);
    }

    private void loadSyncDate() {
        new ProgressSyncDateLoadTask(this) {

            @Override
            protected void onSuccess(Object data) throws Exception {
                onSyncDate((ProgressSyncDate) data);
            }

            protected void onSyncDate(ProgressSyncDate date)
                    throws Exception {
                showSyncTime(getLastUpdateDate());
            }

        }.execute();
    }

    /**
     * Builds a fresh sort popup below the anchor each time, wiring its items back to onClick,
     * which dismisses the popup and sorts.
     */
    private void showSortPopup(View anchor) {
        initLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_book_sort, null);
        int width1 = ScreenUtil.dip2px(this, 120);
        ((TextView) view.findViewById(R.id.popup_book_sort_tv_sort_title))
                .setOnClickListener(this);
        ((TextView) view.findViewById(R.id.popup_book_sort_tv_sort_author))
                .setOnClickListener(this);
        ((TextView) view
                .findViewById(R.id.popup_book_sort_tv_sort_readed_time))
                .setOnClickListener(this);
        // The download-time option is hidden, which leaves title, author and read time.
        view.findViewById(R.id.popup_book_sort_tv_sort_download_time)
                .setVisibility(View.GONE);
        // Any earlier popup is dismissed first so that only one is ever open.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        // 120dp wide with a height that wraps its content; the focusable flag lets it take touch
        // and key input.
        popupWindow = new PopupWindow(view, width1, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A tap on the popup's root outside its options just closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // A background drawable, even an empty one, lets touches outside the popup and the back
        // key dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
                (Bitmap) null));

        // The horizontal offset is half of 110dp: at density 1.0, dip2px gives 110 and left
        // becomes 55 px. The vertical offset is 3dp.
        int left = ScreenUtil.dip2px(this, 110);
        left /= 2;
        int top = ScreenUtil.dip2px(this, 3);
        popupWindow.showAsDropDown(anchor, left, top);

    }

}
