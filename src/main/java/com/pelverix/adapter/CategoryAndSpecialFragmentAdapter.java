/*
 * Supplies a two-page tab pager: page 0 is a BookCategoryFragment and page 1 a
 * BookSpecialFragment, each with a fixed text title in the same order. The tabs use no image or
 * background resource, only the text colour selector read from resources.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.base.SuperFragment;
import com.pelverix.fragment.BookCategoryFragment;
import com.pelverix.fragment.BookSpecialFragment;

public class CategoryAndSpecialFragmentAdapter extends BaseTabPagerAdapter {

    /**
     * Kept only to reach resources in getTextColorStateList.
     */
    private Context context;

    public CategoryAndSpecialFragmentAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context=context;
    }

    @Override
    public int getPageImageResourceId(int i) {
        return 0;
    }

    @Override
    public int getPageBackgroupResourceId(int i) {
        return 0;
    }

    @Override
    public ColorStateList getTextColorStateList() {
        return this.context.getResources().getColorStateList(R.drawable.sl_book_dir_radio_group_text_color);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; positions other than 0 and 1 fall through and
        // return null, but getCount limits the pager to those two.
        SuperFragment fragment=null;
        if(position==0){
            fragment=new BookCategoryFragment();
        }else if(position==1){
            fragment=new BookSpecialFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title="";
        // Titles follow the same 0/1 order as getItem; any other position yields an empty string.
        if(position==0){
            title="分类";
        }else if(position==1){
            title="专题";
        }
        return title;
    }
}
