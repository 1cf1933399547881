/*
 * Shows a tabbed pager for one book's contents, built from the Book and chapter index carried in
 * the launching intent. newIntent stores the book under "data" and the index under
 * "chapter_index". Both onCreate and createDirAdapter read these keys back, so a caller must
 * launch through newIntent or supply the same extras. The back area closes the screen, and
 * onResume/onPause pass the lifecycle on to the analytics agent.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.TabPagerAcitivty;
import com.core.sdk.ui.adapter.BaseTabPagerAdapter;
import com.pelverix.R;
import com.pelverix.adapter.FragmentDirAdapter;
import com.pelverix.model.Book;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

public class BookDirNewActivity extends TabPagerAcitivty implements View.OnClickListener {

    public static final String ACTION_BOOK_DIR = "ACTION_BOOK_DIR";
    public static final String ACTION_BOOK_MARK = "ACTION_BOOK_MARK";
    public static final String ACTION_BOOK_NOTE = "ACTION_BOOK_NOTE";

    @InjectView(R.id.act_tabhost_back_layout)
    View backLayout;

    @InjectView(R.id.act_tabhost_bar_title)
    TextView titleView;

    /**
     * The Book goes in as a Serializable extra, and onCreate and createDirAdapter cast it back
     * with getSerializableExtra.
     */
    public static Intent newIntent(Context context, Book book, int chapterIndex) {
        Intent intent = new Intent(context, BookDirNewActivity.class);
        intent.putExtra("data", book);
        intent.putExtra("chapter_index", chapterIndex);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_tabhost_new;
    }

    @Override
    protected BaseTabPagerAdapter createAdapter() {
        // Builds the adapter only from intent extras and not from fields, so it does not depend on
        // any state set later in onCreate.
        return createDirAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Book book = (Book) intent.getSerializableExtra("data");
        // Line breaks are removed so the title stays on one line. A missing "data" extra or a null
        // title makes this line throw.
        titleView.setText(book.getBookTitle().replace("\n", "").replace("\r", ""));
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backLayout) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    protected int getItemLayout() {
        return R.layout.item_tab_custom;
    }


    protected FragmentDirAdapter createDirAdapter() {
        Intent intent = this.getIntent();
        Book book = (Book) intent.getSerializableExtra("data");
        // Falls back to chapter 0 when the intent has no "chapter_index" extra.
        int chapterIndex = getIntent().getIntExtra("chapter_index", 0);

        return new FragmentDirAdapter(getSupportFragmentManager(), book, this, chapterIndex);
    }

}
