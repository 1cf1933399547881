/*
 * Paged list of specials with pull-to-refresh at both ends and a retry view shown when the list
 * ends up empty. Every load goes through loadSpecials, which the volatile loading flag limits to
 * one request at a time; the flag is set before the task starts and cleared in onFinally. Page 1
 * replaces the list, later pages append, and pageIndex records the last page that returned items.
 * Tapping a row opens BookListActivity for that special.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.adapter.SpecialListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.model.Special;
import com.pelverix.task.SpecialListLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class BookSpecialFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

    @InjectView(R.id.fg_special_list_lv)
    PullToRefreshListView listView = null;
    @InjectView(R.id.fg_book_list_all_retry)
    View retryView = null;
    SpecialListAdapter adapter = null;
    /**
     * Last page that returned data; the next bottom refresh asks for pageIndex + 1.
     */
    int pageIndex = 1;
    volatile boolean loading = false;

    @Override
    protected int getContentView() {
        return R.layout.fg_special_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new SpecialListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        retryView.setOnClickListener(this);
        loadSpecials(true, 1);
        expandActionBarLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.destory();
        adapter = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions include the list's header views, so their count is subtracted: with one
        // header, position 3 is adapter item 2.
        Special s = adapter.getItem(position - listView.getHeaderViewsCount()).getData();
        startActivity(BookListActivity.specialIntent(getActivity(), s));
    }

    @Override
    public void onClick(View v) {
        if (v == retryView) {
            retryView.setVisibility(View.GONE);
            loadSpecials(true, 1);
        }
    }

    @Override
    public void onTopRefresh() {
        // A pull made while a load runs is ended at once, since loadSpecials would ignore it and
        // the header would otherwise keep spinning.
        if (loading) {
            listView.setTopRefreshComplete();
            return;
        }
        loadSpecials(false, 1);
    }

    @Override
    public boolean onBottomRefresh() {
        // false: the list shows no footer spinner for a request that is not made.
        if (loading) {
            return false;
        }
        // pageIndex changes only on a non-empty result: from 3 this asks for page 4, and if page 4
        // comes back empty pageIndex stays 3, so the next pull asks for 4 again.
        loadSpecials(false, pageIndex + 1);
        return true;
    }

    /**
     * 加载书单列表
     */
    private void loadSpecials(boolean showWait, int page) {
        if (loading) return;
        loading = true;
        if (showWait) {
            showProgressDialog("加载中...");
        }
        new SpecialListLoadTask(getActivity(), page) {

            final boolean finalShowWait = showWait;

            @Override
            protected void onSuccess(Object param) throws Exception {
                List<Special> ss = (List<Special>) param;
                showSpecials(ss);
            }

            protected void showSpecials(List<Special> ss) throws Exception {

                if (ss == null) return;
                if (ss.size() == 0) return;
                if (adapter == null) return;
                // The task's getSpecialId() is used as its page number: 1 clears the list before
                // adding, a larger value appends to it.
                if (this.getSpecialId() == 1) {
                    adapter.clearItems();
                }
                pageIndex = this.getSpecialId();
                for (Special s : ss) {
                    adapter.addItem(s, null);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {

                // The retry view shows only when the adapter holds no items after the load,
                // whether the request failed or returned nothing.
                if (adapter != null) {
                    if (adapter.getCount() <= 0) {
                        retryView.setVisibility(View.VISIBLE);
                    } else {
                        retryView.setVisibility(View.GONE);
                    }
                }

                loading = false;
                closeProgressDialog();
                // Bottom pulls always load pages above 1. A page-1 load that showed the progress
                // dialog came from startup or retry, not from the pull header, so only a page-1
                // load without the dialog ends the top refresh.
                if (this.getSpecialId() > 1) {
                    listView.setBottomRefreshComplete();
                } else if (this.getSpecialId() == 1) {
                    if (!finalShowWait) {
                        listView.setTopRefreshComplete();
                    }
                }
            }

        }.execute();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible resets paging to 1 and reloads only when nothing is
            // loaded.
            //没有数据时自动加载数据
            if (adapter != null && adapter.getCount() == 0) {
                pageIndex = 1;
                loadSpecials(false, pageIndex);
            }
        }
    }

}
