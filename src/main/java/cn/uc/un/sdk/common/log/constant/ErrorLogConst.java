/*
 * Shared constants for error logs: three numeric severity levels from 101 to 103, and string
 * category tags for IO, network, JSON, resource and inner API errors.
 */
package cn.uc.un.sdk.common.log.constant;

public class ErrorLogConst {
    // 错误等级
    public static final int ERROR_LEVEL_FATAL = 101; // 严重
    public static final int ERROR_LEVEL_ERR = 102; // 一般
    public static final int ERROR_LEVEL_WARNING = 103; // 警告

    // IO错误
    public static final String ERROR_CAT_IO = "io";
    // 网络错误
    public static final String ERROR_CAT_NETWORK = "network";
    // JSON错误
    public static final String ERROR_CAT_JSON = "json";
    // 资源错误
    public static final String ERROR_CAT_RESOURCE = "resource";
    //inner api
    public static final String ERROR_CAT_INNERAPI = "INNER";
}
