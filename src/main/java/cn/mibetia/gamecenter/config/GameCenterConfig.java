/*
 * Holds the SDK's shared static settings, such as partner number, entry source, storage folder
 * names, version and debug flags, and prepares storage at start-up. init stores the caller's
 * partner number and entry source, refreshes the log flag, then creates the image, APK, update and
 * temp folders under the storage root. Code that reads partnerId or entryPosition sees the
 * defaults until init has run. getDefaultImage lazily loads one placeholder drawable from assets
 * and caches it in a static field.
 */
package cn.mibetia.gamecenter.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.SdkInitializer;
import cn.mibetia.gamecenter.util.StorageUtil;
import cn.mibetia.gamecenter.open.EntryPositionType;

import java.io.File;

/**
 * SDK配置
 * <p>SDK内持久化存储的相关路径配置、常量配置
 * <p>共享包含：路径、文件、初始化参数
 */
public class GameCenterConfig {
	/** SDK全局统一日志TAG */
	public static final String TAG = "EwanGameCenterSdk";

	//下载相关
	/** 日志文件保存的目录 */
	public static final String GAME_LIST_LOG_DIR = "/GameCenterWriteFileLog";

	/** 当前调用SDK的Context */
	public static Context appContext;
	/** 控制台logcat打印Log */
	public static final boolean DEBUG = false;

	/** 当前SDK版本信息 */
	public static final String SDK_VERSION = "1.1.1";
	/** 当前SDK版本的版本号 */
	public static final int SDK_VERSION_CODE = 111;

	/** 最大的重试次数 */
	public static final int MAX_RETRY_COUNT = 8;

	/**
	 * 当前调用SDK的合作方编号
	 * <p>由{@link #init(Context, String, EntryPositionType)}指定
	 */
	public static String partnerId;

	/** 游戏中心标题栏是否显示返回按钮 */
	public static boolean showBackButton = true;
	/** 游戏中心游戏入口来源 */
	public static EntryPositionType entryPosition = EntryPositionType.Common;
	/** 来源ID */
	public static String sourceId = "1";
	/** SDK的图片存储路径位置 */
	public static String imageDir = "ewangamecenter/images";
	/** SDK的APK存储路径位置 */
	public static String apkDir = "ewangamecenter/apk";
	/** APK后缀 */
	public static String APK_SUFFIX = ".edf";
	/** SDK的升级APK存储路径位置 */
	public static String updateDir = "ewangamecenter/updata";
	/** SDK的临时文件存储路径位置 */
	public static String tempDir = "ewangamecenter/temp";
	/** AdApkDir 广告尾页下载目录 */
	public static String adApkDir = "ewangamecenter/adapk";

	//SDK中显示的所有默认图片资源
	/** 默认图片资源 */
	private static Drawable defaultImage = null;

	/**
	 * 获取默认图片资源
	 *
	 * @param context 上下文对象
	 * @return Drawable 默认图片资源
	 */
	public static Drawable getDefaultImage(Context context) {
		// The asset is loaded only on the first call; later calls return the cached object and
		// ignore the context passed. If the load yields null, it is tried again on the next call.
		if (defaultImage == null)
			defaultImage = BitmapLoader.getAssetDrawable(context, "ewangamecentersdk/ewan_game_list_default_img.9.png");
		return defaultImage;
	}

	/**
	 * 配置参数
	 *
	 * @param context      上下文对象
	 * @param partnerId    当前调用SDK的合作方编号
	 * @param entryPosition 游戏中心游戏入口来源
	 */
	public static void init(Context context, String partnerId, EntryPositionType entryPosition) {
		GameCenterConfig.partnerId = partnerId;
		GameCenterConfig.entryPosition = entryPosition;

		SdkInitializer.updateLogFlag(context);

		// Only these four folders are created here; adApkDir is not among them.
		ensureDirectory(context, imageDir);
		ensureDirectory(context, apkDir);
		ensureDirectory(context, updateDir);
		ensureDirectory(context, tempDir);
	}

	/**
	 * 确保文件夹存在
	 *
	 * @param context 上下文对象
	 * @param dir      文件夹名称
	 */
	private static void ensureDirectory(Context context, String dir) {
		Logger.debug(TAG, "检测文件夹:" + dir);
		// Each folder is resolved under StorageUtil.getRootDir, so imageDir becomes
		// <root>/ewangamecenter/images.
		File dirFile = new File(StorageUtil.getRootDir(context), dir);

		if (!dirFile.exists()) {
			Logger.debug(TAG, "文件夹不存在，需要创建文件夹：" + dirFile.getPath());
			// mkdirs also creates missing parent folders. A failure is only logged as a warning,
			// and init carries on to the next folder without an exception.
			if (dirFile.mkdirs()) {
				Logger.debug(TAG, "创建文件夹成功!");
			} else {
				Logger.warn(TAG, "创建文件夹失败!");
			}
		} else {
			Logger.debug(TAG, "文件夹已存在!");
		}
	}
}
