/*
 * Derives a half-screen content width from the display width minus fixed dp paddings, and scales
 * banner sizes from it.
 */
package cn.mibetia.gamecenter.helper;

import android.app.Activity;
import android.content.Context;

import cn.mibetia.gamecenter.util.DisplayUtil2;

public class LayoutSizes {
	private final static int PADDING_DP = 2;
	private final static int MARGIN_DP = 2;

	/**
	 * 获取边距、留白等
	 */
	public static int getPaddingDp() {
		return PADDING_DP;
	}

	public static int getMarginDp() {
		return MARGIN_DP;
	}

	public static int getContentWidth(Context context) {
		// The context must be an Activity or this cast throws ClassCastException.
		int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		// Integer math truncates. Example: width 1080 px with 2 dp at 6 px gives (1080 - 12 - 6) /
		// 2 = 531. The banner is then 531 * 13 / 14 = 493 wide and 531 * 7 / 13 = 285 high.
		int contentWidth = (screenWidth - 2
				* DisplayUtil2.dipToPx(context, PADDING_DP)
				- DisplayUtil2.dipToPx(context, MARGIN_DP)) / 2;
		return contentWidth;
	}

	public static int getBannerWidth(Context context){
		return getContentWidth(context) * 13 / 14;
	}

	public static int getBannerHeight(Context context){
		return getContentWidth(context) * 7 / 13;
	}
}
