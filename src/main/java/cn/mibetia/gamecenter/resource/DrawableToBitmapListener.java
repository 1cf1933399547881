/*
 * Adapts a DrawableListener call into a BitmapListener call by taking the bitmap out of the
 * Drawable. The Drawable must be a BitmapDrawable, or the cast throws.
 */
package cn.mibetia.gamecenter.resource;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class DrawableToBitmapListener implements ResourceAsync.DrawableListener {

	DrawableToBitmapListener(final ResourceAsync.BitmapListener listener){
		this.listener = listener;
	}

	private final ResourceAsync.BitmapListener listener;

	@Override
	public void onDrawableLoaded(String tag, String url, Drawable drawable) {
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		listener.onBitmapLoaded(tag, url, bitmap);
	}
	
}
