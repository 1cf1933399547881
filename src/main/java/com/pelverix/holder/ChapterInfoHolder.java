/*
 * Renders one entry of a chapter list as a single coloured text line. The text is the online
 * chapter's name when one exists, otherwise the chapter title. When a ChapterInfoStatus is
 * present, it sets the highlight colour for the current chapter. For online chapters it also adds
 * a price tag and a bought or unbought marker, checked against the purchase map given to the
 * constructor. Bind and refresh run the same code.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.core.ChapterInfo;
import com.pelverix.model.OnLineChapterInfo;

import java.util.HashMap;

/**
 * 章节信息Item
 */
public class ChapterInfoHolder extends BaseViewHolder<ChapterInfo, ChapterInfoStatus> {

    TextView chapterView;

    /**
     * Holds the ids of bought online chapters as keys; only containsKey is used and the values are
     * ignored. It is read only when a state exists and the chapter has a positive coin price.
     */
    HashMap<String, String> purchasedMap = null;

    public ChapterInfoHolder(View itemView, Context context,
                             HashMap<String, String> purchasedMap) {
        super(itemView, context);
        this.purchasedMap = purchasedMap;
    }

    @Override
    protected void onInitViews(View item_view) {
        this.chapterView = (TextView) find(R.id.item_chapter_info_tv);

    }

    @Override
    protected void onBindItem() {
        this.bindChapter();
    }

    private void bindChapter() {
        ChapterInfo chapterInfo = this.getItem().getData();
        String text = chapterInfo.getTitle();
        // The online chapter's name, when present, replaces the chapter's own title.
        if (null != chapterInfo.getOnLineChapterInfo()) {
            text = chapterInfo.getOnLineChapterInfo().getName();
        }
        this.chapterView.setText(text);
        ChapterInfoStatus status = this.getItem().getState();
        // With no state, the row gets the default colour and the bare title, with no price tags.
        if (null == status) {
            this.chapterView.setTextColor(resolveColor(R.color.item_list_title));
        } else {
            int color = status.isCurrent() ? resolveColor(R.color.col_action_bar) : resolveColor(R.color.item_list_title);
            this.chapterView.setTextColor(color);

            final OnLineChapterInfo onLineChapterInfo = chapterInfo.getOnLineChapterInfo();
            if (onLineChapterInfo != null) {
                // Example: coin 5 with the id absent from purchasedMap gives "Title[5]-[未购买]" in
                // grey, which overrides the current-chapter colour. With the id present it gives
                // "Title[5]-[已购买]" and keeps the colour set above. A coin of 0 or less adds the
                // free tag instead.
                if (onLineChapterInfo.getCoin() > 0) {
                    text += "[" + onLineChapterInfo.getCoin() + "]";
                    if (!purchasedMap.containsKey(onLineChapterInfo.getId())) {
                        chapterView.setTextColor(resolveColor(R.color.gary_2));
                        text += "-[未购买]";
                    } else {
                        text += "-[已购买]";
                    }
                } else {
                    text += "[免费]";
                }
                this.chapterView.setText(text);
            }
        }

    }

    /**
     * Reads a colour resource through the holder's context, so the context must still be available
     * when binding.
     */
    private int resolveColor(int resId) {
        return getMyContext().getResources().getColor(resId);
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        this.bindChapter();
    }

    @Override
    protected void onDestroy() {
        this.chapterView = null;
    }
}
