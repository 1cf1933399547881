/*
 * Routes a tapped ad item to its action. It first reports the click to the server, then branches
 * on the item's totype value. A value of 1 queues a download, 2 enters the game center at the
 * Common entry position, and 3 opens the game details screen; any other value is only logged.
 */
package cn.mibetia.gamecenter.helper;

import android.content.Context;
import android.content.Intent;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.addownload.DownloadManager2;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.open.EWanAdItem;
import cn.mibetia.gamecenter.open.EWanGameCenterSdk;
import cn.mibetia.gamecenter.open.EntryPositionType;

public class AdItemRouter {

	public static final String TAG = AdItemRouter.class.getSimpleName();

	/**
	 * A null item is logged and the method returns before the click report, so nothing is sent.
	 * The cookieValue argument is not read here.
	 */
	public static void handleAdItem(Context context, String partnerId, String cookieValue, EWanAdItem item) {
		if (item == null) {
			Logger.e(TAG, "item \u4e3a\u7a7a");
			return;
		}
		// 上报点击行为
		ServerRequests.reportAdClick(context, item, 1);
		if (item.getTotype() == 1) { // 下载类型
			DownloadManager2.getInstance(context).enqueue(item);
		} else if (item.getTotype() == 2) { // 活动类型
			EWanGameCenterSdk.entryGameCenter(context, partnerId, EntryPositionType.Common);
		} else if (item.getTotype() == 3) { // 直接打开游戏详情页面
			Intent intent = new Intent(context, GameDetailsActivity.class);
			// Starting an activity from a plain Context, rather than an Activity, needs
			// FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP closes the screens above an existing details
			// screen in that task instead of stacking a second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The flag marks the launch as coming from an ad, and the game id, mid and packet id
			// tell the details screen what to show.
			intent.putExtra("is_details_from_ad_activity", true);
			intent.putExtra("ewan_game_id", item.getGameid());
			intent.putExtra("ewan_image_id", item.getMid());
			intent.putExtra("ewan_packet_id", item.getPacketid());
			context.startActivity(intent);
		} else {
			Logger.e(TAG, "\u9519\u8bef\u7684\u8df3\u8f6c\u6807\u8bc6");
		}
	}
}
