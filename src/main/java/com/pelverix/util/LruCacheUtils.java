/*
 * Keeps decoded bitmaps in two tiers: a byte-bounded LruCache, and a map of at most 15 soft
 * references that receives each bitmap that leaves the LruCache. getBitmap checks the hard tier
 * first, then moves a still-live soft entry back into it. Every access to either tier synchronizes
 * on the lruCache object.
 */
package com.pelverix.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCacheUtils {
	private static LruCacheUtils instance = null;
	private static final int MAX_SOFT_SIZE = 15;//最大条数
	private static LruCache<String, Bitmap> lruCache;
	static LinkedHashMap<String, SoftReference<Bitmap>> softCache;
	
	private LruCacheUtils(){
      //取应用程序最大可用内存的1/8
	  int maxMemory  = (int)(Runtime.getRuntime().maxMemory()/8);
	  //图片缓存大小上限为4MB
	  if(maxMemory > 1024 * 1024 * 4)
		  maxMemory = 1024 * 1024 * 4;
	  lruCache = new LruCache<String, Bitmap>(maxMemory){
		  
		  
		  // LruCache calls this for evictions, removals and replaced values, so each of these
		  // demotes the old bitmap to softCache.
		  protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			onBitmapEvicted(evicted, key, oldValue, newValue);
		}
	  @Override
		protected int sizeOf(String key, Bitmap value) {
			return bitmapSize(key, value);
		}	
		  
		protected int bitmapSize(String key, Bitmap value) {
			// A 100x100 ARGB_8888 bitmap has 400 row bytes and counts 40,000 bytes.
			return value==null?0:value.getRowBytes()*value.getHeight();
		}
		  
	  protected void onBitmapEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			if(oldValue != null){
				synchronized(lruCache){
					softCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
			System.gc();
	  }
	  };
	  // Access order together with removeEldestEntry drops the least recently used reference when
	  // a 16th entry arrives.
	  softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(MAX_SOFT_SIZE, 0.75f, true){
		private static final long serialVersionUID = 4526316197798631957L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
			return size() > MAX_SOFT_SIZE;
		}
	  };
	}
	
	public static LruCacheUtils getInstance(){
		if(instance==null){
			instance = new LruCacheUtils();
		}
		return instance;
	}
	public Bitmap getBitmap(String key){
		//先从.hard cache中查
		synchronized(lruCache){
			Bitmap bitmap = lruCache.get(key);
			if(bitmap != null){
				lruCache.remove(key);
				lruCache.put(key, bitmap);
				return bitmap;
			}
		}
		
		//再从soft cache中查
		// softCache is guarded by lruCache's lock, the one the hard-cache calls hold when they
		// evict into it, so there is one lock order.
		synchronized(lruCache){
			SoftReference<Bitmap> softRef = softCache.get(key);
			if(softRef != null){
				Bitmap bitmap = softRef.get();
				if(bitmap != null){
					lruCache.put(key, bitmap);
					softCache.remove(key);
					return bitmap;
				}else{
					softCache.remove(key);
				}
			}
		}
		
		return null;
	}
	public void putBitmap(String key, Bitmap bitmap){
		if(bitmap != null && key !=null){
			synchronized(lruCache){
				lruCache.put(key, bitmap);
			}
		}
	}
	public void clearCache(){
		lruCache.snapshot();
	    // 直接清空缓存
		lruCache.evictAll();
		
		
		//clear SoftCache
		synchronized(lruCache){
			softCache.clear();
		}
	
		System.gc(); // 通知 gc 垃圾回收一下 
	}

}
