/*
 * Sets up the Universal Image Loader singleton and shows book, category, special and advert covers
 * through it. Each display method appends an "id" query parameter that names a file in PathUtil's
 * cache directory. The disk cache's file name generator turns that same id into the cached file's
 * name, and ImageDownloaderImpl reads that file directly once it holds data, so a cover is
 * downloaded only once. initImageLoader must run before any display method, because the library
 * throws an IllegalStateException when used before init.
 */
package com.pelverix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelverix.R;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.Category;
import com.pelverix.model.Special;
import com.pelverix.util.old.Utilities;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 类描述：图片加载工具类
 * 
 * 
 */
public class ImageLoaderUtil {

	private static final String TAG = "ImageLoaderUtil";

	/**
	 * 
	 * 功能描述：初始化图片加载器
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// The cache directory is read only at this moment, so PathUtil.initBasePath must already
		// have run for the disk cache to follow a relocated base path.
		File cacheDir = new File(PathUtil.getCacheDir());
		// Four download threads take tasks in arrival order, and the disk cache stores each image
		// under the name that createIdExtractor gives for its URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(200 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCache(
						new UnlimitedDiskCache(cacheDir, null, createIdExtractor())
				).threadPoolSize(4).imageDownloader(new ImageDownloaderImpl(context)).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 创建图片文件命名提取器
	 */
	private static FileNameGenerator createIdExtractor() {
		return new FileNameGenerator() {

			@Override
			public String generate(String productID) {
				String lowID = StringUtil.toLowerCase(productID);

				if (lowID.startsWith("http:") || lowID.startsWith("https:")) {
					Map<String, String> params = parseQueryParams(productID);
					String id = params.get("id");
					// An id that resolves outside the cache directory, such as "../x", yields null
					// instead of a name.
					if (id != null && !isInCacheDir(id)) {
						return null;
					}
					return id;
				}

				// Other schemes get null, and so do http URLs that have no id parameter.
				return null;
			}
		};

	}

