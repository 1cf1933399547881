/*
 * Turns downloaded bytes into a Drawable and writes its bitmap to the cache file that ImageLoader
 * checks for the same url. It then hands the Drawable to the wrapped listener.
 */
package cn.mibetia.gamecenter.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.FilePaths;
import cn.mibetia.gamecenter.util.DisplayUtil2;

/**
 * 下载完成后将图像写入本地缓存，再以Drawable回调。
 */
class CachingBytesListener implements ResourceAsync.BytesListener {

	CachingBytesListener(final Context context, final String url, final ResourceAsync.DrawableListener listener){
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	private final Context context;
	private final String url;
	private final ResourceAsync.DrawableListener listener;

	@Override
	public void onBytesLoaded(String tag, byte[] bytes) {
		// Null bytes, which DownloadTask2 sends after a failure, end here with no callback, and so
		// do bytes that decode to a null Drawable.
		if(bytes != null){
			final Drawable drawable = ImageLoader.toDrawable(bytes);
			if(drawable != null){
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if(bitmap != null){
					// This path must match the one ImageLoader builds for the url, or the saved
					// file would never be found later.
					final String filePath = FilePaths.getImagePath(context, GameCenterConfig.imageDir, url);
					DisplayUtil2.saveBitmap(filePath, bitmap);
				}
				if(listener != null)
					listener.onDrawableLoaded(tag, url, drawable);
			}
		}
	}
	
}
