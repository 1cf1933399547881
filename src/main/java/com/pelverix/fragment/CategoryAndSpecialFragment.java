/*
 * Tab pager holding the category and special lists. The pager adapter comes from createAdapter,
 * which subclasses may override, and uses the child fragment manager so the pages live as nested
 * fragments; the pager is built in onViewCreated once the base class has set up the view.
 */
package com.pelverix.fragment;

import android.os.Bundle;
import android.view.View;

import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.adapter.CategoryAndSpecialFragmentAdapter;
import com.pelverix.base.TabPagerFragment;

/**
 * 分类列表和书单列表的TabPager
 */
public class CategoryAndSpecialFragment extends TabPagerFragment {

    @Override
    protected BaseTabPagerAdapter createPagerAdapter() {
        return createAdapter();
    }

    @Override
    protected int getContentView() {
        return R.layout.fg_category_special;
    }

    protected CategoryAndSpecialFragmentAdapter createAdapter() {
        return new CategoryAndSpecialFragmentAdapter(this.getChildFragmentManager(), getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initTabPager(true);
    }

}
