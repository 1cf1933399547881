/*
 * Converts dp to pixels using the system display density rather than any Context's.
 */
package cn.mibetia.gamecenter.util;

import android.content.res.Resources;

/**
 * 按屏幕密度换算的尺寸
 */
public class DensityUtil {

	public static int scaleSize(int dp) {
		// Adds 0.5 before truncating, which rounds positive values: 10 dp at density 1.5 gives
		// (int)15.5 = 15.
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

}
