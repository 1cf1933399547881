/*
 * Loads the image for a url from its local cache file if that file exists, and otherwise downloads
 * it. A cache hit decodes the file and calls the listener synchronously on the caller's thread. A
 * miss starts DownloadTask2 with a CachingBytesListener, which saves the image and reports later
 * on the main thread. loadBitmap reuses loadDrawable for misses by wrapping its listener in
 * DrawableToBitmapListener.
 */
package cn.mibetia.gamecenter.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.FilePaths;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * 此类为图像资源的异步加载方法类。
 *
 */
public class ImageLoader {


    /**
     * 加载内容为Drawable的方法。
     */
    public static void loadDrawable(Context context, String tag, String url, ResourceAsync.DrawableListener listener){
        // Arguments are checked up front, so a bad call throws at once instead of failing inside a
        // later callback.
        if(context == null){
            throw new IllegalArgumentException("Context can not be null!");
        }
        if(url == null){
            throw new IllegalArgumentException("url can not be null!");
        }
        if(listener == null){
            throw new IllegalArgumentException("ResourceAsync.DrawableListener can not be null");
        }

        final String filePath = FilePaths.getImagePath(context, GameCenterConfig.imageDir, url);
        File file = new File(filePath);
        if(file.exists()){
            try{
                Bitmap bitmap = BitmapLoader.decodeFile(filePath);
                Drawable drawable = DisplayUtil2.bitmapToDrawable(bitmap);
                listener.onDrawableLoaded(tag, url, drawable);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // The caching listener writes the file this branch found missing, so the next request
            // for the same url takes the cache path.
            ResourceAsync.BytesListener bytesListener = new CachingBytesListener(context, url, listener);
            new DownloadTask2(tag, bytesListener).execute(url);
        }
    }

    /**
     * 加载内容为Bitmap的方法。
     */
    public static void loadBitmap(Context context, String tag, String url, ResourceAsync.BitmapListener listener){
        if(context == null){
            throw new IllegalArgumentException("Context can not be null!");
        }
        if(url == null){
            throw new IllegalArgumentException("url can not be null!");
        }
        if(listener == null){
            throw new IllegalArgumentException("ResourceAsync.DrawableListener can not be null");
        }

        final String filePath = FilePaths.getImagePath(context, GameCenterConfig.imageDir, url);
        File file = new File(filePath);
        if(file.exists()){
            try{
                Bitmap bitmap = BitmapLoader.decodeFile(filePath);
                listener.onBitmapLoaded(tag, url, bitmap);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // loadDrawable checks the file again and downloads on a miss; the bitmap arrives
            // through the adapter after the file is saved.
            ResourceAsync.DrawableListener drawableListener = new DrawableToBitmapListener(listener);
            loadDrawable(context, tag, url, drawableListener);
        }
    }

	/**
	 * byte[]转为Drawable对象
	 */
	public static Drawable toDrawable(byte[] bytes){
		if(bytes == null)
			throw new IllegalArgumentException("bytes can not be null.");
		// Decodes from an in-memory stream; CachingBytesListener treats a null return as bytes
		// that could not be decoded.
		return Drawable.createFromStream(new ByteArrayInputStream(bytes), "");
	}

}
