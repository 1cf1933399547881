/*
 * Lists UserCenterItemLine entries as generic rows: onInitViewType pairs that class with the
 * item_common_row layout, which FontStyleAdapter also uses, and onCreateViewHolder wraps each row
 * view in a new UserCenterItemLineHolder.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCenterItemLineHolder;
import com.pelverix.model.UserCenterItemLine;

public class CommonRowItemAdapter extends MyBaseAdapter<UserCenterItemLine,Void> {
    public CommonRowItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(UserCenterItemLine.class, R.layout.item_common_row);
    }

    @Override
    protected BaseViewHolder<UserCenterItemLine,Void> onCreateViewHolder(View view, Context context) {
        // The Void type parameter means rows share no status object.
        return new UserCenterItemLineHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
