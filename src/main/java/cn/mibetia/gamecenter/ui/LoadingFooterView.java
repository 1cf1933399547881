/*
 * Footer shown at the bottom of a paging list: a spinner and a loading text side by side, centred
 * on white. The inner row has a fixed height from dip2px(footerHeight) and wraps its width. The
 * outer layout keeps whatever params its list gives it and centres that row.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DisplayUtil2;

public class LoadingFooterView extends LinearLayout {
	/**
	 * Row height, passed through dip2px before use.
	 */
	private final int footerHeight = 70;

	public LoadingFooterView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.WHITE);

		LinearLayout sub = new LinearLayout(context);
		LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				DisplayUtil2.dip2px(context, footerHeight));
		sub.setLayoutParams(subLp);
		sub.setOrientation(HORIZONTAL);
		sub.setGravity(Gravity.CENTER);

		addView(sub);

		ProgressBar loadingPb = new ProgressBar(context);
		loadingPb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sub.addView(loadingPb);

		TextView loadingText = new TextView(context);
		// Fixed text meaning loading.
		loadingText.setText("正在加载...");
		loadingText.setTextColor(Color.BLACK);
		loadingText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		sub.addView(loadingText);
	}
}
