/*
 * Holds process-wide SDK settings as static fields: fixed client descriptors built from
 * android.os.Build when the class is first loaded, and mutable values (server and web domain,
 * caller, secret key, caller parameters, channel ID, title, si) that other code writes and reads
 * through paired static setters and getters. Every getter returns null until its setter has run,
 * except the two domains and the title, which start with defaults. Nothing here checks values, so
 * whatever a setter receives, including null, is what later callers read.
 */
package cn.uc.un.sdk.common;

import android.os.Build;

import cn.uc.un.sdk.common.http.request.CallerInfo;
import cn.uc.un.sdk.common.http.request.ClientInfo;

/**
 * 通用参数变量配置类
 * 
 *
 */
public class AppCommonConfig {
    public static final String SDK_VERSION = "A.1.0.1_20150105";
    
    public static final String CLIENT_PARAM_KEY_OS = "android";
    /**
     * Built once when the class is initialized, joining the API level, manufacturer and release,
     * e.g. "API Level-8 - Maker-2.2".
     */
    public static final String CLIENT_PARAM_KEY_FR = "API Level-" + Build.VERSION.SDK + " - "
            + Build.MANUFACTURER + "-" + Build.VERSION.RELEASE;
    /**
     * ClientInfo.deviceId is read when this class is initialized, so this string keeps that value
     * even if deviceId changes afterwards.
     */
    public static final String CLIENT_PARAM_KEY_EX_MODEL = "model:" + Build.MODEL + " imei:"
            + ClientInfo.deviceId;

    /**
     * The JVM system property "uc.sdk.server" is read once at class load and replaces the built-in
     * default; setSdkServerDomain can still override it later.
     */
    private static String sdkServerDomain = System.getProperty("uc.sdk.server", "http://api.sdkhost.example");
    private static String sdkWebDomain = "http://web.sdkhost.example";
    private static String caller = null;
    private static String sdkServerSerectKey =  null;
    private static CallerInfo sdkServerClientParams = null;
  //渠道ID
    private static String channelId = null;
    //游戏中心
    private static String title = "  游戏中心   ";
    private static String si = null;

    public static String getCaller() {
        return caller;
    }

    /**
     * 获取渠道ID
     */
    public static String getChannelId() {
        return channelId;
    }

    public static CallerInfo getSdkServerClientParams() {
        return sdkServerClientParams;
    }

    public static String getSdkServerDomain() {
        return sdkServerDomain;
    }

    public static String getSdkServerSerectKey() {
        return sdkServerSerectKey;
    }

    public static String getSdkWebDomain() {
        return sdkWebDomain;
    }
    
    
    public static String getSi() {
        return si;
    }

    /**
     * 获得默认显示的标题
     *
     */
    public static String getTitle() {
        return title;
    }

    public static void setCaller(String caller) {
        AppCommonConfig.caller = caller;
    }

    public static void setChannelId(String channelId) {
        AppCommonConfig.channelId = channelId;
    }

    public static void setSdkServerClientParams(CallerInfo sdkServerClientParams) {
        AppCommonConfig.sdkServerClientParams = sdkServerClientParams;
    }

    /**
     * 动态设置SDK服务所在的域
     */
    public static void setSdkServerDomain(String sdkServerDomain) {
        // Overwrites both the default and any value taken from the system property; later reads by
        // getSdkServerDomain see the new domain.
        AppCommonConfig.sdkServerDomain = sdkServerDomain;
    }

    public static void setSdkServerSerectKey(String sdkServerSerectKey) {
        AppCommonConfig.sdkServerSerectKey = sdkServerSerectKey;
    }
    
    public static void setSi(String si) {
        AppCommonConfig.si = si;
    }

    /**
     * 设置游戏中心显示的标题，
     *
     */
    public static void setTitle(String title) {
        AppCommonConfig.title = title;
    }
}
