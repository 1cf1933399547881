package cn.mibetia.gamecenter.download;

/** 下载相关的常量 */
public class DownloadConstants {

	//下载状态
	public static final int STATE_DOWNLOADED = 50;
	/**
	 * States are compared as plain ints. The full set is 48 to 51 and 53 to 57, with no 52.
	 */
	public static final int STATE_51 = 51;
	public static final int STATE_53 = 53;
	public static final int STATE_STOPPED = 54;
	public static final int STATE_55 = 55;
	public static final int STATE_56 = 56;
	public static final int STATE_INSTALLED = 57;

	//=========================================  消息传递 | 广播 ==========================================
	/** 升级对象包名的key */
	public static final String EXTRA_UPDATE_PACKAGE_NAME = "updateobj_packagename";
	/** 代码的key */
	public final static String EXTRA_CODE = "code";
	/** 下载任务对象的key */
	public final static String EXTRA_DOWNLOAD_OBJ = "downloadobj";
	/**
	 * These are state values like those above, declared after the extra keys rather than with
	 * them.
	 */
	public static final int STATE_48 = 48;
	public static final int STATE_DOWNLOADING = 49;

}
