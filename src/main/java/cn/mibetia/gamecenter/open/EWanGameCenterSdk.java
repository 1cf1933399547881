/*
 * Public entry point of the game-center SDK. entryGameCenter stores the partner and entry position
 * in GameCenterConfig, then opens GameCenterActivity. Each of the four list getters runs the same
 * two steps: requestAd initialises config as Common and loads the server config, and only on
 * success does loadAd fetch that channel's list, from CacheManager if present, otherwise from the
 * server. Every failure path reports null to the listener instead of an error code. getImageBitmap
 * and adClickEvent delegate directly to ImageCache and AdItemRouter.
 */
package cn.mibetia.gamecenter.open;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import cn.mibetia.gamecenter.config.ChannelType;
import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AdItemRouter;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.bean.AdFeedList;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.parse.AdRequestCallback;

/**
 * 掌上游戏中心对外提供接口类
 */
public class EWanGameCenterSdk {

	private static final String TAG = EWanGameCenterSdk.class.getSimpleName();

	/**
	 * 进入游戏中心界面
	 */
	public static void entryGameCenter(Context context, String partnerId,
			EntryPositionType type) {
		GameCenterConfig.init(context, partnerId, type);

		// 启动游戏中心
		Intent intent = new Intent(context, GameCenterActivity.class);
		// NEW_TASK lets this start from a non-Activity context such as the application context,
		// where Android rejects a start without it; CLEAR_TOP drops any activities stacked above
		// an existing GameCenterActivity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Both booleans travel under these literal keys, so the receiving activity must read the
		// same strings.
		intent.putExtra("GameCenterActivity_isShowBackBtn_Tag", true);
		intent.putExtra("is_close_activity_when_error", true);
		context.startActivity(intent);
	}

	/**
	 * 处理点击事件
	 * 
	 * @param item
	 *            数据实体对象 <br>
	 */
	public static void adClickEvent(Context context, EWanAdItem item) {

		// Takes no partner id itself and uses the one in GameCenterConfig, so it depends on that
		// static state being set earlier. One example is a call to entryGameCenter or to a list
		// getter.
		AdItemRouter.handleAdItem(context, GameCenterConfig.partnerId, null,
				item);
	}

	/**
	 * 1：获取游戏中心接口返回的货架列表数据
	 */
	public static void getBookrackAdData(final Context context,
			String partnerId, final EWanPublicAdDataListener listener) {
		requestAd(context, partnerId, new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {
				// The config response is ignored; loading it only gates the list request, so a
				// config failure skips loadAd entirely.
				loadAd(context, ChannelType.Bookrack, listener);

			}

			@Override
			public void onFailure(int errorCode, String error) {
				if (listener != null) {
					// Callers must treat a null list as "no data", since the error code and
					// message are dropped here.
					listener.callback(null);
				}
			}
		});
	}

	/**
	 * 2：获取游戏中心接口的热门推荐列表
	 */
	public static void getHotAdData(final Context context, String partnerId,
			final EWanPublicAdDataListener listener) {
		requestAd(context, partnerId, new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {

				loadAd(context, ChannelType.Hot, listener);

			}

			@Override
			public void onFailure(int errorCode, String error) {
				if (listener != null) {
					listener.callback(null);
				}
			}

		});

	}

	/**
	 * 3：获取游戏中心接口的编辑推荐列表
	 */
	public static void getRecommendAdData(final Context context,
			String partnerId, final EWanPublicAdDataListener listener) {
		requestAd(context, partnerId, new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {

				loadAd(context, ChannelType.Recommend, listener);
			}

			@Override
			public void onFailure(int errorCode, String error) {
				if (listener != null) {
					listener.callback(null);
				}
			}

		});

	}

	/**
	 * 4：获取游戏中心接口的专题推荐列表
	 */
	public static void getSubjectAdData(final Context context,
			String partnerId, final EWanPublicAdDataListener listener) {
		requestAd(context, partnerId, new AdRequestCallback() {

			@Override
			public void onSuccess(AdResponse response) {

				loadAd(context, ChannelType.Subject, listener);
			}

			@Override
			public void onFailure(int errorCode, String error) {
				if (listener != null) {
					listener.callback(null);
				}
			}

		});

	}

	/**
	 * Package-private shared step for all four channels; ChannelType.idOf turns the channel into
	 * the numeric type id used both as the cache key and as the server request parameter.
	 */
	static void loadAd(final Context context, ChannelType channelType,
			final EWanPublicAdDataListener listener) {
		int typeId = ChannelType.idOf(channelType);

		CacheManager cacheManager = CacheManager.getInstance();

		AdFeedList feedResponse = cacheManager.getAdRecord(typeId);
		// On a cache hit the listener is called synchronously, with no network request.
		if (feedResponse != null) {
			if (listener != null) {
				listener.callback(feedResponse.getItems());
			}
		} else {
			ServerRequests.requestAdsByType(context, typeId,
					new AdRequestCallback() {

						@Override
						public void onSuccess(AdResponse response) {

							if (listener != null) {
								// Assumes requestAdsByType always answers with an AdFeedList; any
								// other AdResponse subtype would throw ClassCastException here.
								// The fetched list is not written back to CacheManager in this
								// method.
								AdFeedList feedResponse = (AdFeedList) response;
								listener.callback(feedResponse.getItems());
							}
						}

						@Override
						public void onFailure(int errorCode, String error) {
							if (listener != null) {
								listener.callback(null);
							}

						}
					});
		}
	}

	private static void requestAd(Context context, String partnerId,
			final AdRequestCallback callBack) {
		// Always uses the Common position, whatever list is being asked for, so it overwrites any
		// position set earlier by entryGameCenter.
		GameCenterConfig.init(context, partnerId, EntryPositionType.Common);
		ServerRequests.loadConfig(context, callBack);

	}

	/**
	 * 根据url获取图片bitmap对象
	 */
	public static void getImageBitmap(Context context, String url,
			final getImageListener listener) {

		// The URL doubles as the cache key, so two requests for the same URL share one cache
		// entry.
		ImageCache.getInstance().loadImage(context, url, url,
				new ImageCache.ImageLoadCallback() {
					@Override
					public void onImageLoaded(String url, String cacheKey,
							final Bitmap bitmap) {
						if (listener != null) {
							listener.onData(bitmap);
						}

					}
				});

	}

	public interface getImageListener {
		void onData(Bitmap bitmap);
	}

}
