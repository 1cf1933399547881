/*
 * Lists Category entries with a CategoryStatus: onInitViewType pairs Category with the
 * item_category_list layout, and onCreateViewHolder wraps each row view in a new
 * CategoryListHolder, whose status type matches this adapter's second type parameter.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.CategoryListHolder;
import com.pelverix.holder.CategoryStatus;
import com.pelverix.model.Category;

public class CategoryListAdapter extends MyBaseAdapter<Category,CategoryStatus> {
    public CategoryListAdapter(Context context) {
        super(context);
    }

    @Override
    protected void onInitViewType() {
        addViewType(Category.class, R.layout.item_category_list);
    }

    @Override
    protected BaseViewHolder<Category,CategoryStatus> onCreateViewHolder(View view, Context context) {
        return new CategoryListHolder(view,context);
    }

    @Override
    protected void onDestory() {

    }
}
