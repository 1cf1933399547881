/*
 * Shared SDK state held in public static fields that any code reads and writes directly: the
 * current, parent and application Contexts, init flags, client info, debug mode, business start
 * times keyed by name, the no-network prompt flag and the last visited web URL. HttpSender's
 * no-argument constructor reads applicationContext, so it must be set before that constructor
 * runs.
 */
package cn.uc.un.sdk.common;

import android.content.Context;

import cn.uc.un.sdk.common.http.request.ClientInfo;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用全局上下文数据属性
 * 
 *
 */
public class AppContext {

    public static Context currentContext;

    public static Context parentContext;

    /**
     * Read by HttpSender's no-argument constructor, which dereferences it for proxy lookup.
     */
    public static Context applicationContext;

    public static boolean isInit = false;

    public static boolean isSDKInit = false;

    public static ClientInfo ex = null;

    /**
     * SDK处于调试模式
     */
    public static boolean debugMode = false;

    /**
     * 统计页面接口等外部业务响应时间所需缓存开始时间
     */
    public static ConcurrentHashMap<String, Long> bizStartTimeMap = new ConcurrentHashMap<String, Long>();

    /**
     * 是否标记无网络提示框已经显示<br>
     * 为false则显示无网络提示
     */
    public static boolean isNoNetworkDisplay = false;

    /**
     * 记录访问网页时的链接
     */
    public static String lastWebUrl = null;

}
