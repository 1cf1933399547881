/*
 * Bookmark list for one book, which is read from the "data" argument in onCreate. Bookmarks are
 * loaded by a background task and shown in the list; tapping one returns it to the host activity
 * as a result and finishes that activity. A long press records the row and opens a full-screen
 * popup offering to open or delete it, and a delete runs a task and then reloads the whole list.
 * selectedIndex carries the chosen row from the long press to the popup's button handler.
 */
package com.pelverix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.BookmarkAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Bookmark;
import com.pelverix.task.BookMarkDelTask;
import com.pelverix.task.BookMarkListTask;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 书签列表
 */
public class FragmentBookmark extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView = null;

    //隐藏掉的自动购买
    @InjectView(R.id.fg_auto_buy_flag_layout)
    View flagLayout;

    BookmarkAdapter adapter = null;

    Book book = null;

    /**
     * Adapter index, already corrected for list header views, of the row last tapped or
     * long-pressed.
     */
    int selectedIndex = 0;

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a Book under "data" in the arguments; its book ID drives every list load.
        book = (Book) getArguments().get("data");
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BookmarkAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        loadBookmarks();
        flagLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
    }

    final void loadBookmarks() {
        new BookMarkListTask(getActivity(), book.getBookID()) {

            @Override
            protected void onSuccess(Object param) throws Exception {
                List<Bookmark> list = (List<Bookmark>) param;
                showBookmarks(list);
            }

            protected void showBookmarks(List<Bookmark> list) throws Exception {

                // The list is cleared and refilled, so the reload after a delete shows the current
                // set rather than appending to the old one.
                adapter.clearItems();
                for (Bookmark bookmark : list) {
                    adapter.addItem(bookmark, null);
                }
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position - listView.getHeaderViewsCount();
        showEditPopup();
        // Returning true consumes the long press so that no normal item click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position - listView.getHeaderViewsCount();
        openBookmark(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the popup first, then act on the row saved by the long press.
        if (v.getId() == R.id.popup_book_mark_edit_start_to_tv) {
            dismissPopup();
            openBookmark(selectedIndex);
        } else if (v.getId() == R.id.popup_book_mark_edit_del_tv) {
            dismissPopup();
            deleteBookmark(adapter.getItem(selectedIndex).getData().getUuid());
        }
    }

    /**
     * 打开书签
     */
    private void openBookmark(int selectedIndex) {

        // The index is clamped into the adapter's range: with 5 bookmarks, 7 becomes 4 and -1
        // becomes 0. An empty list yields -1, and any exception from the lookup is only printed,
        // leaving the activity open.
        if (selectedIndex < 0) selectedIndex = 0;
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = adapter.getCount() - 1;
        }

        try {
            Bookmark bookmark = adapter.getItem(selectedIndex).getData();
            Intent data = new Intent();
            data.setAction("ACTION_BOOK_MARK");
            data.putExtra("data", bookmark);
            // The result is set before finish() so it is delivered to whoever started the host
            // activity.
            this.getActivity().setResult(Activity.RESULT_OK, data);
            this.getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("InflateParams")
	private void showEditPopup() {
        initLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.popup_book_mark_edit, null);
        contentView.findViewById(R.id.popup_book_mark_edit_start_to_tv).setOnClickListener(this);
        contentView.findViewById(R.id.popup_book_mark_edit_del_tv).setOnClickListener(this);

        // A popup still showing from an earlier long press is dismissed so that only one is on
        // screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        // Tapping anywhere on the popup outside its two buttons closes it, since the buttons have
        // their own listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // A background drawable, here one with no bitmap, lets the focusable popup be dismissed by
        // the back key and outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    private void deleteBookmark(String uuid) {
        new BookMarkDelTask(getActivity(), uuid) {

            @Override
            protected void onSuccess(Object param) throws Exception {
                onDeleteSuccess((Boolean) param);
            }

            // The Boolean result is not checked; any successful task run triggers a full reload.
            protected void onDeleteSuccess(Boolean s) throws Exception {
                loadBookmarks();
            }

        }.execute();
    }
}
