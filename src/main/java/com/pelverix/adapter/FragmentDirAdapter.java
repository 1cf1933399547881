/*
 * Supplies a three-tab pager for one book with FragmentDir, FragmentBookmark and FragmentNote
 * pages, in that order. Each tab has an image selector and a fixed title at matching indices, and
 * every page receives the same book under "data" and the same chapter index under "chapter_index".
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
import com.pelverix.fragment.FragmentBookmark;
import com.pelverix.fragment.FragmentDir;
import com.pelverix.fragment.FragmentNote;
import com.pelverix.model.Book;

public class FragmentDirAdapter extends BaseTabPagerAdapter {

    private Book book;
    Context context;
    /**
     * Defaults to 0, but the constructor always overwrites it with the caller's value.
     */
    int chapterIndex = 0;

    public FragmentDirAdapter(FragmentManager fm, Book book, Context context, int chapterIndex) {
        super(fm);
        this.book=book;
        this.context=context;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getPageImageResourceId(int i) {
        // Indices 0, 1 and 2 map to the sl_my_dir, sl_my_book_mark and sl_my_note selectors in the
        // same order as getItem; any other index returns 0.
        if(i==0){
            return R.drawable.sl_my_dir;
        }else if(i==1){
            return R.drawable.sl_my_book_mark;
        }else if(i==2){
            return R.drawable.sl_my_note;
        }
        return 0;
    }

    @Override
    public int getPageBackgroupResourceId(int i) {
        return 0;
    }

    @Override
    public ColorStateList getTextColorStateList() {
        // No exception handling surrounds this lookup, so any failure propagates to the caller.
        return this.context.getResources().getColorStateList(R.drawable.sl_book_dir_radio_group_text_color);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title="";
        if(position==0){
            title="目录";
        }else if(position==1){
            title="书签";
        }else if(position==2){
            title="笔记";
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0..2; each call builds a new fragment and Bundle, so
        // position 1 gives a FragmentBookmark with data=book and chapter_index=chapterIndex.
        BaseFragment frg=null;
        if(position==0){
            frg=new FragmentDir();
        }else if(position==1){
            frg=new FragmentBookmark();
        }else if(position==2){
            frg=new FragmentNote();
        }
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",book);
        bundle.putInt("chapter_index",chapterIndex);
        frg.setArguments(bundle);
        return frg;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
