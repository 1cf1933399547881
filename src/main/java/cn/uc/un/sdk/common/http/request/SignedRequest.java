/*
 * Wraps a service address, caller info and data into the signed JSON envelope that HttpWorker
 * sends.
 */
package cn.uc.un.sdk.common.http.request;

import cn.uc.un.sdk.common.util.HashUtil;
import cn.uc.un.sdk.common.util.JsonUtil;
import cn.uc.un.sdk.common.util.StringUtil;

import org.json.JSONObject;

public class SignedRequest {

    private static final String TAG = SignedRequest.class.getSimpleName();

    private String service;
    private CallerInfo client;
    private JSONObject data;
    private String encrypt;//加密算法
    private String secretKey;
    private String sign; //签名字段

    /**
     * The md5 signature covers the caller name, the sorted string of data's key-value map and the
     * secret key, in that order. client must be non-null because getCaller is called on it.
     */
    public SignedRequest(String service, CallerInfo client, JSONObject data, String secretKey) {
        this.service = service;
        this.client = client;
        this.data = data;
        this.encrypt = "md5";
        this.secretKey = secretKey;
        this.sign = HashUtil.md5(client.getCaller() + StringUtil.getSortStr(JsonUtil.jsonToMap(data), false) + secretKey);
    }


    /**
     * id is the current time in milliseconds at each call, so two toString calls on one request
     * give different ids with the same sign. The secret key itself is never written.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.putValueOrDefault(jsonObject, "id", Long.valueOf(System.currentTimeMillis()), "");
        JsonUtil.putValueOrDefault(jsonObject, "service", service, "");
        JsonUtil.putValueOrDefault(jsonObject, "data", data, "");
        JsonUtil.putValueOrDefault(jsonObject, "client", client.toJson(), "");
        JsonUtil.putValueOrDefault(jsonObject, "encrypt", encrypt, "md5");
        JsonUtil.putValueOrDefault(jsonObject, "sign", sign, "");
        return jsonObject;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
