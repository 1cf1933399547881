/*
 * Binds one FontTheme row: an oval filled with the theme's background colour and outlined in its
 * text colour, a check image over it when the row's FontThemeStatus is checked, and the theme name
 * in the text colour. The base holder calls onInitViews to look up the two views, then onBindItem.
 * onRefreshView simply rebinds, and onDestroy drops the view references.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.model.FontTheme;

/**
 * One colour theme in the reader's style panel: a circle in the theme's background with its
 * name in the theme's text colour; the theme in use carries a check mark.
 */
public class FontThemeHolder extends BaseViewHolder<FontTheme, FontThemeStatus> {

    ImageView circleView;

    TextView nameView;

    public FontThemeHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        circleView = find(R.id.item_fotn_theme_circle_image_view);
        nameView = find(R.id.item_fotn_theme_circle_text_view);
    }

    @Override
    protected void onBindItem() {
        FontTheme theme = getItem().getData();
        FontThemeStatus status = getItem().getState();
        // A new drawable is built on every bind, so no two rows share one mutable background; the
        // stroke width of 2 is in raw pixels, not dp.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(theme.getBgColor());
        circle.setStroke(2, theme.getTextColor());
        circleView.setBackgroundDrawable(circle);
        // A null status counts as unchecked.
        boolean checked = status != null && status.isChecked();
        // Resource id 0 clears the image, so a reused row that was checked loses its mark when
        // bound to an unchecked theme.
        circleView.setImageResource(checked ? R.drawable.icon_font_theme_check : 0);
        nameView.setText(theme.getName());
        nameView.setTextColor(theme.getTextColor());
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
        circleView = null;
        nameView = null;
    }
}
