/*
 * A full-size ListView of DownloadTask2 rows backed by an AppListAdapter that it creates itself.
 * Callers reach the adapter only through these delegating methods.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.widget.ListView;

import cn.mibetia.gamecenter.adapter.AppListAdapter;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class ContentListView extends ListView {
    private final String TAG = ContentListView.class.getSimpleName();

    private AppListAdapter adapter;

    public void setEventListener(AppListAdapter.AppActionListener listener) {
        adapter.setEventListener(listener);
    }

    /**
     * Synchronized on this view, as reloadData is, so calls to the two on one instance do not
     * interleave.
     */
    public synchronized void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }
    
    /**
     * The adapter reloads its data before the list is told to redraw.
     */
    public synchronized void reloadData() {
    	adapter.loadData();
    	adapter.notifyDataSetChanged();
    }

    public ContentListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Casts the adapter's item, so it throws ClassCastException if that row is not a
     * DownloadTask2.
     */
    public DownloadTask2 getItemAt(int index) {
        return (DownloadTask2) adapter.getItem(index);
    }

    private void initView(Context context) {
    	// The divider and selector use the same image asset, with a 2 dp divider height.
    	this.setDividerHeight(DisplayUtil2.dpToPx(context, 2));
        this.setDivider(BitmapLoader.loadDrawable(context,"ewangamecentersdk/ewan_fulltranslate.png"));
        this.setSelector(BitmapLoader.loadDrawable(context,"ewangamecentersdk/ewan_fulltranslate.png"));
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new AppListAdapter(context);
        this.setAdapter(adapter);
    }
}
