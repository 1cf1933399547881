/*
 * Pairs a log type with how many days its files are kept and whether internal storage is also
 * cleaned.
 */
package cn.uc.un.sdk.common.log;

class LogRetentionConfig {
    public LogType type;
    public int retentionDays;
    public boolean includeInternal;

    LogRetentionConfig(LogType type, int retentionDays, boolean includeInternal) {
        this.type = type;
        this.retentionDays = retentionDays;
        this.includeInternal = includeInternal;
    }
}
