/*
 * Sends the game center's server requests. Each public method fills a map of form fields for one
 * protocol and posts it to ServerUrls.getServerUrl for that protocol. A callback wrapper parses
 * the reply and forwards it to the caller's AdRequestCallback. loadConfig, loadUserProfile,
 * loadBanner and loadGiftList ask CacheManager first and, on a hit, call back at once with the
 * cached value instead of sending anything. Every request goes through the private postRequest
 * overloads, which encode the map as a UTF-8 form body. Only requestConfig adds a sign field.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;

import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.config.ServerUrls;
import cn.mibetia.gamecenter.http.PostRequest;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.bean.GameItem;
import cn.mibetia.gamecenter.bean.TopicList;
import cn.mibetia.gamecenter.util.AppUtils.AppInfo;
import cn.mibetia.gamecenter.util.DisplayUtil;
import cn.mibetia.gamecenter.util.HashUtil;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.NetUtil;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.mibetia.gamecenter.parse.AdListCallback;
import cn.mibetia.gamecenter.parse.AdListPlainCallback;
import cn.mibetia.gamecenter.parse.AdListResponseHandler;
import cn.mibetia.gamecenter.parse.AdListTitledCallback;
import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.parse.BannerListCallback;
import cn.mibetia.gamecenter.parse.ContentCallback;
import cn.mibetia.gamecenter.parse.DownloadIdCallback;
import cn.mibetia.gamecenter.parse.DownloadStatusCallback;
import cn.mibetia.gamecenter.parse.GameDetailCallback;
import cn.mibetia.gamecenter.parse.GameListCallback;
import cn.mibetia.gamecenter.parse.GameListResponseHandler;
import cn.mibetia.gamecenter.parse.ResponseCallback;
import cn.mibetia.gamecenter.parse.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ServerRequests {
	/**
	 * Form field names; each value is used literally as a key in the request body.
	 */
	public final static String PROTOCOL = "protocol";
	public final static String PLAT = "plat";
	public final static String DEVICE_CODE = "devicecode";
	public final static String SDK_VERSION = "sdkversion";
	public final static String SDK_VERSION_ID = "sdkversionid";
	public final static String MODEL = "model";
	public final static String SYS_VERSION = "sysversion";
	public final static String APP_ID = "appid";
	public final static String IMEI = "imei";
	public final static String IMSI = "imsi";
	public final static String MAC = "mac";
	public final static String IOS_FLAG = "iosflag";
	public final static String CUSTOM_INFO = "custominfo";
	public final static String PAGE = "page";
	public final static String GAME_ID = "gameid";
	public final static String IMG_ID = "imgid";
	public final static String TYPE = "type";
	public final static String DOWN_ID = "downid";
	public final static String PACKAGE_NAME = "packagename";
	public final static String GAME_VERSION = "gameversion";
	public final static String POSITION = "position";
	public final static String PACKET_ID = "packetid";

	public final static String SIGN = "sign";
	public final static String APP_VERSION = "appversion";

	public final static String TO_TYPE = "totype";
	public final static String DATA_TYPE = "datatype";
	public final static String MID = "mid";
	// 广告id
	public final static String ADVERTISE_ID = "advertiseid";
	public final static String NET = "net";

	public final static String ADS_TYPE = "adstype";

	private final static String TAG = ServerRequests.class.getSimpleName();

	/**
	 * 加载配置信息
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loadConfig(final Context context,
			final AdRequestCallback callback) {
		// A cache hit skips the network entirely and calls back synchronously on the caller's
		// thread.
		AdResponse appInfo = CacheManager.getInstance().getGameInfo(context);
		if (appInfo == null) {
			// This wrapper only forwards calls to callback, and skips them when callback is null,
			// as the cached path does.
			requestConfig(context, new AdRequestCallback() {

				@Override
				public void onSuccess(AdResponse response) {
					if (callback != null)
						callback.onSuccess(response);
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {
					if (callback != null)
						callback.onFailure(errorCode, errorMessage);
				}

			});
		} else if (callback != null) {
			// Reads the cache again rather than reusing appInfo; with a null callback a cache hit
			// does nothing.
			callback.onSuccess(CacheManager.getInstance().getGameInfo(context));
		}
	}

	/**
	 * synchronized on ServerRequests.class, so building the map and handing it to PostRequest run
	 * one caller at a time; the reply is handled by ContentCallback.
	 */
	private synchronized static void requestConfig(final Context context,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();

		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110001));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(SDK_VERSION, GameCenterConfig.SDK_VERSION);
		parameterMap.put(SDK_VERSION_ID, String.valueOf(GameCenterConfig.SDK_VERSION_CODE));
		parameterMap.put(MODEL, DisplayUtil.getModel());
		parameterMap.put(SYS_VERSION, DisplayUtil.getSystemVersion());
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(IMEI, DisplayUtil.getImei(context));
		parameterMap.put(IMSI, DisplayUtil.getImsi(context));
		parameterMap.put(MAC, DisplayUtil.getMac(context));
		// iosflag is always sent as "0".
		parameterMap.put(IOS_FLAG, "0");
		parameterMap.put(APP_VERSION, DisplayUtil.getAppVersion(context));

		StringBuilder sb = new StringBuilder();
		// The signed text is the REQUEST_110001 value, a '|' and partnerId. With partnerId "p1",
		// the text hashed is that value followed by "|p1".
		sb.append(ServerUrls.REQUEST_110001).append("|")
				.append(GameCenterConfig.partnerId);
		String sign = sb.toString();
		sign = HashUtil.hash(sign);
		parameterMap.put(SIGN, sign);

		// The explicit overload passes sign false and cache true; ContentCallback wraps the
		// caller's callback.
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110001), parameterMap, false, true,
				new ContentCallback(context, callback));
	}

	/**
	 * 加载游戏列表
	 * 
	 * @param context
	 * @param pageIndex
	 * @param customInfo
	 * @param callback
	 */
	public static void requestPage(final Context context, final int pageIndex,
			final String customInfo, final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110002));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		// customInfo may be null; postRequest then sends it as an empty value.
		parameterMap.put(CUSTOM_INFO, customInfo);
		// The page index goes out as decimal text, for example 2 becomes "2".
		parameterMap.put(PAGE, pageIndex + "");
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110002), parameterMap,
				new GameListCallback(context, callback));
	}

	/**
	 * 获取游戏截图或详情
	 * 
	 * @param context
	 * @param gameId
	 * @param imgId
	 * @param packetId
	 * @param customInfo
	 * @param callback
	 */
	public static void requestGameImage(final Context context, final int gameId,
			final int imgId, final String packetId, final String customInfo,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_111003));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(GAME_ID, gameId + "");
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(CUSTOM_INFO, customInfo);
		parameterMap.put(IMG_ID, imgId + "");
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		parameterMap.put(PACKET_ID, packetId);
		// The position id comes from the configured entry position, and net comes from the current
		// network type.
		parameterMap.put(POSITION,
				EntryPositionType.getId(GameCenterConfig.entryPosition) + "");
		parameterMap.put(NET, NetUtil.getNetType(context));
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_111003), parameterMap,
				new GameDetailCallback(context, gameId, callback));
	}

	/**
	 * 下载统计
	 * 
	 * @param context
	 * @param gameId
	 * @param imgId
	 * @param type
	 * @param downId
	 * @param customInfo
	 * @param callback
	 */
	public static void reportDownload(final Context context, final long gameId,
			final long imgId, final int type, final long downId,
			final String customInfo, final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_111004));
		parameterMap.put(GAME_ID, gameId + "");
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(CUSTOM_INFO, customInfo);
		parameterMap.put(IMG_ID, imgId + "");
		parameterMap.put(TYPE, type + "");
		// Long ids are appended as decimal text.
		parameterMap.put(DOWN_ID, downId + "");
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		parameterMap.put(POSITION,
				EntryPositionType.getId(GameCenterConfig.entryPosition) + "");
		parameterMap.put(NET, NetUtil.getNetType(context));
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_111004), parameterMap,
				new DownloadStatusCallback(context, callback));
	}

	/**
	 * 游戏更新检测
	 * 
	 * @param context
	 * @param callback
	 */
	public static void checkUpdates(final Context context,
			final AdRequestCallback callback) {

		// packetIds is indexed by the same counter i that walks the installed-app map. Element i
		// therefore pairs with the i-th entry the map's iterator yields, and an app whose packet
		// id is empty is left out.
		String[] packetIds = CacheManager.getInstance().getPacketIds(context);
		StringBuilder packageNames = new StringBuilder();
		StringBuilder versionCodes = new StringBuilder();
		StringBuilder packetIdStr = new StringBuilder();

		int i = 0;
		// The iteration order of this map decides which packet id each installed app is paired
		// with.
		Map<String, AppInfo> appsMap = InstalledAppScanner.getInstance(context)
				.getAppMap();

		Iterator<Entry<String, AppInfo>> ite = appsMap.entrySet().iterator();
		Entry<String, AppInfo> entry = null;

		while (ite.hasNext()) {
			entry = ite.next();

			if (!StringUtil2.isEmpty(packetIds[i])) {
				// Each kept app adds one item and a trailing comma to all three strings, keeping
				// them aligned. Two apps give, for example, "a,b,", "3,5," and "p1,p2,".
				packageNames.append(entry.getValue().packageName).append(",");
				versionCodes.append(entry.getValue().version).append(",");
				packetIdStr.append(packetIds[i]).append(",");
			}

			i++;
		}

		String packages = packageNames.toString();
		String versions = versionCodes.toString();
		String packets = packetIdStr.toString();

		// The three strings are appended together, so they are empty or non-empty together; empty
		// means no app qualified.
		if (!StringUtil2.isEmpty(packages) && !StringUtil2.isEmpty(versions)
				&& !StringUtil2.isEmpty(packets)) {
			requestUpdates(context, packages, versions, packets, callback);
		} else {
			Logger.e(TAG, "本地没有安装启航游戏，没有需要更新的游戏！");
			// With a null callback the empty result is neither cached nor delivered.
			if (callback != null) {
				// An empty TopicList with status CODE_OK is cached as category info and delivered
				// as a success, so callers see "no updates" as an ordinary empty reply.
				TopicList categoryList = new TopicList();
				categoryList.setStatus(ErrorMessages.CODE_OK);
				categoryList.setItems(new ArrayList<>());
				CacheManager.getInstance().setCategoryInfo(context,
						categoryList);
				callback.onSuccess(categoryList);
			}
		}
	}

	/**
	 * 发送更新请求
	 * 
	 * @param context
	 * @param packages
	 * @param versionCodes
	 * @param packetIds
	 * @param callback
	 */
	private static void requestUpdates(final Context context,
			final String packages, final String versionCodes,
			final String packetIds, final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110005));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		parameterMap.put(PACKAGE_NAME, packages);
		parameterMap.put(GAME_VERSION, versionCodes);
		parameterMap.put(PACKET_ID, packetIds);
		// cache is passed as false here, while every other request in this class passes true.
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110005), parameterMap, true,
				false, new GameListResponseHandler(context, callback));
	}

	/**
	 * 获取入口
	 * 
	 * @param context
	 * @param position
	 * @param callback
	 */
	public static void requestEntry(final Context context,
			final String position, final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110006));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		// position is sent as given, while the detail and download requests derive it from
		// GameCenterConfig.entryPosition.
		parameterMap.put(POSITION, position);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110006), parameterMap,
				new ResultCallback(context, callback));
	}

	/**
	 * 获取客服信息
	 * 
	 * @param context
	 * @param callback
	 */
	public static void requestServiceInfo(final Context context,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110011));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110011),
				parameterMap, new BannerListCallback(context, callback));
	}

	/**
	 * 加载个人信息条
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loadUserProfile(final Context context,
			final AdRequestCallback callback) {
		// Same cache-first pattern as loadConfig, but the caller's callback, possibly null,
		// reaches requestUserProfile unwrapped.
		AdResponse info = CacheManager.getInstance().getBannerInfo();
		if (info == null) {
			requestUserProfile(context, callback);
		} else if (callback != null) {
			callback.onSuccess(CacheManager.getInstance().getBannerInfo());
		}
	}

	/**
	 * 请求个人信息条
	 * 
	 * @param context
	 * @param callback
	 */
	private static void requestUserProfile(final Context context,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110007));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110007),
				parameterMap, new AdListCallback(context, callback));
	}

	/**
	 * 加载滚动公告
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loadBanner(final Context context,
			final AdRequestCallback callback) {
		// Cache-first on the notice info; a miss sends the REQUEST_110008 request.
		AdResponse info = CacheManager.getInstance().getNoticeInfo();
		if (info == null) {
			requestBanner(context, callback);
		} else if (callback != null) {
			callback.onSuccess(CacheManager.getInstance().getNoticeInfo());
		}
	}

	/**
	 * 加载滚动公告
	 * 
	 * @param context
	 * @param callback
	 */
	private static void requestBanner(final Context context,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110008));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110008), parameterMap,
				new AdListTitledCallback(context, callback));
	}

	/**
	 * 加载礼包列表
	 * 
	 * @param context
	 * @param callback
	 */
	public static void loadGiftList(final Context context,
			final AdRequestCallback callback) {
		// Cache-first on the promo info, the same value ExitHelper reads to pick its item.
		AdResponse list = CacheManager.getInstance().getPromoInfo();
		if (list == null) {
			requestGiftList(context, callback);
		} else if (callback != null) {
			callback.onSuccess(CacheManager.getInstance().getPromoInfo());
		}
	}

	/**
	 * 加载礼包列表
	 * 
	 * @param context
	 * @param callback
	 */
	private static void requestGiftList(final Context context,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110009));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110009), parameterMap,
				new AdListPlainCallback(context, callback));
	}

	/**
	 * 上报点击事件
	 * 
	 * @param context
	 * @param adInfo
	 * @param dataType
	 */
	public static void reportAdClick(final Context context,
			final EWanAdItem adInfo, final int dataType) {
		// Game and mid ids are turned into strings; the ad's own downid goes out as it is.
		reportAdEvent(context, adInfo.getAdsid(), adInfo.getGameid() + "",
				adInfo.getTotype(), dataType, adInfo.getMid() + "",
				adInfo.getDownid(), new AdRequestCallback() {

					@Override
					public void onSuccess(AdResponse response) {
						// Only a zero downid is replaced with the id from the reply, so later
						// click reports for this ad object carry it. The reply must be a GameItem
						// or the cast throws.
						if (adInfo.getDownid() == 0) {
							adInfo.setDwonid(((GameItem) response).getId());
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
					}
				});
	}

	/**
	 * 广告事件上报
	 * 
	 * @param context
	 * @param advertiseId
	 * @param gameId
	 * @param toType
	 * @param dataType
	 * @param mid
	 * @param downId
	 * @param callback
	 */
	public static void reportAdEvent(final Context context,
			final String advertiseId, final String gameId, final int toType,
			final int dataType, final String mid, final int downId,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_110010));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		parameterMap.put(ADVERTISE_ID, advertiseId);
		parameterMap.put(TO_TYPE, toType + "");
		parameterMap.put(DATA_TYPE, dataType + "");
		parameterMap.put(MID, mid);
		parameterMap.put(GAME_ID, gameId);
		// A downId of 0 is sent as "0".
		parameterMap.put(DOWN_ID, downId + "");
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_110010),
				parameterMap, new DownloadIdCallback(context, callback));
	}

	/**
	 * 通过类型请求广告数据
	 * 
	 * @param context
	 * @param type
	 * @param callback
	 */
	public static void requestAdsByType(final Context context, final int type,
			final AdRequestCallback callback) {
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put(PROTOCOL, String.valueOf(ServerUrls.REQUEST_111012));
		parameterMap.put(APP_ID, GameCenterConfig.partnerId);
		parameterMap.put(DEVICE_CODE, DisplayUtil.getDeviceCode(context));
		parameterMap.put(PLAT, GameCenterConfig.sourceId);
		// The type is both sent and given to AdListResponseHandler.
		parameterMap.put(ADS_TYPE, type + "");
		postRequest(context, ServerUrls.getServerUrl(ServerUrls.REQUEST_111012), parameterMap,
				new AdListResponseHandler(context, type, callback));
	}

	/**
	 * POST方式发送请求
	 * 
	 * @param context
	 * @param url
	 * @param parameterMap
	 * @param responseHandler
	 */
	private static void postRequest(final Context context, final String url,
			final Map<String, String> parameterMap,
			final ResponseCallback responseHandler) {
		// The default path passes sign and cache both as true.
		postRequest(context, url, parameterMap, true, true, responseHandler);
	}

	/**
	 * POST方式发送请求
	 * 
	 * @param context
	 * @param url
	 * @param parameterMap
	 * @param sign
	 * @param cache
	 * @param responseHandler
	 */
	private static void postRequest(final Context context, final String url,
			final Map<String, String> parameterMap, final boolean sign,
			final boolean cache, final ResponseCallback responseHandler) {
		PostRequest post = new PostRequest();
		// The parameters are sent as a UTF-8 encoded form body (a=1&b=2). Requests other than
		// 110001 carry no SIGN field, so the sign flag has nothing more to add.
		StringBuilder form = new StringBuilder();
		try {
			// Field order in the body follows HashMap iteration and is not fixed.
			for (Entry<String, String> entry : parameterMap.entrySet()) {
				if (form.length() > 0)
					form.append("&");
				// Keys and values are form-encoded, so a space becomes '+' and '&' becomes %26. A
				// null value is sent empty, for example "custominfo=".
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected; if reached, the body
			// holds only the fields encoded before the failure.
			Logger.e(TAG, e.toString());
		}
		// The body is passed as a string with UTF-8 charset and the cache flag forwarded; the
		// reply reaches responseHandler.
		post.post(context, url, null, form.toString(), null,
				responseHandler, "UTF-8", cache, false);
	}
}
