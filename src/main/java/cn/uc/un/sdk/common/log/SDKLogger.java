package cn.uc.un.sdk.common.log;

import android.util.Log;

import cn.uc.un.sdk.common.log.constant.ErrorLogConst;
import cn.uc.un.sdk.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Class used to process all logging information of the SDK
 */
public final class SDKLogger {
    private static final String TAG = SDKLogger.class.getSimpleName();
    /**
     * Read once at class load. The warn and error checks pass when the checked type's ordinal is at
     * least this level's ordinal. With LogConfig's DEBUG (ordinal 0), the debug, warn (2 >= 0) and
     * error (3 >= 0) checks all pass.
     */
    private static final LogType _logLevel = LogConfig.logLevel;

    /**
     * Write crash log
     * @param module Module name
     * @param function Function name
     * @param method Method name
     * @param message Message
     * @param e Exception
     */
    public static void crash(final String module, final String function, final String method, final String message, final Exception e) {
        // Crash logs skip the level check and always carry code 101.
        logError(module, function, method, message, e, LogType.CRASH, ErrorLogConst.ERROR_LEVEL_FATAL);
    }

    /**
     * Write debug log
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     */
    public static void debug(final String module, final String methodName, final String message) {
        if (LogType.DEBUG.ordinal() >= _logLevel.ordinal()) {
            // The four-argument overload writes nothing, so this call produces no output.
            debug(module, methodName, message, null);
        }
    }

    /**
     * Debug log with exception; nothing is written
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     * @param e Exception
     */
    public static void debug(final String module, final String methodName, final String message, final Exception e) {
        if (_logLevel.ordinal() < LogType.DEBUG.ordinal()) {
        }
    }

    /**
     * Write error log
     * @param module Module name
     * @param function Function name
     * @param method Method name
     * @param message Message
     * @param e Exception
     */
    public static void error(final String module, final String function, final String method, final String message, final Exception e, final int id) {
        // The id becomes the numeric code field of the file line.
        if (LogType.ERROR.ordinal() >= _logLevel.ordinal()) {
            logError(module, function, method, message, e, LogType.ERROR, id);
        }
    }

    /**
     * Get the stack trace information of an exception
     * @param exception Exception
     * @return Stack trace information
     */
    private static String getStackTrace(Exception exception) {
        // A null exception gives an empty string.
        String result = "";
        if (exception == null) {
            return result;
        }

        ByteArrayOutputStream bs = null;
        PrintStream ps = null;
        try {
            bs = new ByteArrayOutputStream();
            ps = new PrintStream(bs);
            exception.printStackTrace(ps);
            result = bs.toString();
        } catch (Exception e) {
            Log.e(TAG, "getStackTrace exception", e.getCause());
        } finally {
            try {
                if (bs != null) {
                    bs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "getStackTrace exception", e.getCause());
            }
        }

        return result;
    }

    /**
     * Write information log
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     */
    public static void info(final String module, final String methodName, final String message) {
        // Info has no level check and goes only to logcat, never to a file.
        log(LogType.INFO, module, methodName, message, null);
    }

    /**
     * The method doing the actual work
     * @param logType Log type
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     * @param e Exception
     */
    private static void log(final LogType logType, final String module,
                            final String methodName, String message, Exception e) {
        // The stack trace follows the message after a CRLF, or takes its place when the message is
        // null or empty.
        if (e != null) {
            if (!StringUtil.isNullOrEmpty(message)) {
                message += "\r\n" + getStackTrace(e);
            } else {
                message = getStackTrace(e);
            }
        }

        // Logcat text is module`method`message. A null message prints as "null" through
        // String.format.
        String formattedMsg = String.format("%s`%s`%s", module == null ? "" : module, methodName == null ? "" : methodName, message);

        sendSystemLog(logType, formattedMsg);
    }

    /**
     * The method write error logs into the log file
     * @param module Module name
     * @param function Function name
     * @param code Error code used to identify errors
     * @param method Method name
     * @param desc Error description
     * @param e Error exception
     * @param logType Log type
     */
    private static void logError(final String module,
                                 final String function, final String method, String desc, final Exception e,
                                 final LogType logType, final int code) {
        if (e != null) {
            if (!StringUtil.isNullOrEmpty(desc)) {
                desc += "\r\n" + getStackTrace(e);
            } else {
                desc = getStackTrace(e);
            }
        }

        // File line fields are module`function`code`method`desc. Newlines become <br> and CRs are
        // dropped so each entry stays on one line. For example, "a\r\nb" becomes "a<br>b".
        LogFileManager.writeLog(String.format("%s`%s`%d`%s`%s",
                module == null ? "" : module,
                        function == null ? "" : function,
                        code,
                        method == null ? "" : method,
                        desc == null ? "" : desc.replace("\n", "<br>").replace("\r", "")), logType);

        // Logcat gets the description with its original line breaks.
        sendSystemLog(logType, desc == null ? "" : desc);
    }

