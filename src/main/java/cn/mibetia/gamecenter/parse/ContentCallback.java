/*
 * Parses a response that carries a single text "content" field into a TextModel. After
 * URL-decoding and the status check, a successful model is stored through CacheManager.setGameInfo
 * and then passed to listener.onSuccess. A non-OK status reports the server's "error" code with an
 * empty message. A JSON failure reports ErrorMessages.ERROR_CODE_AUTH with the parser's message.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.bean.TextModel;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentCallback implements ResponseCallback {

	private Context context;
	private AdRequestCallback listener;

	/**
	 * @param context
	 * @param listener
	 */
	public ContentCallback(Context context, AdRequestCallback listener) {
		super();
		this.context = context;
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see cn.mibetia.gamecenter.parse.ResponseCallback#onResponse(java.lang.String, java.lang.Object)
	 */
	@Override
	public void onResponse(String result, Object obj) {

		// Decoding applies only to non-empty input and falls back to the raw text on error.
		if (!StringUtil2.isEmpty(result)) {
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Parsing and key lookups share one try block, so a missing "status", "content" or "error"
		// key all end in the ERROR_CODE_AUTH report.
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			
			TextModel textModel = new TextModel();
			textModel.setStatus(status);

			if(ErrorMessages.CODE_OK == status){
				String content = jsonObject.getString("content");
				textModel.setContent(content);

				// The text is cached before the listener is notified.
				CacheManager.getInstance().setGameInfo(context, textModel);

				listener.onSuccess(textModel);
			}
			else{
                int errorCode = jsonObject.getInt("error");;
                textModel.setErrorCode(errorCode);

				listener.onFailure(textModel.getErrorCode(), "");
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
		// Transport errors pass straight to the listener.
		listener.onFailure(errorCode, e.getMessage());
	}

}
