/*
 * Parses a game detail response into an AppInfo. On an OK status it copies top-level fields and
 * collects each "imgurl" from the objects in "imglist". The result is stored through
 * CacheManager.putGame under the sourceId given at construction, and then passed to
 * listener.onSuccess. A non-OK status reports the server's "error" code, and a parse failure
 * reports ErrorMessages.ERROR_CODE_AUTH.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.bean.AppInfo;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailCallback implements ResponseCallback {

	private Context context;
	private AdRequestCallback listener;
	/**
	 * Key under which the parsed detail is cached; it is fixed for the callback's lifetime.
	 */
	private int sourceId;

	/**
	 * @param context
	 * @param listener
	 */
	public GameDetailCallback(Context context, int sourceId, AdRequestCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.sourceId = sourceId;
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onResponse(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponse(String result, Object obj) {

		// Only a non-empty body is decoded, and the raw text is parsed if decoding throws.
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

			AppInfo appInfo = new AppInfo();
			appInfo.setStatus(status);

			if(ErrorMessages.CODE_OK == status){
				appInfo.setIconUrl(jsonObject.getString("iconurl"));
				appInfo.setDownloadUrl(jsonObject.getString("downloadurl"));
				appInfo.setVersion(jsonObject.getString("version"));
				appInfo.setDetails(jsonObject.getString("details"));
				appInfo.setName(jsonObject.getString("name"));
				// "size" is read as an int and "count" as a string, while "score" is read as a
				// double.
				appInfo.setSize(jsonObject.getInt("size"));
				appInfo.setDownloadCount(jsonObject.getString("count"));
				appInfo.setScore(jsonObject.getDouble("score"));
				appInfo.setPackageName(jsonObject.getString("packetname"));
				
				// Each element of "imglist" is an object whose "imgurl" is taken; an empty array
				// gives an empty image list.
				JSONArray array = jsonObject.getJSONArray("imglist");
				List<String> imgList = new ArrayList<String>();
				for(int i = 0; i < array.length(); i++){
					JSONObject obj1 = array.getJSONObject(i);
					imgList.add(obj1.getString("imgurl"));
				}
				appInfo.setImageUrls(imgList);

				// The details are cached under sourceId before the listener sees them.
				CacheManager.getInstance().putGame(context, sourceId, appInfo);

				listener.onSuccess(appInfo);
			}
			else{
                // A missing "error" key on failure falls through to the JSONException handler.
                int errorCode = jsonObject.getInt("error");;
                appInfo.setErrorCode(errorCode);

				listener.onFailure(appInfo.getErrorCode(), "");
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
		// Transport errors are forwarded as given.
		listener.onFailure(errorCode, e.getMessage());
	}

}
