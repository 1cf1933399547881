package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;

/**
 * Activity with a pager of fragments and a row of tabs, one per page. The content layout holds a
 * ViewPager with id act_tabhost_viewpager and the tab row with id act_tabhost_bottom_layout, a
 * plain horizontal LinearLayout (a RadioGroup would drop the tabs' weights); each tab is inflated
 * from {@link #getItemLayout()}, whose root is a TextView.
 */
public abstract class TabPagerAcitivty extends BaseActivity {

    private ViewPager viewPager;
    private ViewGroup tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = (ViewPager) findViewById(getResources().getIdentifier("act_tabhost_viewpager", "id", getPackageName()));
        tabLayout = (ViewGroup) findViewById(getResources().getIdentifier("act_tabhost_bottom_layout", "id", getPackageName()));
        BaseTabPagerAdapter adapter = createAdapter();
        viewPager.setAdapter(adapter);
        ColorStateList colors = adapter.getTextColorStateList();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) inflater.inflate(getItemLayout(), tabLayout, false);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());
            tab.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getPageImageResourceId(i), 0, 0);
            if (adapter.getPageBackgroupResourceId(i) != 0) {
                tab.setBackgroundResource(adapter.getPageBackgroupResourceId(i));
            }
            if (colors != null) {
                tab.setTextColor(colors);
            }
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == position);
            if (tab instanceof CompoundButton) {
                ((CompoundButton) tab).setChecked(i == position);
            }
        }
    }

    protected abstract BaseTabPagerAdapter createAdapter();

    /**
     * The tab layout; its root is a TextView.
     */
    protected int getItemLayout() {
        return getResources().getIdentifier("core_sdk_tab_item", "layout", getPackageName());
    }

    /**
     * The tab text size in sp.
     */
    protected int getTextSize() {
        return 14;
    }
}
