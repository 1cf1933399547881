/*
 * Builds the game manager screen as a vertical stack: a title bar with a fixed title and a
 * back-style left button, a one-pixel black line, a tab bar spanning the screen width, and a list
 * area that takes the rest of the height. Callers get the title bar, the tab bar and the list
 * container through getters and fill the list area themselves.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

public class GameManagerPageView extends LinearLayout {
	private LinearLayout listLayout;

	public LinearLayout getListviewLayout() {
		return listLayout;
	}

	private TitleBar titleBar;

	private TabBar tabBar;
	/**
	 * Tab bar height, passed through dip2px before use.
	 */
	private final int tabHeight = 45;

	public GameManagerPageView(Context context) {
		super(context);
		initViews(context);
	}

	public TitleBar getTitleBarView() {
		return titleBar;
	}

	public TabBar getCustomHorizontalTab() {
		return tabBar;
	}

	private void initViews(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xffb7b7b7);

		titleBar = new TitleBar(context);
		addView(titleBar);
		// The title text reads as game management. The right button, left image and left empty
		// area are hidden, so only the back button stays on the left.
		titleBar.getTitleTv().setText("游戏管理");
		titleBar.getRightButton().setVisibility(View.GONE);
		titleBar.getLeftImg().setVisibility(View.GONE);
		titleBar.getLeftButton().setImageDrawable(LayoutUtils.createStateDrawable(
				BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_title_bar_back_nor.png"),
				BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_title_bar_back_sel.png")));
		titleBar.getLeftButton().setBackgroundColor(
				android.graphics.Color.TRANSPARENT);
		titleBar.getLeftEmptyLayout().setVisibility(View.GONE);
		LinearLayout lineView = LayoutUtils.createColoredRowLayout(context,
				1, Color.BLACK);
		addView(lineView);

		// The context must be an Activity, or this cast throws ClassCastException. The full
		// display width is used even if this view is narrower.
		int screenWidth = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth();

		tabBar = new TabBar(context, screenWidth,
				DisplayUtil2.dip2px(context, tabHeight), 2, 1);
		addView(tabBar);

		// As the last child with MATCH_PARENT height, it fills whatever is left below the tab bar;
		// centre gravity keeps a small child in the middle.
		listLayout = new LinearLayout(context);
		listLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listLayout.setLayoutParams(listLp);
		addView(listLayout);
	}
}
