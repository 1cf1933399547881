/*
 * Holds a caller name and an extra JSON object, and serializes them as the client part of a signed
 * request.
 */
package cn.uc.un.sdk.common.http.request;

import cn.uc.un.sdk.common.util.JsonUtil;

import org.json.JSONObject;

/**
 * 调用者信息：调用者名称和附加参数
 */
public class CallerInfo {
    private static final String TAG = CallerInfo.class.getSimpleName();
    private String caller;
    private JSONObject extra;

    public CallerInfo(String caller, JSONObject extra) {
        this.caller = caller;
        this.extra = extra;
    }

    /**
     * Writes extra under "ex" and caller under "caller", passing "" as the fallback to
     * putValueOrDefault; toString returns this JSON text.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.putValueOrDefault(jsonObject, "ex", extra, "");
        JsonUtil.putValueOrDefault(jsonObject, "caller", caller, "");
        return jsonObject;
    }


    /**
     * SignedRequest puts this value first in its signature input.
     */
    public String getCaller() {
        return caller;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
