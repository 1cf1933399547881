/*
 * Supplies rows for a share panel: each ShareItem is inflated from item_share_panel and bound by a
 * UmengShareHolder, with no extra per-row argument.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;

import com.core.sdk.ui.adapter.MyBaseAdapter;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.holder.UmengShareHolder;
import com.pelverix.model.ShareItem;

/**
 * 分享适配器
 */
public class UmengShareAdapter extends MyBaseAdapter<ShareItem, Void> {

	public UmengShareAdapter(Context context) {
		super(context);
	}

	@Override
	protected void onInitViewType() {
		// The only registered view type, so every row uses this one layout.
		addViewType(ShareItem.class, R.layout.item_share_panel);
	}

	@Override
	protected BaseViewHolder<ShareItem, Void> onCreateViewHolder(View view, Context context) {
		// Each inflated row view gets its own holder, which does the binding.
		return new UmengShareHolder(view, context);
	}

	@Override
	protected void onDestory() {

	}
}
