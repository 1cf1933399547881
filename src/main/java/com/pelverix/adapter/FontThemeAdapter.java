/*
 * Lists FontTheme entries with a FontThemeStatus: onInitViewType pairs FontTheme with the
 * item_font_theme layout, and onCreateViewHolder wraps each row view in a new FontThemeHolder that
 * is typed on the same FontTheme and FontThemeStatus pair.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FontThemeHolder;
import com.pelverix.holder.FontThemeStatus;
import com.pelverix.model.FontTheme;

public class FontThemeAdapter extends MyBaseAdapter<FontTheme,FontThemeStatus> {
    public FontThemeAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(FontTheme.class, R.layout.item_font_theme);
    }

    @Override
    protected BaseViewHolder<FontTheme,FontThemeStatus> onCreateViewHolder(View view, Context context) {
        return new FontThemeHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
