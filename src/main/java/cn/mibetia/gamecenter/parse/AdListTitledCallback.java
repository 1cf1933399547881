/*
 * Builds an AdPopupList from the "record" array of an ad response. Each record becomes an
 * EWanAdItem and, unlike the other ad list callbacks, also carries an "adstitle" value. On an OK
 * status the list goes to CacheManager.setNoticeInfo and then to listener.onSuccess. A non-OK
 * status reports the server's "error" code, and unreadable JSON reports
 * ErrorMessages.ERROR_CODE_AUTH with the parse message.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.bean.AdPopupList;
import cn.mibetia.gamecenter.util.StringUtil2;
import cn.mibetia.gamecenter.open.EWanAdItem;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdListTitledCallback implements ResponseCallback {

	private Context context;
	private AdRequestCallback listener;

	/**
	 * @param context
	 * @param listener
	 */
	public AdListTitledCallback(Context context, AdRequestCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onResponse(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponse(String result, Object obj) {

		// A non-empty body is URL-decoded as UTF-8, and the original text is kept if that fails.
		if (!StringUtil2.isEmpty(result)) {
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// All keys are required: any absent or mistyped field throws and ends in the catch block,
		// with no partial list delivered.
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			
			AdPopupList adPopup = new AdPopupList();
			adPopup.setStatus(status);

			if(ErrorMessages.CODE_OK == status){
				JSONArray array = jsonObject.getJSONArray("record");
				
				List<EWanAdItem> items = new ArrayList<EWanAdItem>();
				for (int i = 0; i < array.length(); i++) {
					EWanAdItem item = new EWanAdItem();

					JSONObject adJson = array.getJSONObject(i);
					
					item.setAdsid(adJson.getString("adsid"));
					item.setImageurl(adJson.getString("imageurl"));
					item.setDownloadurl(adJson.getString("downloadurl"));
					item.setTotype(adJson.getInt("totype"));
					item.setGameid(adJson.getInt("gameid"));
					item.setPacketid(adJson.getString("packetid"));
					item.setPackagename(adJson.getString("packetname"));
					item.setMid(adJson.getInt("mid"));
					// "adstitle" is required here, so a record without a title fails the whole
					// response.
					item.setAdstitle(adJson.getString("adstitle"));
					item.setName(adJson.getString("gamename"));
					item.setImageWidth(adJson.getInt("imgw"));
					item.setImageHeight(adJson.getInt("imgh"));
					
					items.add(item);
				}
				adPopup.setItems(items);
				
				// The popup list is cached before the listener is notified.
				CacheManager.getInstance().setNoticeInfo(context, adPopup);

				listener.onSuccess(adPopup);
			}
			else{
                // A missing "error" key here also lands in the JSONException handler.
                int errorCode = jsonObject.getInt("error");
                adPopup.setErrorCode(errorCode);

				listener.onFailure(adPopup.getErrorCode(), "");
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
		// Transport failures are passed through with the caller's code.
		listener.onFailure(errorCode, e.getMessage());
	}

}
