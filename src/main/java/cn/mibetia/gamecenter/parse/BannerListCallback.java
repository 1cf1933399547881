/*
 * Parses a banner response into an AdGroupList. It URL-decodes the body and checks "status"; on
 * success it maps every element of the "banner" array to a PacketInfo holding a game id, image
 * url, image id and packet id. The result is cached through CacheManager.setDetailInfo and then
 * handed to listener.onSuccess. A non-OK status forwards the server's "error" code, and a JSON
 * failure forwards ErrorMessages.ERROR_CODE_AUTH with the parser message.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.model.PacketInfo;
import cn.mibetia.gamecenter.bean.AdGroupList;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerListCallback implements ResponseCallback {

	private Context context;
	private AdRequestCallback listener;

	/**
	 * @param context
	 * @param listener
	 */
	public BannerListCallback(Context context, AdRequestCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onResponse(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponse(String result, Object obj) {

		// The decode is skipped for an empty body; on a decoding error, parsing continues with the
		// raw string.
		if (!StringUtil2.isEmpty(result)) {
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			
			AdGroupList adgroup = new AdGroupList();
			adgroup.setStatus(status);

			if(ErrorMessages.CODE_OK == status){
				// The array key here is "banner", not "record". A missing key throws, while an
				// empty array gives an empty but successful list.
				JSONArray array = jsonObject.getJSONArray("banner");
				
				List<PacketInfo> tempItems = new ArrayList<PacketInfo>();
				for (int i = 0; i < array.length(); i++) {
					PacketInfo item = new PacketInfo();

					JSONObject adJson = array.getJSONObject(i);
					
					item.setGameid(adJson.getInt("gameid"));
					// The image URL comes from "imgurl" and the image id from "imgid".
					item.setImageUrl(adJson.getString("imgurl"));
					item.setImageId(adJson.getInt("imgid"));
					item.setPacketid(adJson.getString("packetid"));
					
					tempItems.add(item);
				}
				adgroup.setItems(tempItems);
				
				// The cache is updated before the success callback.
				CacheManager.getInstance().setDetailInfo(context, adgroup);

				listener.onSuccess(adgroup);
			}
			else{
                // The failure path requires an "error" key.
                int errorCode = jsonObject.getInt("error");;
                adgroup.setErrorCode(errorCode);

				listener.onFailure(adgroup.getErrorCode(), "");
			}

		} catch (JSONException e) {
			e.printStackTrace();

            listener.onFailure(ErrorMessages.ERROR_CODE_AUTH, e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onError(int, java.lang.Exception)
	 */
	@Override
	public void onError(int errorCode, Exception e) {
		// Forwards transport errors with their own code.
		listener.onFailure(errorCode, e.getMessage());
	}

}
