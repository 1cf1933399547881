/*
 * Loads images as Bitmap or Drawable and returns null on any failure. An http or https path is
 * looked up only as a local cached file, at the path FilePaths.getImagePath builds from the image
 * directory and the URL, and is never downloaded here. Any other path is opened from the app's
 * assets. The extra get and load methods are aliases that all end in loadBitmap or loadDrawable.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.FilePaths;

import java.io.File;
import java.io.InputStream;

/**
 * 加载assets中的图片（如 ewangamecentersdk/ewan_logo.png），网络图片从本地缓存文件加载
 */
public class BitmapLoader {

	public static Bitmap loadBitmap(Context context, String path) {
		if (path == null)
			return null;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			File file = new File(FilePaths.getImagePath(context, GameCenterConfig.imageDir, path));
			// A cache miss gives null without a log entry.
			return file.exists() ? decodeFile(file.getPath()) : null;
		}
		InputStream in = null;
		// Asset paths are relative to the assets root.
		try {
			in = context.getAssets().open(path);
			// decodeStream returns null for data it cannot decode without throwing, so that case
			// also gives null with no log.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Logger.error("BitmapLoader", "图片加载失败：" + path);
			return null;
		} finally {
			// Closing is best effort; a close error is ignored so that the decoded bitmap is still
			// returned.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static Bitmap getBitmap(Context context, String path) {
		return loadBitmap(context, path);
	}

	public static Bitmap decodeFile(String filePath) {
		return BitmapFactory.decodeFile(filePath);
	}

	public static Drawable loadDrawable(Context context, String path) {
		Bitmap bitmap = loadBitmap(context, path);
		// Passing the resources lets the drawable size itself by the screen density.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	public static Drawable getDrawable(Context context, String path) {
		return loadDrawable(context, path);
	}

	public static Drawable loadAsset(Context context, String path) {
		return loadDrawable(context, path);
	}

	public static Drawable loadAssetDrawable(Context context, String path) {
		return loadDrawable(context, path);
	}

	public static Drawable getAssetDrawable(Context context, String path) {
		return loadDrawable(context, path);
	}

}
