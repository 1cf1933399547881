/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by URL, with its limit counted in
 * bytes. loadBitmap answers from the cache, or on a miss loads synchronously through BitmapLoader
 * and stores the result. loadImage answers from the cache at once, or asks ImageLoader to load in
 * the background and reports to the callback before caching. Null bitmaps are not stored, so a
 * failed load is retried on the next request.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import cn.mibetia.gamecenter.resource.ImageLoader;
import cn.mibetia.gamecenter.resource.ResourceAsync;
import cn.mibetia.gamecenter.util.BitmapLoader;

/**
 * 缓存加载到内存中的图片
 */
public class ImageCache {
	private static ImageCache instance = null;
	// 图片缓存 使用最少使用算法保存加载得到的图片，可以提高图片加载效率
	private LruCache<String, Bitmap> cache = null;

	public interface ImageLoadCallback {
		void onImageLoaded(String category, String url, Bitmap bitmap);
	}

	private ImageCache() {
		long memoryClass = Runtime.getRuntime().maxMemory();
		// maxMemory is in bytes, so a 256 MB heap gives a limit of 33,554,432 bytes.
		int cacheMemory = (int) (memoryClass / 8);
		cache = new LruCache<String, Bitmap>(cacheMemory) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 按图片占用的字节数计算缓存大小
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * LruCache rejects null values, so a failed load is simply not cached.
	 */
	final void cacheBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public Bitmap loadBitmap(Context context, String url) {
		Bitmap bitmap = cache.get(url);

		if (bitmap == null) {
			bitmap = BitmapLoader.loadBitmap(context, url);
			cacheBitmap(url, bitmap);
		}

		return bitmap;
	}

	public void loadImage(Context context, String category, String url,
			final ImageLoadCallback callback) {
		final Bitmap bitmap = cache.get(url);

		if (bitmap != null) {
			if (callback != null) {
				callback.onImageLoaded(category, url, bitmap);
			}
		} else {
			ImageLoader.loadBitmap(context, category, url,
					new ResourceAsync.BitmapListener() {
						@Override
						public void onBitmapLoaded(String category, String url,
								Bitmap bitmap) {
							if (callback != null) {
								callback.onImageLoaded(category, url, bitmap);
							}

							cacheBitmap(url, bitmap);
						}
					});
		}
	}
}
