/*
 * Both the header and the footer are inflated from one layout resource found by name at runtime.
 * Either row is hidden by making its children GONE. Touch handling tracks where a pull began at
 * the top and shows hint text. Releasing after a long enough pull calls onTopRefresh. Coming to
 * rest with the footer in view calls onBottomRefresh. The topRefreshing and bottomRefreshing flags
 * block repeat calls until the matching complete method runs. While topRefreshing is set, pull
 * tracking stays off entirely.
 */
package com.core.sdk.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that asks its listener for a reload when pulled down from the top, and for the next
 * page when scrolled to the bottom; each shows a loading row until its complete call.
 */
public class PullToRefreshListView extends ListView {

    /**
     * A listener must be set before any refresh is triggered; without one, both pull and scroll
     * checks do nothing.
     */
    public interface OnRefreshListener {
        /**
         * Called once per pull. setTopRefreshComplete must follow, or pull handling stays
         * disabled.
         */
        void onTopRefresh();

        /**
         * @return whether a page is being loaded, so the loading row shows
         */
        boolean onBottomRefresh();
    }

    /**
     * The threshold is in dp and is scaled by display density, so density 2.0 needs a pull of more
     * than 120 pixels.
     */
    private static final int PULL_DIP = 60;

    private final View header;
    private final View footer;
    private OnRefreshListener listener;
    /**
     * -1 means no pull is being tracked.
     */
    private float downY = -1;
    private boolean topRefreshing = false;
    private boolean bottomRefreshing = false;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The app must provide a layout of this name, and the text view id that show looks up in
        // the same way.
        int layout = getResources().getIdentifier("core_sdk_list_footer", "layout", context.getPackageName());
        header = LayoutInflater.from(context).inflate(layout, this, false);
        footer = LayoutInflater.from(context).inflate(layout, this, false);
        // Both rows start hidden, before they are added to the list.
        show(header, null);
        show(footer, null);
        // Passing false keeps header and footer from being selectable or clickable as items.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops, no page is loading, the last position (the
                // footer) is visible, and there is at least one data row. Example: header, 3 items
                // and footer give a count of 5, and the last visible position must be 4.
                if (scrollState == SCROLL_STATE_IDLE && listener != null && !bottomRefreshing
                        && getLastVisiblePosition() == getCount() - 1
                        && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
                    // A false return leaves the footer hidden and the flag clear, so the next stop
                    // at the bottom asks again.
                    bottomRefreshing = listener.onBottomRefresh();
                    if (bottomRefreshing) {
                        show(footer, "正在加载...");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Shows the loading row with the text, or hides it for null.
     */
    private void show(View row, String text) {
        // The id is resolved by name on each call.
        TextView textView = (TextView) row.findViewById(
                getResources().getIdentifier("core_sdk_list_footer_text", "id", getContext().getPackageName()));
        textView.setText(text);
        int visibility = text == null ? GONE : VISIBLE;
        // Hiding the children instead of the row keeps the row in the list while it collapses. The
        // row's root must be a ViewGroup.
        for (int i = 0; i < ((android.view.ViewGroup) row).getChildCount(); i++) {
            ((android.view.ViewGroup) row).getChildAt(i).setVisibility(visibility);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setTopRefreshComplete() {
        // Clearing the flag turns pull tracking back on for the next touch.
        topRefreshing = false;
        show(header, null);
    }

    public void setBottomRefreshComplete() {
        bottomRefreshing = false;
        show(footer, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && !topRefreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when position 0, the header, is at least partly
                    // visible; otherwise downY is -1 and the gesture is ignored.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only moves below the starting point update the hint; moving back up leaves
                    // the last hint showing.
                    if (downY >= 0 && ev.getY() > downY) {
                        show(header, pulledEnough(ev) ? "松开刷新" : "下拉刷新");
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A cancel, or an up without enough pull, takes the else branch and hides the
                    // header.
                    if (downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && pulledEnough(ev)) {
                        topRefreshing = true;
                        show(header, "正在刷新...");
                        listener.onTopRefresh();
                    } else {
                        show(header, null);
                    }
                    downY = -1;
                    break;
            }
        }
        // The list always receives the event, so normal scrolling still happens during a pull.
        return super.onTouchEvent(ev);
    }

    private boolean pulledEnough(MotionEvent ev) {
        // Both sides are in pixels; the dp threshold is multiplied by density.
        return ev.getY() - downY > PULL_DIP * getResources().getDisplayMetrics().density;
    }
}
