/*
 * Log kinds; their declaration order sets the ordinals SDKLogger compares.
 */
package cn.uc.un.sdk.common.log;

public enum LogType {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ACTION,
    UPDATE,
    STAT,
    CRASH
}
