/*
 * Lists book categories and opens a paged book list for the tapped one. CategoryLoadTask fetches
 * the categories while a progress dialog is shown. On success they replace the adapter's items,
 * and when the load ends the retry view appears if the list is still empty. Tapping retry hides
 * that view and loads again. The adapter is created in onViewCreated and released in
 * onDestroyView, so the task's callbacks check it for null.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.activity.BookListPagerActivity;
import com.pelverix.adapter.CategoryListAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.holder.CategoryStatus;
import com.pelverix.model.Category;
import com.pelverix.task.CategoryLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class BookCategoryFragment extends SuperFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	@InjectView(R.id.fg_category_list_gv)
	ListView categoryList;

	@InjectView(R.id.fg_book_list_all_retry)
	View retryView;

	CategoryListAdapter adapter = null;

	@Override
	protected int getContentView() {
		return R.layout.fg_category_list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		adapter = new CategoryListAdapter(getActivity());
		categoryList.setAdapter(adapter);
		categoryList.setOnItemClickListener(this);
		retryView.setOnClickListener(this);

		expandActionBarLayout();

		loadCategories();
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight to an adapter item whose data is the Category passed to the
		// next screen.
		Category category = adapter.getItem(position).getData();
		startActivity(BookListPagerActivity.newIntent(getActivity(), category));
	}

	@Override
	public void onClick(View v) {
		if (v == retryView) {
			retryView.setVisibility(View.GONE);
			loadCategories();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulling the adapter tells a task that is still running that the view is gone, so its
		// callbacks skip the list.
		adapter.destory();
		adapter = null;
	}

	private void loadCategories() {
		showProgressDialog("加载中...");

		new CategoryLoadTask(getActivity()) {
			@Override
			protected void onSuccess(Object t) throws Exception {
				setCategories((List<Category>) t);
			}

			protected void setCategories(List<Category> categorys)
					throws Exception {
				// A null or empty result leaves the current items in place, so a failed reload
				// keeps what was already shown.
				if (categorys != null && categorys.size() != 0
						&& adapter != null) {
					adapter.clearItems();
					for (Category category : categorys) {
						adapter.addItem(category, new CategoryStatus());
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onFinally() throws RuntimeException {
				if (adapter != null) {
					// Zero items after any outcome, failure included, shows retry, and any items
					// hide it.
					if (adapter.getCount() <= 0) {
						retryView.setVisibility(View.VISIBLE);
					} else {
						retryView.setVisibility(View.GONE);
					}
				}
				// The dialog is closed whether or not the view still exists.
				closeProgressDialog();
			}
		}.execute();
	}

}
