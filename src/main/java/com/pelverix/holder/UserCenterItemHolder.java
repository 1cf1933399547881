/*
 * Lays out one personal-centre menu row in one of three shapes chosen by the item type: a blank
 * spacer, a centred exit-login line, or a text row with left and right icons. Every branch sets
 * the visibility of all four views, so a recycled row that changes shape shows nothing from the
 * previous shape. onRefreshView does nothing, so changed data appears only after a rebind.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.ui.imageview.RoundedImageView;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.model.UserCenterItem;
import com.pelverix.model.UserCenterItem.Item_Type;

/**
 * 个人中心
 *
 */
public class UserCenterItemHolder extends BaseViewHolder<UserCenterItem, Void> {

	RoundedImageView iconView = null;

	ImageView rightIconView = null;

	TextView textView;

	TextView emptyLineView = null;

	/**
	 * Base spacer height in pixels. It is static, computed once from 10dp on the first bind and
	 * shared by all instances.
	 */
	private static int emptyLineHeight = 0;

	public UserCenterItemHolder(View itemView, Context context) {
		super(itemView, context);
	}

	@Override
	protected void onInitViews(View item_view) {
		this.iconView = (RoundedImageView) find(R.id.item_user_center_iv);
		this.rightIconView = (ImageView) find(R.id.item_user_center_right_iv);
		this.textView = (TextView) find(R.id.item_user_center_tv);
		this.emptyLineView = (TextView) find(R.id.item_user_center_tv_empty_line);
	}

	@Override
	protected void onBindItem() {
		if (emptyLineHeight == 0) {
			emptyLineHeight = ScreenUtil.dip2px(getMyContext(), 10);
		}

		UserCenterItem userCenterItem = this.getItem().getData();
		if (userCenterItem.getItemType() == Item_Type.empty_line) {
			this.emptyLineView.setVisibility(View.VISIBLE);

			int lineH = emptyLineHeight;
			// A spacer whose extra type equals the exit_login ordinal is twice the base height.
			// For example, if the base comes out as 30px, the spacer is 60px.
			if (userCenterItem.getExtraType() == Item_Type.exit_login.ordinal()) {
				lineH = emptyLineHeight * 2;
			}
			ViewGroup.LayoutParams lp = emptyLineView.getLayoutParams();
			// A view with no layout params gets new ones with full width. Otherwise only the
			// height is changed and the other params are kept.
			if (null == lp) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineH);
			} else {
				lp.height = lineH;
			}
			this.emptyLineView.setLayoutParams(lp);

			this.iconView.setVisibility(View.GONE);
			this.rightIconView.setVisibility(View.GONE);
			this.textView.setVisibility(View.GONE);
			return;
		}

		this.emptyLineView.setVisibility(View.GONE);
		this.textView.setVisibility(View.VISIBLE);
		this.textView.setText(userCenterItem.getText());
		if (userCenterItem.getItemType() == Item_Type.exit_login) {
			this.textView.setGravity(Gravity.CENTER);
			this.iconView.setVisibility(View.GONE);
			this.rightIconView.setVisibility(View.GONE);
		} else {
			// The gravity is reset here as well, because a reused row may have been centred by the
			// exit-login branch.
			this.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			this.iconView.setImageResource(userCenterItem.getLeftImgId());
			this.rightIconView.setImageResource(userCenterItem.getRightImgId());
			this.iconView.setVisibility(View.VISIBLE);
			this.rightIconView.setVisibility(View.VISIBLE);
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

	}

	@Override
	protected void onDestroy() {

	}

}
