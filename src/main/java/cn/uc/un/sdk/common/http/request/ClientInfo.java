/*
 * Collects client identity values from AppCommonConfig and renders them as a JSON object with
 * short keys.
 */
package cn.uc.un.sdk.common.http.request;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.util.JsonUtil;

import org.json.JSONObject;

public class ClientInfo {
    private String channelId;
    private String sessionId;
    private String version;
    private String os;
    private String frameworkKey;
    private String model;

    /**
     * Read once, when the class loads, from the telephony service. AppContext.applicationContext
     * must already be set, or class initialization fails. toJson does not include this value.
     */
    public static  String deviceId;
    static {
        deviceId=((TelephonyManager)AppContext.applicationContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Copies the config values at construction. Later config changes reach an existing instance
     * only through the two setters.
     */
    public ClientInfo() {
        this.channelId = AppCommonConfig.getChannelId();
        this.sessionId = AppCommonConfig.getSi();
        this.version = AppCommonConfig.SDK_VERSION;
        this.os = "android";
        this.frameworkKey = AppCommonConfig.CLIENT_PARAM_KEY_FR;
        this.model = AppCommonConfig.CLIENT_PARAM_KEY_EX_MODEL;

    }

    /**
     * Key mapping: wm is the channel, si the session, vc the SDK version, os is "android", fr the
     * framework key and kv the model. Each passes "" as the fallback.
     */
    public JSONObject toJson() {
        JSONObject jsonObject=new JSONObject();
        JsonUtil.putValueOrDefault(jsonObject, "wm", this.channelId, "");
        JsonUtil.putValueOrDefault(jsonObject, "si", this.sessionId, "");
        JsonUtil.putValueOrDefault(jsonObject, "vc", this.version, "");
        JsonUtil.putValueOrDefault(jsonObject, "os", this.os, "");
        JsonUtil.putValueOrDefault(jsonObject, "fr", this.frameworkKey, "");
        JsonUtil.putValueOrDefault(jsonObject, "kv", this.model,"");
        return jsonObject;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
