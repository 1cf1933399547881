/*
 * A full-size ListView backed by its own UpdateListAdapter, with a 2 dp divider and the same image
 * asset for divider and selector as ContentListView. Redraw requests are only forwarded to that
 * adapter.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.ListView;

import cn.mibetia.gamecenter.adapter.UpdateListAdapter;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameListView extends ListView {
	private UpdateListAdapter adapter;
	
	public GameListView(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Synchronized on this view instance.
	 */
	public synchronized void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
	
	public void initView(Context context) {
		this.setDividerHeight(DisplayUtil2.dpToPx(context, 2));
		this.setDivider(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_fulltranslate.png"));
		this.setSelector(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_fulltranslate.png"));
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		adapter = new UpdateListAdapter(context);
		this.setAdapter(adapter);
	}
}
