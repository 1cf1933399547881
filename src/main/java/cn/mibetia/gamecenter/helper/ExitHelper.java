/*
 * Opens ExitActivity with a title and, when the promo cache holds items, its first item. The
 * caller's click listener is kept in a static field for getExitClickListener. With an empty cache
 * it starts a config load followed by a gift-list load, but still opens the activity at once with
 * a null item.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.mibetia.gamecenter.activity.ExitActivity;
import cn.mibetia.gamecenter.bean.AdBannerList;
import cn.mibetia.gamecenter.bean.AdResponse;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.parse.AdRequestCallback;

public class ExitHelper {

	/**
	 * Shared static state, replaced on every showExitDialog call and null before the first.
	 */
	private static View.OnClickListener exitClickListener;

	public static void showExitDialog(final Context context, String title,
			View.OnClickListener clickListener) {
		exitClickListener = clickListener;

		AdBannerList list = CacheManager.getInstance().getPromoInfo();

		EWanAdItem info = null;
		if (list == null) {

			// 缓存中没有数据时，先加载配置再加载礼包列表
			ServerRequests.loadConfig(context, new AdRequestCallback() {

				@Override
				public void onSuccess(AdResponse response) {
					// Requested only after the config load succeeds; both callbacks are empty and
					// never assign info.
					ServerRequests.loadGiftList(context, new AdRequestCallback() {

						@Override
						public void onSuccess(AdResponse response) {
						}

						@Override
						public void onFailure(int errorCode, String errorMessage) {
						}
					});
				}

				@Override
				public void onFailure(int errorCode, String errorMessage) {
				}

			});

		} else {
			if (list.getItems() != null && list.getItems().size() > 0) {
				// Only the first cached item is shown; an empty item list leaves info null.
				info = list.getItems().get(0);
			}
		}

		Intent intent = new Intent(context, ExitActivity.class);

		// NEW_TASK lets a context that is not an Activity start the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Falls back to a fixed prompt when StringUtil2.isEmpty reports the title empty.
		if (StringUtil2.isEmpty(title)) {
			intent.putExtra("title", "您确定退出吗？");
		} else {
			intent.putExtra("title", title);
		}

		intent.putExtra("item", info);

		context.startActivity(intent);
	}

	public static View.OnClickListener getExitClickListener() {
		return exitClickListener;
	}
}
