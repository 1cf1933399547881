package com.core.sdk.ui.adapter;

import android.content.res.ColorStateList;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of a tab pager; each page's tab shows its title, icon and background, in the text colours
 * given.
 */
public abstract class BaseTabPagerAdapter extends FragmentPagerAdapter {

    public BaseTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The tab's top icon, 0 for none.
     */
    public abstract int getPageImageResourceId(int position);

    /**
     * The tab's background, 0 for none.
     */
    public abstract int getPageBackgroupResourceId(int position);

    /**
     * The tab text's colours by state, or null to keep the layout's.
     */
    public abstract ColorStateList getTextColorStateList();
}
