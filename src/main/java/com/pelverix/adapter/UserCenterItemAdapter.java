/*
 * Supplies rows for the user center list: each UserCenterItem is inflated from item_user_center
 * and bound by a UserCenterItemHolder, with nothing held that needs release.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UserCenterItemHolder;
import com.pelverix.model.UserCenterItem;

/**
 * 用户中心item适配器
 */
public class UserCenterItemAdapter extends MyBaseAdapter<UserCenterItem, Void> {
	public UserCenterItemAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onInitViewType() {
		// The only registered view type, so every row shares this layout.
		addViewType(UserCenterItem.class, R.layout.item_user_center);
	}

	@Override
	protected BaseViewHolder<UserCenterItem, Void> onCreateViewHolder(View view, Context context) {
		// A new holder is made for each inflated row view and does the actual data binding.
		return new UserCenterItemHolder(view, context);
	}

	@Override
	protected void onDestory() {

	}
}
