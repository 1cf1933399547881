/*
 * Shows a paged book list for one category and one search type. Pulling down reloads page 1 with
 * the cache cleared, and pulling up asks for the page after the last one that returned books. A
 * single loading flag lets only one request run at a time. Page-1 results replace the list; later
 * pages append to it. Tapping a row opens that book's details.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.adapter.BookListAdapter;
import com.pelverix.holder.BookListStatus;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.task.BookSearchTask;

import java.util.List;

import roboguice.inject.InjectView;

public class BookListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {

	@InjectView(R.id.fg_book_list_all_lv)
	PullToRefreshListView listView;

	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;

	private Category category;

	BookListAdapter adapter = null;

	private BookSearchTask.BOOK_SEARCH_TYPE searchType = null;

	/**
	 * The last page that returned books. The next bottom refresh requests this value plus one.
	 */
	int currentPage = 1;

	/**
	 * Set in loadBooks and cleared in onFinally, so overlapping refreshes are dropped.
	 */
	volatile boolean loading = false;

	@Override
	protected int getContentView() {
		return R.layout.fg_book_list_only;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		currentPage = 1;

		adapter = new BookListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		retryView.setOnClickListener(this);

		category = (Category) getArguments().getSerializable("data");
		int sType = getArguments().getInt("search_type");

		// 0 means free, 1 new, 2 paid and 3 comments. Any other value, and a missing key (which
		// getInt reads as 0), falls back to free.
		if (sType == 0) {
			this.searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
		} else if (sType == 1) {
			this.searchType = BookSearchTask.BOOK_SEARCH_TYPE._new;
		} else if (sType == 2) {
			this.searchType = BookSearchTask.BOOK_SEARCH_TYPE._paid;
		} else if (sType == 3) {
			this.searchType = BookSearchTask.BOOK_SEARCH_TYPE._comments;
		} else {
			this.searchType = BookSearchTask.BOOK_SEARCH_TYPE._free;
		}

		loadBooks(true, 1, false);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onTopRefresh() {
		// Reloads page 1 without a dialog and asks the task to clear its cache.
		loadBooks(false, 1, true);
	}

	@Override
	public boolean onBottomRefresh() {
		loadBooks(false, currentPage + 1, false);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == retryView) {
			retryView.setVisibility(View.GONE);
			onTopRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// List positions include header rows. With one header, a tap at position 1 maps to adapter
		// item 0.
		position -= listView.getHeaderViewsCount();
		Book book = adapter.getItem(position).getData();

		startActivity(BookDetailsActivity.getIntentByBook(getActivity(), book));

	}

	protected void loadBooks(boolean showProgress, final int p, boolean needClearCache) {

		// A refresh started while loading is ignored.
		if (loading) {
			return;
		}

		loading = true;

		if (showProgress) {
			showProgressDialog("加载中...");
		}

		// A missing category is sent as id 0.
		int categoryId = category != null ? category.getId() : 0;

		BookSearchTask task = new BookSearchTask(getActivity(), categoryId, this.searchType, p) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				applyBooks((List<Book>) t);
			}

			protected void applyBooks(List<Book> books) throws Exception {

				// Clearing on page 1 makes a refresh replace the list rather than append to it.
				if (this.getPage() == 1) {
					adapter.clearItems();
				}

				// An empty page leaves currentPage unchanged, so the next pull-up asks for the
				// same page again.
				if (books == null || books.size() == 0) {
					adapter.notifyDataSetChanged();
					return;
				}

				currentPage = this.getPage();

				for (Book b : books) {
					adapter.addItem(b, new BookListStatus(false, false));
				}

			}

			@Override
			protected void onFinally() throws RuntimeException {
				// The retry view appears whenever the list is empty after a load, whether the
				// request failed or returned no books.
				if (adapter != null) {
					if (adapter.getCount() <= 0) {
						retryView.setVisibility(View.VISIBLE);
					} else {
						retryView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
				loading = false;
				closeProgressDialog();
				// Both refresh indicators are completed, whichever pull started the load.
				listView.setBottomRefreshComplete();
				listView.setTopRefreshComplete();
			}
		};
		task.setClearCache(needClearCache);

		task.execute();
	}

}