    /**
     * Send the log message to android system log and logcat
     * @param logType Log type
     * @param message Log message
     */
    private static void sendSystemLog(final LogType logType,
                                      final String message) {
        // CRASH and ACTION fall to the default and are logged at info level.
        switch (logType) {
            case ERROR:
                Log.e(TAG, message);
                break;
            case WARN:
                Log.w(TAG, message);
                break;
            case INFO:
            case STAT:
            case UPDATE:
                Log.i(TAG, message);
                break;
            case DEBUG:
                Log.d(TAG, message);
                break;
            default:
                Log.i(TAG, message);
                break;
        }
    }

    /**
     * Write statistical log with current timestamp
     * @param module Log module
     * @param type Stat type, "enter" records the start time
     * @param message Message
     */
    public static void stat(final String module, final String type, final String message) {
        stat(module, type, message, System.currentTimeMillis());
    }

    /**
     * Write statistical log
     * @param module Log module
     * @param type Stat type, "enter" records the start time
     * @param message Message
     * @param timestamp Log timestamp in milliseconds
     */
    public static void stat(final String module, final String type, final String message, final long timestamp) {
        stat(module, type, message, false, timestamp);
    }

    /**
     * Write statistical log with current timestamp
     * @param module Log module
     * @param type Stat type, "enter" records the start time
     * @param message Message
     * @param asyn True to start a background task instead of writing the log file
     */
    public static void stat(final String module, final String type, final String message, final boolean asyn) {
        stat(module, type, message, asyn, System.currentTimeMillis());
    }

    /**
     * Write statistical log
     * @param module Log module
     * @param type Stat type, "enter" records the start time
     * @param message Message
     * @param asyn True to start a background task instead of writing the log file
     * @param timestamp Log timestamp in milliseconds
     */
    public static void stat(final String module, final String type, final String message, final boolean asyn, final long timestamp) {
        // The type must not be null. "enter" stores the current time, not the timestamp argument.
        if (type.equals("enter")) {
            LogFileManager.putBizStartTime(module, System.currentTimeMillis());
        } else {
            // A non-enter stat with no recorded start time, or one already cleared to 0, is
            // dropped silently.
            if(!LogFileManager.hasBizStartTime(module)) {
                return;
            }

            // The fifth %d field gets null, which String.format prints as "null". For example:
            // login`exit`1000`1500`null`msg.
            String logMessage = String.format("%s`%s`%d`%d`%d`%s", module, type,
                    LogFileManager.getBizStartTime(module), timestamp, null, message);

            // Async mode starts a NoopTask thread and writes no file. Logcat still receives the
            // line.
            if (asyn) {
                new Thread(new NoopTask()).start();
            } else {
                LogFileManager.writeLog(logMessage, LogType.STAT);
            }

            sendSystemLog(LogType.STAT, logMessage);

            // Clearing means each "enter" pairs with exactly one later stat for that module.
            LogFileManager.removeBizStartTime(module);
        }
    }

    public static void statCost(final String module, final String function, final String type, final String message) {
        // The key combines both names. For example, module "pay" and function "init" give
        // "time-pay.init", which must match between the enter call and the closing call.
        stat("time-" + module + "." + function, type, message);
    }

    /**
     * Write update log
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     */
    public static void update(final String module, final String methodName, final String message) {
        log(LogType.UPDATE, module, methodName, message, null);
    }

    /**
     * Write warning log
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     */
    public static void warn(final String module, final String methodName, final String message) {
        warn(module, methodName, message, null);
    }

    /**
     * Write warning log
     * @param module Module name
     * @param methodName Method name
     * @param message Message
     * @param e Exception
     */
    public static void warn(final String module, final String methodName, final String message, final Exception e) {
        if (LogType.WARN.ordinal() >= _logLevel.ordinal()) {
            log(LogType.WARN, module, methodName, message, e);
        }
    }

    private static boolean finishedReadingStatFilters = false;
}
