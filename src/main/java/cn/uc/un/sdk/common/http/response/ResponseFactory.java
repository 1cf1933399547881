/*
 * Builds Response2 objects, either parsed from decrypted server JSON or as a fixed network-error
 * response.
 */
package cn.uc.un.sdk.common.http.response;

import cn.uc.un.sdk.common.http.request.Response2;
import cn.uc.un.sdk.common.util.JsonUtil;
import cn.uc.un.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseFactory {

    /**
     * Sets only service and state, so data stays null and id stays 0.
     */
    public static Response2 createErrorResponse(String service) {
        Response2 response = new Response2();
        response.setService(service);
        response.setState(networkErrorJson());
        return response;

    }

    /**
     * Returns null when str or service is empty or str is not valid JSON. Otherwise it copies
     * state, data and id, using null, null and 0L for missing keys.
     */
    public static Response2 parseResponse(String service, String str) {
        Response2 response2 = null;
        if (!(StringUtil.isEmpty(str) || StringUtil.isEmpty(service))) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                response2 = new Response2();
                response2.setService(service);
                response2.setState(JsonUtil.getJsonObject(jsonObject, "state", null));
                response2.setData(JsonUtil.getJsonObject(jsonObject, "data", null));
                response2.setId(JsonUtil.getJsonLong(jsonObject, "id", 0L));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response2;
    }

    /**
     * Builds a new object on every call with code 5100000, so a caller can change it without
     * affecting other responses.
     */
    public static JSONObject networkErrorJson() {
        JSONObject nativeErrorJson = new JSONObject();
        JsonUtil.putValue(nativeErrorJson, "code", Integer.valueOf(5100000));
        JsonUtil.putValue(nativeErrorJson, "msg", "网络异常");
        return nativeErrorJson;
    }

}
