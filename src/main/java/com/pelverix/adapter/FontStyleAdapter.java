/*
 * Lists FontStyle entries: onInitViewType pairs FontStyle with the item_common_row layout that
 * CommonRowItemAdapter also uses, and onCreateViewHolder wraps each row view in a new
 * FontStyleHolder; the Void type parameter means no status is involved.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.FontStyleHolder;
import com.pelverix.model.FontStyle;

public class FontStyleAdapter extends MyBaseAdapter<FontStyle,Void> {
    public FontStyleAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(FontStyle.class, R.layout.item_common_row);
    }

    @Override
    protected BaseViewHolder<FontStyle,Void> onCreateViewHolder(View view, Context context) {
        return new FontStyleHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
