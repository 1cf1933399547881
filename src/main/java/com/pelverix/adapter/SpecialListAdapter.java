/*
 * Lists Special entries: onInitViewType pairs Special with the item_book_special layout, and
 * onCreateViewHolder wraps each row view it is given in a new SpecialListHolder; the Void type
 * parameter means no status object is shared.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.SpecialListHolder;
import com.pelverix.model.Special;

public class SpecialListAdapter extends MyBaseAdapter<Special,Void> {
    public SpecialListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Special.class, R.layout.item_book_special);
    }

    @Override
    protected BaseViewHolder<Special,Void> onCreateViewHolder(View view, Context context) {
        return new SpecialListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
