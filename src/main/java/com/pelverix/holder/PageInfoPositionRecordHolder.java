/*
 * Binds one saved note or highlight: the chapter title, the creation time as "yyyy-MM-dd HH:mm",
 * the marked text, and a remarks block that shows only when the remarks are non-empty. onInitViews
 * looks up the five views once. onRefreshView rebinds everything, and onDestroy releases all five
 * references.
 */
package com.pelverix.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.PageInfoPositionRecord;

/**
 * One note or highlight of a book: chapter, time, the marked text and, for a note, its remarks.
 */
public class PageInfoPositionRecordHolder extends BaseViewHolder<PageInfoPositionRecord, Void> {

    TextView chapterTitleView;

    TextView createTimeView;

    TextView originalTextView;

    View remarksLayout;

    TextView remarksTextView;

    public PageInfoPositionRecordHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        chapterTitleView = find(R.id.item_note_chapter_title);
        createTimeView = find(R.id.item_note_create_time);
        originalTextView = find(R.id.item_note_original_text);
        remarksLayout = find(R.id.item_note_remarks_layout);
        remarksTextView = find(R.id.item_note_remarks_text);
    }

    @Override
    protected void onBindItem() {
        PageInfoPositionRecord record = getItem().getData();
        chapterTitleView.setText(record.getChapterTitle());
        // Minutes are the finest unit shown, so two records saved within the same minute display
        // the same time.
        createTimeView.setText(DateUtil.formatDate(record.getCreateTime(), "yyyy-MM-dd HH:mm"));
        originalTextView.setText(record.getOriginalText());
        // A highlight has no remarks, so its remarks block is hidden.
        if (TextUtils.isEmpty(record.getRemarksText())) {
            // TextUtils.isEmpty treats null and "" alike, so either value hides the block.
            remarksLayout.setVisibility(View.GONE);
        } else {
            // Visibility is set in both branches because rows are reused: a row that last showed a
            // note must hide the block again when it is rebound to a highlight.
            remarksLayout.setVisibility(View.VISIBLE);
            remarksTextView.setText(record.getRemarksText());
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        chapterTitleView = null;
        createTimeView = null;
        originalTextView = null;
        remarksLayout = null;
        remarksTextView = null;
    }
}
