/*
 * Parses an ad list response body into an AdFeedList and reports it to an AdRequestCallback.
 * onResponse URL-decodes the body and reads its status. On CODE_OK it builds one EWanAdItem per
 * entry of the record array, caches the list in CacheManager under the position given at
 * construction, then calls onSuccess. Any other status is passed on as the body's error code, and
 * transport errors arriving through onError go straight to onFailure.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.JsonUtils;
import cn.mibetia.gamecenter.bean.AdFeedList;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.open.EWanAdItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListResponseHandler implements ResponseCallback {

	private Context context;
	private int position;
	private AdRequestCallback callback;

	public AdListResponseHandler(Context context, int position, AdRequestCallback callback) {
		this.context = context;
		this.callback = callback;
		this.position = position;
	}

	@Override
	public void onResponse(String json, Object obj) {
		// An empty body skips decoding. If decoding throws, the raw text is parsed as is.
		// URLDecoder also turns each plus sign into a space before parsing.
		if (!StringUtil2.isEmpty(json)) {
			try {
				json = URLDecoder.decode(json, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Any JSONException below, from a body that is not a JSON object or a missing required
			// field, is reported as ErrorMessages.ERROR_CODE_AUTH with the parser message.
			JSONObject jsonObject = new JSONObject(json);
			int statusCode = jsonObject.getInt("status");
			AdFeedList resultInfo = new AdFeedList();
			resultInfo.setStatus(statusCode);
			// The list is cached before onSuccess runs, so a callback that looks it up with
			// getAdRecord(position) finds it.
			if (ErrorMessages.CODE_OK == statusCode) {
				JSONArray recordValue = jsonObject.getJSONArray("record");
				List<EWanAdItem> itemList = new ArrayList<EWanAdItem>();
				// Every field except adssummary is required, so one missing or mistyped key in any
				// entry aborts the whole list and nothing is cached. adssummary falls back to an
				// empty string. The package name is read from the packetname key.
				for (int i = 0; i < recordValue.length(); i++) {
					EWanAdItem item = new EWanAdItem();
					JSONObject itemJSONObject = recordValue.getJSONObject(i);
					// 广告标识符
					item.setAdsid(itemJSONObject.getString("adsid"));
					// 图片地址
					item.setImageurl(itemJSONObject.getString("imageurl"));
					// 下载地址
					item.setDownloadurl(itemJSONObject.getString("downloadurl"));
					// 跳转方式
					item.setTotype(itemJSONObject.getInt("totype"));
					// 游戏ID
					item.setGameid(itemJSONObject.getInt("gameid"));
					// 包标识符
					item.setPacketid(itemJSONObject.getString("packetid"));
					// Android包名
					item.setPackagename(itemJSONObject.getString("packetname"));
					item.setMid(itemJSONObject.getInt("mid"));
					// 广告标题
					item.setAdstitle(itemJSONObject.getString("adstitle"));
					// 游戏名称
					item.setName(itemJSONObject.getString("gamename"));
					// 图片宽
					item.setImageWidth(itemJSONObject.getInt("imgw"));
					// 图片高
					item.setImageHeight(itemJSONObject.getInt("imgh"));
					// 广告摘要
					item.setAdssummary(JsonUtils.getStringOrDefault(itemJSONObject, "adssummary", ""));
					itemList.add(item);
				}
				resultInfo.setItems(itemList);
				CacheManager.getInstance().putAdRecord(position, resultInfo);
				callback.onSuccess(resultInfo);
			} else {
				// A failure status must still carry an int error field; otherwise the
				// JSONException path reports ERROR_CODE_AUTH instead. The message passed on is
				// empty.
				resultInfo.setErrorCode(jsonObject.getInt("error"));
				callback.onFailure(resultInfo.getErrorCode(), "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFailure(ErrorMessages.ERROR_CODE_AUTH, e.getMessage());
		}
	}

	@Override
	public void onError(int err, Exception e) {
		// The exception must be non-null here, since its message is read.
		callback.onFailure(err, e.getMessage());
	}

}
