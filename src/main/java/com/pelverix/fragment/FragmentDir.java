/*
 * Chapter directory for one book, taken from the "data" argument along with the chapter_index of
 * the chapter being read. Chapters are loaded by a background task, the current one is flagged
 * through its ChapterInfoStatus and scrolled into view, and tapping a row returns its index to the
 * host activity's caller and finishes the activity. For online books with a positive book score an
 * auto-buy check box is shown, and its state is read from and written to PathUtil by book ID.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.ChapterInfoAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.core.ChapterInfo;
import com.pelverix.holder.ChapterInfoStatus;
import com.pelverix.model.Book;
import com.pelverix.task.ChapterInfoLoadTask;
import com.pelverix.util.PathUtil;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 书目列表
 */
public class FragmentDir extends SuperFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @InjectView(R.id.act_book_dir_list_lv)
    PullToRefreshListView listView = null;

    //自动购买
    @InjectView(R.id.fg_auto_buy_flag_layout)
    View flagLayout;

    //自动购买
    @InjectView(R.id.act_book_buy_auto_buy_check_box)
    CheckBox autoBuyCheckBox;

    ChapterInfoAdapter adapter = null;

    /**
     * Index of the current chapter, used both to mark that chapter's row and as the initial scroll
     * position.
     */
    int chapterIndex = 0;

    Book book = null;

    @Override
    protected int getContentView() {
        return R.layout.fg_dir_book_mark_note;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        book = (Book) getArguments().get("data");
        chapterIndex = getArguments().getInt("chapter_index");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ChapterInfoAdapter(getActivity(), book.getBookID());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadChapters();
        // The check box gets its stored state before its listener is attached, so setting it here
        // does not call saveBuyFlag; in every other case it is cleared and its layout hidden.
        if (book.getBookType() == Book.BookType.ONLINE) {
            if (book.getBookScore() > 0) {
                flagLayout.setVisibility(View.VISIBLE);
                boolean isAutoBuy = PathUtil.isAutoBuy(book.getBookID());
                autoBuyCheckBox.setChecked(isAutoBuy);
                autoBuyCheckBox.setOnCheckedChangeListener(this);
            } else {
                autoBuyCheckBox.setChecked(false);
                flagLayout.setVisibility(View.GONE);
            }
        } else {
            autoBuyCheckBox.setChecked(false);
            flagLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PathUtil.saveBuyFlag(book.getBookID(), isChecked);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
    }

    private void loadChapters() {
        // If the adapter already holds chapters they are reattached to the list instead of being
        // loaded again.
        if (adapter != null && adapter.getCount() > 0) {
            listView.setAdapter(adapter);
        } else {
            ChapterInfoLoadTask chapterInfoLoadTask = new ChapterInfoLoadTask(getActivity(), book) {
                @Override
                protected void onSuccess(Object param) throws Exception {
                    ArrayList<ChapterInfo> chapterInfos = (ArrayList<ChapterInfo>) param;
                    showChapters(chapterInfos);
                }

                protected void showChapters(ArrayList<ChapterInfo> chapterInfos) throws Exception {
                    adapter.clearItems();
                    int index = 0;
                    for (ChapterInfo chapterInfo : chapterInfos) {
                        // Only the row whose position equals chapterIndex gets a status marked
                        // true.
                        adapter.addItem(chapterInfo, new ChapterInfoStatus(index == chapterIndex));
                        index++;
                    }
                    listView.setAdapter(adapter);
                    int selection = chapterIndex;
                    // The scroll target is clamped to the loaded range: chapterIndex 50 with 20
                    // chapters scrolls to 19, and an empty list gives -1, which is then raised to
                    // 0.
                    if (selection >= chapterInfos.size())
                        selection = chapterInfos.size() - 1;

                    if (selection < 0) {
                        selection = 0;
                    }

                    listView.setSelection(selection);
                    adapter.notifyDataSetChanged();
                }

            };

            chapterInfoLoadTask.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views are subtracted so the returned "index" is a chapter position in the order
        // the chapters were added.
        int itemIndex = position - listView.getHeaderViewsCount();
        Intent data = new Intent();
        data.putExtra("index", itemIndex);
        data.setAction("ACTION_BOOK_DIR");
        this.getActivity().setResult(Activity.RESULT_OK, data);
        this.getActivity().finish();
    }
}
