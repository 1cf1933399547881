/*
 * Parses a game list response into a GiftList. After decoding and the status check, every object
 * in the "game" array becomes a CategoryItem with id, image, name, type, description, score and
 * packet id. The list is cached through CacheManager.setUpdateInfo and then passed to
 * listener.onSuccess. A non-OK status reports the server's "error" code. Malformed JSON reports
 * ErrorMessages.ERROR_CODE_AUTH with the parser message.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.model.CategoryItem;
import cn.mibetia.gamecenter.bean.GiftList;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListCallback implements ResponseCallback {

	private Context context;
	private AdRequestCallback listener;

	/**
	 * @param context
	 * @param listener
	 */
	public GameListCallback(Context context, AdRequestCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onResponse(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponse(String result, Object obj) {

		// Non-empty bodies are URL-decoded as UTF-8; a failed decode keeps the original text.
		if (!StringUtil2.isEmpty(result)) {
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// One try block covers the whole parse, so any missing field in any game rejects the
		// entire list.
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			
			GiftList giftList = new GiftList();
			giftList.setStatus(status);

			if(ErrorMessages.CODE_OK == status){
				// The list is read from "game"; an empty array still succeeds with no items.
				JSONArray array = jsonObject.getJSONArray("game");
				
				List<CategoryItem> listItem = new ArrayList<CategoryItem>();
				for(int i = 0; i < array.length(); i++){
					CategoryItem item = new CategoryItem();
					JSONObject jsonGame = array.getJSONObject(i);

					item.setGameid(jsonGame.getInt("gameid"));
					item.setImageUrl(jsonGame.getString("imgurl"));
					item.setImageId(jsonGame.getInt("imgid"));
					item.setName(jsonGame.getString("name"));
					item.setType(jsonGame.getString("type"));
					item.setDescription(jsonGame.getString("description"));
					// "score" must be numeric because getDouble is used.
					item.setScore(jsonGame.getDouble("score"));
					item.setPacketid(jsonGame.getString("packetid"));

					listItem.add(item);
				}
				giftList.setItems(listItem);
				
				// Caching precedes the success callback.
				CacheManager.getInstance().setUpdateInfo(context, giftList);
				
				listener.onSuccess(giftList);
			}
			else{
                int errorCode = jsonObject.getInt("error");;
                giftList.setErrorCode(errorCode);

				listener.onFailure(giftList.getErrorCode(), "");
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
		// Transport errors keep their code and message.
		listener.onFailure(errorCode, e.getMessage());
	}

}
