/*
 * Converts dip to pixels and scales, wraps and saves bitmaps. The three dip methods all share
 * dipToPx's rounding.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 尺寸换算和位图处理
 */
public class DisplayUtil2 {

	public static int dipToPx(Context context, float dip) {
		// Example: 4 dip at density 2.75 gives (int)(11 + 0.5) = 11 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(Context context, int dip) {
		return dipToPx(context, dip);
	}

	public static int dpToPx(Context context, int dp) {
		return dipToPx(context, dp);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap or a non-positive size returns the input unchanged and allocates nothing.
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		// The final true turns on bilinear filtering for smoother scaling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** 保存为PNG文件，失败时只记录日志 */
	public static void saveBitmap(String filePath, Bitmap bitmap) {
		File file = new File(filePath);
		// Creates any missing parent directories before the file is opened.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			Logger.error("DisplayUtil2", "保存图片失败：" + filePath);
		}
	}

}
