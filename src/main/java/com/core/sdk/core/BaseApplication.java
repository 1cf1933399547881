/*
 * Application that, when isRecordErrLog returns true, installs a default uncaught-exception
 * handler in onCreate. The handler writes the stack trace to err_log.txt in the app's files
 * directory, then passes the exception to the handler that was installed before. Exceptions on any
 * thread after onCreate go through this path.
 */
package com.core.sdk.core;

import android.app.Application;

import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.IOUtil;

import java.io.File;

/**
 * Application that, when {@link #isRecordErrLog()} says so, writes each uncaught exception's stack
 * trace to files/err_log.txt before the default handler runs.
 */
public class BaseApplication extends Application {

    protected static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        if (isRecordErrLog()) {
            // The earlier handler is captured before replacement so it can still run afterwards.
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    try {
                        // Writing happens on the crashing thread before the earlier handler runs,
                        // so the file is saved before the process is stopped.
                        IOUtil.saveFileForText(new File(getFilesDir(), "err_log.txt").getAbsolutePath(),
                                ExceptionUtil.getStackTrace(e));
                    } catch (Exception ex) {
                        // A failed write is logged and skipped, and the earlier handler still
                        // runs.
                        LogUtil.e(TAG, "err log not written", ex);
                    }
                    // Without an earlier handler the exception ends here, with only the log file
                    // written.
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
    }

    protected boolean isRecordErrLog() {
        // Off by default; a subclass returns true to turn on error logging.
        return false;
    }
}
