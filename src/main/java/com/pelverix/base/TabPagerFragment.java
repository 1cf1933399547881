package com.pelverix.base;

import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;

/**
 * Fragment with a row of tabs over a ViewPager (act_tabhost_bottom_layout and
 * act_tabhost_viewpager in the subclass's layout). A tap on a tab shows its page, and the page
 * shown marks its tab selected.
 */
public abstract class TabPagerFragment extends SuperFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    protected ViewPager viewPager = null;

    protected LinearLayout tabLayout = null;

    protected BaseTabPagerAdapter pagerAdapter = null;

    private boolean smoothScroll = false;

    protected abstract BaseTabPagerAdapter createPagerAdapter();

    /**
     * Builds one tab per page from the adapter's titles, colours and backgrounds.
     *
     * @param smoothScroll whether a tap on a tab scrolls to its page or jumps there
     */
    protected void initTabPager(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
        View root = getView();
        viewPager = (ViewPager) root.findViewById(R.id.act_tabhost_viewpager);
        tabLayout = (LinearLayout) root.findViewById(R.id.act_tabhost_bottom_layout);
        pagerAdapter = createPagerAdapter();
        // The pages go in the activity's fragment manager (support-v4 r7 has no child one), which
        // may be running this fragment's own transaction now: the adapter is set once it is done.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (getView() != null) {
                    viewPager.setAdapter(pagerAdapter);
                }
            }
        });
        viewPager.setOnPageChangeListener(this);
        tabLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ColorStateList textColors = pagerAdapter.getTextColorStateList();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View tab = inflater.inflate(R.layout.item_tab_category_and_special, tabLayout, false);
            TextView titleView = (TextView) tab.findViewById(R.id.tv_tab);
            titleView.setText(pagerAdapter.getPageTitle(i));
            if (textColors != null) {
                titleView.setTextColor(textColors);
            }
            if (pagerAdapter.getPageBackgroupResourceId(i) > 0) {
                tab.setBackgroundResource(pagerAdapter.getPageBackgroupResourceId(i));
            }
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem((Integer) v.getTag(), smoothScroll);
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