	/**
	 * 判断文件名是否位于缓存目录之内
	 */
	private static boolean isInCacheDir(String fileName) {
		try {
			// Both paths are made canonical, which resolves "." and ".." before the comparison.
			// The added separator stops a sibling such as "cache2" from passing as inside "cache",
			// and the directory itself does not count. Any IOException counts as outside.
			File base = new File(PathUtil.getCacheDir()).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}



	/**
	 * 为URL添加参数
	 * 
	 * @param url
	 *            原url
	 * @param name
	 *            参数名
	 * @param value
	 *            参数值
	 * @return 添加参数后的url
	 */
	private static String appendQueryParam(String url, String name, String value) {
		StringBuffer sb = new StringBuffer(url);
		try {
			URL targetUrl = new URL(url);
			String query = targetUrl.getQuery();
			if (query == null || query.trim().length() == 0) {
				sb.append("?" + name + "=" + value);
			} else {
				sb.append("&" + name + "=" + value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * Values are not URL-decoded, and a repeated key keeps its last value. A pair without a
	 * value maps to an empty string. "k=b=c" yields "b".
	 */
	static Map<String, String> parseQueryParams(String url) {
		Map<String, String> params = new HashMap<String, String>();
		try {
			// A malformed URL or a blank query gives an empty map instead of an exception.
			URL targetUrl = new URL(url);
			String query = targetUrl.getQuery();
			if (query == null || query.trim().length() <= 0) {
				return params;
			}
			String[] queries = query.split("&");
			for (String str : queries) {
				String[] arr = str.split("=");
				params.put(arr[0], arr.length > 1 ? arr[1] : "");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 图片加载里配置信息
	 * 
	 */

	private static DisplayImageOptions createDisplayOptions() {
		// Builds a new options object on every call. One default drawable covers loading, an empty
		// URI and failure. Images go to disk but not to memory, and RGB_565 decodes at two bytes
		// per pixel instead of the four that ARGB_8888 uses.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_book_default)
				.showImageForEmptyUri(R.drawable.ic_book_default).showImageOnFail(R.drawable.ic_book_default).cacheInMemory(false).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		return options;
	}

	/**
	 * The three-argument constructor passes connect and read timeouts to BaseImageDownloader; the
	 * other keeps its defaults.
	 */
	public static class ImageDownloaderImpl extends BaseImageDownloader {

		public ImageDownloaderImpl(Context context, int connectTimeout,
				int readTimeout) {
			super(context, connectTimeout, readTimeout);
		}

		public ImageDownloaderImpl(Context context) {
			super(context);
		}

		// 若URL带有id参数且缓存目录中已有对应文件，则直接读取本地文件
		@Override
		public InputStream getStream(String imageUri, Object extra) throws IOException {
			InputStream imageStream = null;
			String imageUrlLow = StringUtil.toLowerCase(imageUri);
			String fileName = null;
			if (imageUrlLow.startsWith("http:")
					|| imageUrlLow.startsWith("https:")) {
				Map<String, String> params = parseQueryParams(imageUri);
				fileName = params.get("id");
			}
			// The id must also stay inside the cache directory. URIs of other schemes never carry
			// an id and always go to the base downloader.
			if (TextUtils.isEmpty(fileName) || !isInCacheDir(fileName)) {
				imageStream = super.getStream(imageUri, extra);
			} else {
				// getCacheDir ends with "/", so this is the same file the disk cache writes for
				// this id.
				String cachePath = PathUtil.getCacheDir() + fileName;
				File cacheFile = new File(cachePath);
				// A cached file of 10 bytes or fewer counts as unusable, and the image is
				// downloaded again.
				if (cacheFile.exists() && cacheFile.length() > 10) {
					imageStream = new FileInputStream(cacheFile);
				} else {
					imageStream = super.getStream(imageUri, extra);
				}
			}

			return imageStream;
		}

	}

	/**
	 * 
	 * 功能描述：显示书籍封面
	 * 
	 * @param resource
	 * @param book
	 *            书
	 * @param imageView
	 */
	public static void displayBookCover(String resource, Book book, ImageView imageView) {
		// The id is the book ID plus "jpgx" with no dot, e.g. book "123" gives "123jpgx", the same
		// name PathUtil.getBookCachePath builds.
		String imageUrl = appendQueryParam(resource, "id", book.getBookID()
				+ "jpgx");
		ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtil.createDisplayOptions());
	}

	/**
	 * 
	 * 功能描述：显示分类封面
	 * 
	 * @param resource
	 * @param category
	 *            分类
	 * @param imageView
	 */
	public static void displayCategoryCover(String resource, Category category,
			ImageView imageView) {
		// Category 4 gives "category_4.jpgx", matching PathUtil.getCategoryCoverPath.
		String imageUrl = appendQueryParam(resource, "id", "category_"
				+ category.getId() + ".jpgx");
		ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtil.createDisplayOptions());
	}

	/**
	 * 
	 * 功能描述：显示专辑封面
	 * 
	 * @param resource
	 * @param special
	 *            专辑
	 * @param imageView
	 */
	public static void displaySpecialCover(String resource, Special special,
			ImageView imageView) {
		// Series 9 gives "spec_9.jpgx", matching PathUtil.getSpecialCoverPath.
		String imageUrl = appendQueryParam(resource, "id", "spec_"
				+ special.getSeriesID() + ".jpgx");
		ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtil.createDisplayOptions());
	}

	/**
	 * 
	 * 功能描述：显示广告封面
	 * 
	 * @param resource
	 * @param item
	 *            ADV
	 * @param imageView
	 */
	public static void displayAdvertCover(String resource,
			AdvertLocationItem item, ImageView imageView) {
		// The id comes from Utilities.toFileKey of the item's cover URL, not from the resource
		// URL.
		String imageUrl = appendQueryParam(resource, "id",
				"adv_loc_" + Utilities.toFileKey(item.getCoverUrl()) + ".jpgx");
		ImageLoader.getInstance().displayImage(imageUrl, imageView, ImageLoaderUtil.createDisplayOptions());
	}

}
