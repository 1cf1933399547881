/*
 * Centred loading box: a black panel containing a grey inner layout that holds a spinner, a spacer
 * and a loading text in a row.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.DisplayUtil2;

public class LoadingView extends LinearLayout {
	public LoadingView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.setGravity(Gravity.CENTER);

		RelativeLayout border = new RelativeLayout(context);
		border.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams borderLp = new RelativeLayout.LayoutParams(
				DisplayUtil2.dip2px(context, 180), DisplayUtil2.dip2px(context, 80));
		border.setLayoutParams(borderLp);
		addView(border);

		LinearLayout bg = new LinearLayout(context);
		bg.setGravity(Gravity.CENTER);
		bg.setOrientation(HORIZONTAL);
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Raw 1-pixel margins, not passed through dip2px, leave a one-pixel edge of the black
		// panel showing around the grey layout at any density.
		bgLp.setMargins(1, 1, 1, 1);
		bg.setLayoutParams(bgLp);
		bg.setBackgroundColor(0xffc9c9c9);
		border.addView(bg);

		ProgressBar loadingPb = new ProgressBar(context);
		TextView loadingText = new TextView(context);
		loadingText.setText("数据加载中...");
		loadingText.setTextColor(Color.BLACK);
		bg.addView(loadingPb);
		// Column layout from LayoutUtils with the argument 10, placed between the spinner and the
		// text.
		bg.addView(LayoutUtils.createColumnLayout(context, 10));
		bg.addView(loadingText);
	}
}
