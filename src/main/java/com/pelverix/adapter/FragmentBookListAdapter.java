/*
 * Supplies a four-page tab pager of BookListFragment pages for one category. Each page gets the
 * same category under "data" and its own position under "search_type", so the page index is what
 * tells the four lists apart. Titles come from a fixed four-entry array in the same order.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.core.BaseFragment;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.Category;

public class FragmentBookListAdapter extends BaseTabPagerAdapter {

    private Context context;
    /**
     * May be null; it is passed unchanged into every page's arguments.
     */
    private Category category = null;
    public FragmentBookListAdapter(FragmentManager fm, Context context,Category category) {
        super(fm);
        this.context=context;
        this.category = category;
    }

    @Override
    public int getPageImageResourceId(int i) {
        return 0;
    }

    @Override
    public int getPageBackgroupResourceId(int i) {
        if(i==0||i!=getCount()-1){
        }
        return 0;
    }

    @Override
    public ColorStateList getTextColorStateList() {
        // If reading the colour selector throws, the exception is printed and null is returned
        // instead.
        ColorStateList colorStateList=null;
        try{
            return this.context.getResources().getColorStateList(R.drawable.sl_book_dir_radio_group_text_color);
        }catch (Exception e){
            e.printStackTrace();
        }
        return colorStateList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid positions are 0 to 3, matching getCount; any other index throws
        // ArrayIndexOutOfBoundsException.
        return new String[]{"最热","最新","精品","评分"}[position];
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment and Bundle are built on every call; for example position 2 yields
        // arguments data=category and search_type=2.
        BaseFragment bookListFragment=new BookListFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",category);
        bundle.putInt("search_type", position);
        bookListFragment.setArguments(bundle);
        return bookListFragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
