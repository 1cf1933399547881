/*
 * Groups the callback interfaces for asynchronous loads. Each one passes back the caller's tag, so
 * one listener can tell its requests apart.
 */
package cn.mibetia.gamecenter.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 外部资源异步加载的回调接口。
 *
 */
public class ResourceAsync {

	/**
	 * 加载byte数组回调
	 */
	public interface BytesListener {
		/**
		 * bytes is null when the download failed or the URL was empty.
		 */
		void onBytesLoaded(String tag, byte[] bytes);
	}

	/**
	 * 加载Drawable的回调
	 */
	public interface DrawableListener {
		void onDrawableLoaded(String tag, String url, Drawable drawable);
	}

	/**
	 * 加载Bitmap的回调
	 */
	public interface BitmapListener {
		void onBitmapLoaded(String tag, String url, Bitmap bitmap);
	}

	/**
	 * 加载字符串内容的回调
	 */
	public interface StringListener {
		void onStringLoaded(String tag, String content);
	}

}
