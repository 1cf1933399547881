package com.core.sdk.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.core.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a row of tabs at the bottom, each showing a fragment above it. A tab's fragment
 * is made when the tab is first chosen; the one left is removed or, if
 * {@link #getNeedDestoryOnTabChanged()} is false, hidden.
 */
public abstract class TabAcitivty extends BaseActivity {

    public enum Fragment_Animation_Type {
        none, fade
    }

    private final List<Class<? extends Fragment>> tabFragments = new ArrayList<Class<? extends Fragment>>();
    private ViewGroup tabLayout;
    private int tabIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabLayout = (ViewGroup) findViewById(getResources().getIdentifier("core_sdk_tab_bar", "id", getPackageName()));
    }

    @Override
    protected int getContentView() {
        return getResources().getIdentifier("core_sdk_tabhost", "layout", getPackageName());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabIndex", tabIndex);
    }

    /**
     * Adds a tab with the title over the icon, on the background colour, showing the fragment.
     */
    public void addTab(String title, int iconRes, int bgColorRes, Class<? extends Fragment> fragment) {
        TextView tab = (TextView) LayoutInflater.from(this).inflate(
                getResources().getIdentifier("core_sdk_tab_item", "layout", getPackageName()), tabLayout, false);
        tab.setText(title);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tab.setBackgroundColor(getResources().getColor(bgColorRes));
        ColorStateList colors = getTextColorStateList();
        if (colors != null) {
            tab.setTextColor(colors);
        }
        final int index = tabFragments.size();
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabIndex(index);
            }
        });
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabFragments.add(fragment);
    }

    /**
     * Shows the tab's fragment and calls {@link #onTabChanged(String)} with the tab's id.
     */
    public void setTabIndex(int index) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            if (tab instanceof CompoundButton) {
                ((CompoundButton) tab).setChecked(i == index);
            }
        }
        if (index == tabIndex) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (getAnimationType() == Fragment_Animation_Type.fade) {
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment old = fm.findFragmentByTag(tabId(i));
            if (i != index && old != null) {
                if (getNeedDestoryOnTabChanged()) {
                    ft.remove(old);
                } else {
                    ft.hide(old);
                }
            }
        }
        Fragment current = fm.findFragmentByTag(tabId(index));
        if (current == null) {
            ft.add(getResources().getIdentifier("core_sdk_tab_content", "id", getPackageName()),
                    Fragment.instantiate(this, tabFragments.get(index).getName()), tabId(index));
        } else {
            ft.show(current);
        }
        ft.commit();
        tabIndex = index;
        onTabChanged(tabId(index));
    }

    private static String tabId(int index) {
        return "tab" + index;
    }

    public void onTabChanged(String tabId) {
    }

    protected Fragment_Animation_Type getAnimationType() {
        return Fragment_Animation_Type.fade;
    }

    /**
     * Whether the fragment of the tab left is removed (true) or kept hidden (false).
     */
    protected boolean getNeedDestoryOnTabChanged() {
        return true;
    }

    /**
     * The tab text's colours by state, or null to keep the layout's.
     */
    protected ColorStateList getTextColorStateList() {
        return null;
    }
}
