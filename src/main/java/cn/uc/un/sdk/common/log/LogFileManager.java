/*
 * Manages the SDK's log files on disk. It picks a directory for each log type and storage, appends
 * timestamped lines to hourly or per-minute files, deletes files older than each type's retention,
 * maps types to upload paths, and keeps module start times in AppContext.bizStartTimeMap. writeLog
 * is the main path: it runs the one-time cleanup, resolves the directory with getLogDir, then
 * builds the file name and the line and appends. File names must keep the date right after the
 * first underscore, because deleteExpiredFiles reads it back from there.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;
import cn.uc.un.sdk.common.storage.StorageType;
import cn.uc.un.sdk.common.util.DateFormatUtil;
import cn.uc.un.sdk.common.util.FileUtil;
import cn.uc.un.sdk.common.util.StringUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Iterator;

public class LogFileManager {
    private static final String TAG = LogFileManager.class.getSimpleName();

    /**
     * Every type defaults to the SD card. Crash, error, update and stat logs switch to internal
     * storage when the card is not mounted, while the other types keep the SD card path even then.
     */
    public static String getLogDir(LogType type) {
        StorageType storageType = StorageType.SDCARD;
        if ((type == LogType.CRASH || type == LogType.ERROR || type == LogType.UPDATE || type == LogType.STAT) && !FileUtil.isSDCardMounted()) {
            storageType = StorageType.INTERNAL;
        }

        return getLogDirForStorage(type, storageType);
    }

    /**
     * Returns null when the storage root is null or the type has no case, as for ACTION. On the SD
     * card, the LogConfig formats nest the directory under the package name and index 0: root /r
     * with package p gives /r/p/0/logs/errlog, while internal storage gives /r/errlog.
     */
    private static String getLogDirForStorage(LogType type, StorageType storageType) {
        String root = FileUtil.getRootDir(AppContext.applicationContext, storageType);
        String result = null;

        if (root != null) {
            switch (type) {
            // INFO shares the debug directory, so its files are also cleaned with DEBUG's 7-day
            // retention.
            case DEBUG:
            case INFO:
                result = String.format(LogConfig.debugLogPathFormat, root, 0);
                break;
            case WARN:
                result = String.format(LogConfig.warnLogPathFormat, root, 0);
                break;
            case ERROR:
                if (storageType == StorageType.SDCARD) {
                    result = String.format(LogConfig.errorLogPathFormat, root, 0);
                } else {
                    result = String.format("%s/errlog", root);
                }
                break;
            case UPDATE:
                if (storageType == StorageType.SDCARD) {
                    result = String.format(LogConfig.updateLogPathFormat, root, 0);
                } else {
                    result = String.format("%s/updatelog", root);
                }
                break;
            case STAT:
                if (storageType == StorageType.SDCARD) {
                    result = String.format(LogConfig.statLogPathFormat, root, 0);
                } else {
                    result = String.format("%s/statlog", root);
                }
                break;
            case CRASH:
                if (storageType == StorageType.SDCARD) {
                    result = String.format(LogConfig.crashLogPathFormat, root, 0);
                    break;
                } else {
                    result = String.format("%s/crashlog", root);
                }
                break;
            }
        }

        return result;
    }

    /**
     * Runs only once per process, because LogConfig.cleaned stays true afterwards. writeLog calls
     * it on every write, so in practice the first write triggers the cleanup.
     */
    public static void cleanExpiredLogs() {
        if (!LogConfig.cleaned) {
            // Set first: a file name that fails to parse below logs an error, which writes a log again.
            LogConfig.cleaned = true;
            Iterator<LogRetentionConfig> it = LogConfig.retentionConfigs.iterator();
            while (it.hasNext()) {
                LogRetentionConfig conf = it.next();

                // The SD card directory is always checked; the internal one is checked only when
                // includeInternal is set.
                String dir = getLogDirForStorage(conf.type, StorageType.SDCARD);
                if (dir != null) {
                    deleteExpiredFiles(dir, conf.retentionDays);
                }

                if (conf.includeInternal) {
                    dir = getLogDirForStorage(conf.type, StorageType.INTERNAL);
                    if (dir != null) {
                        deleteExpiredFiles(dir, conf.retentionDays);
                    }
                }
            }
        }
    }

    /**
     * Deletes files whose name date falls before now minus retentionDays. The date is the 8
     * characters after the first underscore, read as year, month and day. For a name starting with
     * "error_", the underscore is at index 5, so characters 6 to 13 are used.
     */
    private static void deleteExpiredFiles(String path, int retentionDays) {
        Calendar expireDate = Calendar.getInstance();
        // With 30 retention days, the cutoff is 30 days before now.
        expireDate.add(Calendar.DATE, - retentionDays);

        Calendar tempDate = Calendar.getInstance();

        File dir = new File(path);
        if (dir.exists() && dir.isDirectory() && dir.canWrite()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                if (f != null) {
                    String fileName = f.getName();
                    // With no underscore, indexOf gives -1 and start becomes 0, so the start > 0
                    // check skips parsing.
                    int start = fileName.indexOf("_") + 1;
                    int end = start + 8;
                    // Sets a date far in the past first, so a file whose name is too short or has
                    // no underscore is treated as expired and deleted. The same happens when any
                    // part fails to parse, because set is reached only after all three parseInt
                    // calls succeed.
                    tempDate.set(1970, 1, 1);
                    if (start > 0 && end <= fileName.length()) {
                        String dateStr = fileName.substring(start, end);
                        String year = dateStr.substring(0, 4);
                        String month = dateStr.substring(4, 6);
                        String dayofmonth = dateStr.substring(6, 8);

                        try {
                            // Calendar months are zero-based, so a month of 03 in the name becomes
                            // 2, while 00 stays 0.
                            tempDate.set(Integer.parseInt(year),
                                    Integer.parseInt(month) > 0 ? Integer.parseInt(month) - 1 : Integer.parseInt(month),
                                    Integer.parseInt(dayofmonth));
                        } catch (Exception e) {
                            SDKLogger.error(TAG, "deleteLogs", "resource", "error js call", e, ErrorLogConst.ERROR_LEVEL_ERR);
                        }
                    }

                    if (tempDate.before(expireDate)) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Records when a module's tracked span began; SDKLogger.stat calls this on "enter".
     */
    public static synchronized void putBizStartTime(String module, long time) {
        AppContext.bizStartTimeMap.put(module, time);
    }

    /**
     * Write log message to log file
     * @param msg Log content
     * @param logType Log type
     */
    public static synchronized void writeLog(String msg, LogType logType) {
        // An empty message or a null type is reported and nothing is written.
        if (StringUtil.isEmpty(msg) || logType == null) {
            Log.w(TAG, "msg or logType is empty.");
            return;
        }

        // Triggers the one-time cleanup before anything is written.
        cleanExpiredLogs();

        String logFilePath = getLogDir(logType);
        // Types without a directory, such as ACTION, stop here and are never written to a file.
        if (StringUtil.isEmpty(logFilePath)) {
            Log.w(TAG, String.format("logType %s not log path", logType));
            return;
        }

        File fileDir = new File(logFilePath);
        if (!fileDir.exists()) {
            // If the directory cannot be created, opening the file below throws and the error is
            // only logged.
            fileDir.mkdirs();
        }

        String filename = buildLogFileName(logType);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(logFilePath + "/" + filename, "rw");
            // Seeking to the current length makes each write an append, so earlier lines in the
            // file are kept.
            raf.seek(raf.length());
            // getBytes encodes with the platform default charset.
            raf.write(buildLogLine(msg, logType).getBytes());
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    /**
     * A stored value of 0 means no open span; this is how removeBizStartTime clears a module while
     * keeping its key.
     */
    public static boolean hasBizStartTime(String module) {
        return AppContext.bizStartTimeMap.containsKey(module) && AppContext.bizStartTimeMap.get(module) > 0;
    }

    /**
     * Returns 0 for a module that was never recorded.
     */
    public static long getBizStartTime(String module) {
        if (AppContext.bizStartTimeMap.containsKey(module)) {
            return AppContext.bizStartTimeMap.get(module);
        }

        return 0;
    }

    /**
     * Returns a relative path. DEBUG, INFO and WARN have no case and get an empty string, and
     * UPDATE maps to "updated".
     */
    public static String getStatUrl(LogType type) {
        String url = "";

        switch (type) {
            case ACTION:
                url = String.format("/mapi/sdk.%s", "action");
                break;
            case ERROR:
                url = String.format("/mapi/sdk.%s", "error");
                break;
            case CRASH:
                url = String.format("/mapi/sdk.%s", "crash");
                break;
            case UPDATE:
                url = String.format("/mapi/sdk.%s", "updated");
                break;
            case STAT:
                url = String.format("/mapi/sdk.%s", "stat");
                break;
        }

        return url;
    }

    public static String buildLogLine(final String desc, final LogType logType) {
        StringBuffer logLine = new StringBuffer();

        // kk is the hour field running from 1 to 24, so midnight appears as 24.
        logLine.append(DateFormatUtil.formatNow("yyyy-MM-dd kk:mm:ss.SSS") + "`")
        .append(desc + "\r\n");

        return logLine.toString();
    }

    /**
     * Build the name of log file
     * file name format: [type]_[time].log, time as yyyyMMddkk, or yyyyMMddkkmm for error, crash and stat logs
     * @param logType Type of log
     * @return Log file name
     */
    private static String buildLogFileName(final LogType logType) {
        // Error, crash and stat logs get one file per minute and the other types one per hour.
        // Both patterns start with the 8-digit day that deleteExpiredFiles parses.
        String timePattern = "yyyyMMddkk";
        if (logType == LogType.ERROR || logType == LogType.CRASH || logType == LogType.STAT) {
            timePattern = "yyyyMMddkkmm";
        }
        String sdfstr = DateFormatUtil.formatNow(timePattern);

        String filename = "";
        switch (logType) {
        case ERROR:
            filename = String.format("%s_%s.%s", "error", sdfstr, "log");
            break;
        case CRASH:
            filename = String.format("%s_%s.%s", "crash", sdfstr, "log");
            break;
        case DEBUG:
        case INFO:
            filename = String.format("%s_%s.%s", "debug", sdfstr, "log");
            break;
        case STAT:
            filename = String.format("%s_%s.%s", "stat", sdfstr, "log");
            break;
        case UPDATE:
            filename = String.format("%s_%s.%s", "update", sdfstr, "log");
            break;
        case WARN:
            filename = String.format("%s_%s.%s", "warn", sdfstr, "log");
            break;
        // Among the enum values, only ACTION reaches this default.
        default:
            filename = String.format("%s_%s.%s", "unknown", sdfstr, "log");
        }

        return filename;
    }

    /**
     * Stores 0 instead of removing the key, so hasBizStartTime returns false until the next
     * "enter".
     */
    public static synchronized void removeBizStartTime(String module) {
        AppContext.bizStartTimeMap.put(module, 0L);
    }
}
