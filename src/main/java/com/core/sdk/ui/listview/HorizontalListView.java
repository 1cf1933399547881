/*
 * Each layout throws away all children and asks the adapter for a view per item. It places those
 * views side by side, starting at the negative scroll offset. A gesture detector turns drags into
 * a new offset and requests a layout, so scrolling works by moving the children again. Adapter
 * data changes also just request a layout. The state shared between layout and scrolling is
 * offsetX, and contentWidth, which is measured in onLayout and caps how far scrolling can go.
 */
package com.core.sdk.ui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays its items out left to right and scrolls sideways; a tap on an item goes to the
 * item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Only the current adapter has the observer registered; setAdapter moves it.
     */
    private ListAdapter adapter;
    /**
     * Pixels scrolled from the left, kept between 0 and max(0, contentWidth - getWidth()).
     */
    private int offsetX = 0;
    /**
     * Summed measured width of every child from the last layout. It is 0 before the first layout,
     * which keeps any scroll at 0.
     */
    private int contentWidth = 0;

    /**
     * Any data change rebuilds the children from scratch on the next layout.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep following the gesture and report
                // scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last position minus the current one, so dragging left gives a
                // positive value and moves content forward. The cast drops any fraction.
                scrollContent((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only X is tested. Child index i equals adapter position i because onLayout adds
                // one child per item, in order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void scrollContent(int dx) {
        // Example: with contentWidth 1000, width 400 and offsetX 550, dx 100 gives min(650, 600) =
        // 600. Content narrower than the view gives a negative cap, which max lifts to 0.
        offsetX = Math.max(0, Math.min(offsetX + dx, contentWidth - getWidth()));
        requestLayout();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // A new adapter starts scrolled to the left edge.
        offsetX = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Gestures are read here, before any touch listener, so a listener that consumes the touches
     * still leaves scrolling and item taps working.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children and any touch listener see the event first. The detector then reads it whether
        // or not they consumed it.
        boolean handled = super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Views are requested with a null convertView, so the adapter builds a fresh view for
        // every item on each layout.
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // A view with no params is sized to its content in width and to the list in
                // height.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, lp, true);
            // Width is unspecified so each child takes its natural width; height may not exceed
            // the list's.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // Every item is laid out, including those scrolled off screen; the top is always 0.
            child.layout(x - offsetX, 0, x - offsetX + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // The next scroll uses this width to clamp the offset.
        contentWidth = x;
    }
}
