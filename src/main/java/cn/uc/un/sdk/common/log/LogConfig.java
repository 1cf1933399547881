/*
 * Holds static log settings: directory formats for each type, the level SDKLogger compares
 * against, a one-time cleanup flag and retention rules for each type. packageName is read from
 * AppContext.applicationContext when this class loads, so that context must be set before any log
 * path is built.
 */
package cn.uc.un.sdk.common.log;

import cn.uc.un.sdk.common.AppContext;

import java.util.ArrayList;

public class LogConfig {
    public static final String packageName = AppContext.applicationContext.getPackageName();

    /**
     * The first %s is the storage root and %d is an index, which LogFileManager always fills with
     * 0.
     */
    public static final String errorLogPathFormat = "%s/" + packageName + "/%d/logs/errlog";
    public static final String crashLogPathFormat = "%s/" + packageName + "/%d/logs/crashlog";
    public static final String warnLogPathFormat = "%s/" + packageName + "/%d/logs/warnlog";
    public static final String debugLogPathFormat = "%s/" + packageName + "/%d/logs/debuglog";
    public static final String actionLogPathFormat = "%s/" + packageName + "/%d/logs/actionlog";
    public static final String updateLogPathFormat = "%s/" + packageName + "/%d/logs/updatelog";
    public static final String statLogPathFormat = "%s/" + packageName + "/%d/logs/statlog";

    public static final LogType logLevel = LogType.DEBUG;

    public static boolean cleaned = false;

    /**
     * Only DEBUG, WARN, ERROR, UPDATE and STAT are listed, so crash files are never expired.
     */
    public static final ArrayList<LogRetentionConfig> retentionConfigs = new ArrayList<LogRetentionConfig>();

    static {
        retentionConfigs.add(new LogRetentionConfig(LogType.DEBUG, 7, false));
        retentionConfigs.add(new LogRetentionConfig(LogType.WARN, 15, false));
        retentionConfigs.add(new LogRetentionConfig(LogType.ERROR, 30, true));
        retentionConfigs.add(new LogRetentionConfig(LogType.UPDATE, 30, true));
        retentionConfigs.add(new LogRetentionConfig(LogType.STAT, 30, true));
    }
}
