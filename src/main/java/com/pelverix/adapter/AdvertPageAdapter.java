package com.pelverix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelverix.fragment.AdvertFragment;
import com.pelverix.model.AdvertLocationItem;

import java.util.List;

/**
 * Advert pages of the store's home. With more than one advert the pager never ends: page i shows
 * advert i modulo the count, so the auto-scroll can keep going forward.
 */
public class AdvertPageAdapter extends FragmentStatePagerAdapter {

    private final List<AdvertLocationItem> items;

    public AdvertPageAdapter(FragmentManager fm, List<AdvertLocationItem> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        AdvertFragment fragment = new AdvertFragment();
        fragment.setAdvertItem(items.get(position % items.size()));
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }
}
