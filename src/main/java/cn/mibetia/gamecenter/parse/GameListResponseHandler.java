/*
 * Parses a game list response body into a TopicList of GameItem entries and hands it to an
 * AdRequestCallback. Each entry carries an id, package name, update url and flag, version, and new
 * and old size. It follows the same decode, status check, cache and callback order as the ad list
 * handler. The difference is that the result goes to CacheManager.setCategoryInfo, replacing any
 * earlier list, instead of being stored by position.
 */
package cn.mibetia.gamecenter.parse;

import android.content.Context;

import cn.mibetia.gamecenter.config.ErrorMessages;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.bean.TopicList;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListResponseHandler implements ResponseCallback {

    private Context context;
    private AdRequestCallback callback;

    public GameListResponseHandler(Context context, AdRequestCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResponse(String json, Object obj) {
        // An empty body skips decoding. If decoding throws, the undecoded text is parsed, and any
        // plus sign in the body becomes a space after decoding.
        if (!StringUtil2.isEmpty(json)) {
            try {
                json = URLDecoder.decode(json, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A body that is not a JSON object, or any missing field, ends in onFailure with
            // ErrorMessages.ERROR_CODE_AUTH and the parser message.
            JSONObject jsonObject = new JSONObject(json);
            int statusCode = jsonObject.getInt("status");
            TopicList resultInfo = new TopicList();
            resultInfo.setStatus(statusCode);
            if (ErrorMessages.CODE_OK == statusCode) {
                JSONArray recordValue = jsonObject.getJSONArray("game");
                List<GameItem> itemList = new ArrayList<GameItem>();
                // All seven fields are required in every entry, so one bad entry fails the whole
                // list before anything is cached. size and oldsize are read as doubles, so an
                // integer such as 12 is accepted as 12.0.
                for (int i = 0; i < recordValue.length(); i++) {
                    GameItem item = new GameItem();
                    JSONObject itemJSONObject = recordValue.getJSONObject(i);
                    // 游戏标识符
                    item.setAppId(itemJSONObject.getInt("gameid"));
                    // 游戏包名称
                    item.setPackagename(itemJSONObject.getString("packagename"));
                    // 游戏下载地址
                    item.setUpdateUrl(itemJSONObject.getString("updateurl"));
                    // 更新标识
                    item.setUpdateFlag(itemJSONObject.getInt("updateflag"));
                    // 游戏版本号
                    item.setNewVersion(itemJSONObject.getString("gameversion"));
                    // 游戏大小
                    item.setNewSize(itemJSONObject.getDouble("size"));
                    // 旧游戏大小
                    item.setOldSize(itemJSONObject.getDouble("oldsize"));
                    itemList.add(item);
                }
                resultInfo.setItems(itemList);
                // Cached before onSuccess, so the callback can already read the new list through
                // getCategoryInfo.
                CacheManager.getInstance().setCategoryInfo(context, resultInfo);
                callback.onSuccess(resultInfo);
            } else {
                // A non-OK status without an int error field falls through to the JSONException
                // path and is reported as ERROR_CODE_AUTH.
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
        // Forwards the transport error code unchanged; the exception must be non-null because its
        // message is read.
        callback.onFailure(err, e.getMessage());
    }

}
