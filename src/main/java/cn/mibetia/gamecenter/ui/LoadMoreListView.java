/*
 * List of game rows that fetches another page when the user stops scrolling with the loading
 * footer in view. The footer and the scroll listener are installed only while CacheManager reports
 * not ready. Once a fetch reports no more data, the footer is removed and the cache is marked
 * ready, so lists built later skip paging. lastVisibleIndex, set by onScroll, and the loadingMore
 * flag are shared by the scroll callbacks and the load callback, and they stop a new fetch from
 * starting while one is pending.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.mibetia.gamecenter.adapter.GameGridAdapter;
import cn.mibetia.gamecenter.parse.GameDataLoader;
import cn.mibetia.gamecenter.parse.LoadMoreCallback;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.Logger;

public class LoadMoreListView extends ListView implements OnScrollListener {
	final String TAG = LoadMoreListView.class.getSimpleName();
	/**
	 * Adapter position of the last visible row; the footer sits at position adapter.getCount(),
	 * because the adapter does not count it.
	 */
	int lastVisibleIndex;
	cn.mibetia.gamecenter.adapter.GameGridAdapter adapter;
	LoadingFooterView footerView;

	private GameDataLoader loadListener = null;

	public LoadMoreListView(Context context, GameDataLoader loadListener) {
		super(context);
		this.loadListener = loadListener;
		initViews(context);
	}

	/**
	 * Synchronized on this list, so callers of this method take turns.
	 */
	public synchronized void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}

	private void initViews(Context context) {
		this.setBackgroundColor(Color.WHITE);
		this.setDividerHeight(0);
		this.setSelector(BitmapLoader.loadDrawable(context,
				"ewangamecentersdk/ewan_fulltranslate.png"));
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

		if (!cn.mibetia.gamecenter.helper.CacheManager.getInstance().isReady()) {
			footerView = new LoadingFooterView(context);
			this.addFooterView(footerView);
			footerView.setVisibility(View.VISIBLE);
			this.setOnScrollListener(this);
		}

		adapter = new GameGridAdapter(context);
		this.setAdapter(adapter);
	}

	public void refresh() {
		if (adapter != null) {
			adapter.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: a first visible position of 8 with 5 visible gives 12; with 12 adapter rows,
		// position 12 is the footer, so the footer is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fetch only when the footer is the last visible item, scrolling has stopped, a loader
		// exists and no fetch is pending.
		if (lastVisibleIndex == adapter.getCount()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& loadListener != null && !loadingMore) {
			loadingMore = true;
			loadMore();
		}
	}

	/**
	 * Set before loadMore. Cleared on error, on empty, or when the posted check finds the footer
	 * off screen.
	 */
	boolean loadingMore = false;

	final void loadMore() {
		loadListener.loadData(new LoadMoreCallback() {
			@Override
			public void onSuccess() {
				Logger.e(TAG, "load more list success");
				// buildRows runs before the notify, so the list redraws with the rebuilt rows.
				adapter.buildRows();
				adapter.notifyDataSetChanged();
				// If the new rows still leave the footer visible, the next page is fetched at
				// once, and loadingMore stays true. The check is posted, so it runs after the new
				// rows are laid out and lastVisibleIndex counts them.
				post(new Runnable() {
					@Override
					public void run() {
						if (lastVisibleIndex == adapter.getCount())
							loadMore();
						else
							loadingMore = false;
					}
				});
			}

			@Override
			public void onEmpty() {
				Logger.e(TAG, "load more list success---nor more");
				adapter.buildRows();
				adapter.notifyDataSetChanged();
				// No more pages: the footer goes away, and markReady makes lists built later start
				// without it.
				removeFooterView(footerView);
				loadingMore = false;
				cn.mibetia.gamecenter.helper.CacheManager.getInstance().markReady();
			}

			@Override
			public void onError() {
				Logger.e(TAG, "load more list failed");
				// The footer stays, so the next idle scroll with the footer showing tries again.
				loadingMore = false;
			}
		});
	}
}
