/*
 * Lists the books of one category in a tabbed pager. newIntent tags the intent with a private
 * action and stores the Category under "SER_DATA". onActionBarCreate reads that category into the
 * field and derives the bar title from its name. createAdapter hands the field to
 * FragmentBookListAdapter, so it gets the category only if onActionBarCreate has already run;
 * otherwise it passes null. onCreate then applies the shared action-bar styling.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.TabPagerAcitivty;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.adapter.FragmentBookListAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.Category;

public class BookListPagerActivity extends TabPagerAcitivty {

    /**
     * 我的分类intent
     */
    private static final String ACTION_MY_CATEGORY = "ACTION_MY_CATEGORY";

    // 当前分类
    private Category category;

    /**
     * 跳转到我的分类Intent
     */
    public static Intent newIntent(Context context, Category category) {
        Intent intent = new Intent(context, BookListPagerActivity.class);
        intent.setAction(ACTION_MY_CATEGORY);
        intent.putExtra("SER_DATA", category);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SupperActivity.styleActionBar(this.getActionBarMenu(), this);
    }


    @Override
    protected ActionBarMenu onActionBarCreate() {
        String defaultTitle = "";
        // Only intents built by newIntent carry this action. Any other intent leaves the title
        // empty and category null.
        if (ACTION_MY_CATEGORY.equals(this.getIntent().getAction())) {
            this.category = (Category) this.getIntent().getSerializableExtra("SER_DATA");
            defaultTitle = this.category != null ? this.category.getName() : "";
        }
        // Removes embedded line breaks and then surrounding spaces, so a name of "  Novels\n"
        // becomes the title "Novels".
        defaultTitle = defaultTitle.replaceAll("\r", "").replaceAll("\n", "");
        defaultTitle = defaultTitle.trim();
        ActionBarMenu actionBarMenu = new ActionBarMenu(defaultTitle);
        return actionBarMenu;
    }


    @Override
    protected BaseTabPagerAdapter createAdapter() {
        // Passes whatever category onActionBarCreate stored, which may be null.
        return new FragmentBookListAdapter(this.getSupportFragmentManager(), this, category);
    }

    @Override
    protected int getTextSize() {
        return 16;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_list_by_fg;
    }
}
