/*
 * Makes a ViewPager's page change last a set time. It swaps the pager's private mScroller, through
 * reflection, for a Scroller that ignores the duration it is asked for.
 */
package com.core.sdk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page change can be given a fixed duration.
 */
public class BaseViewPager extends ViewPager {

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Every page change scrolls for this many milliseconds.
     */
    public void setDuration(final int millis) {
        try {
            // Depends on the library's private field name; if the lookup or set fails, the trace
            // is printed and the pager keeps its current scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(getContext(), (Interpolator) null) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // The requested distance is kept and only the time is replaced, so every
                    // scroll the pager starts this way takes millis.
                    super.startScroll(startX, startY, dx, dy, millis);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
