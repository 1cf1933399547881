/*
 * Sends logs to the server. uploadLog reads every file in a type's directory, splits it into
 * chunks of 500 lines, and posts each chunk to the type's stat path. It deletes a file only once
 * every chunk has been answered with code "2000000". The other public methods check their input,
 * start a background thread and return immediately. TAG is shared with ActionUploadThread for
 * logcat output.
 */
package cn.uc.un.sdk.common.log;

import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.HttpWorker;
import cn.uc.un.sdk.common.http.request.Response2;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;
import cn.uc.un.sdk.common.util.JsonUtil;
import cn.uc.un.sdk.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SDKLogUploader {
    final static String TAG = SDKLogUploader.class.getSimpleName();

    /**
     * Returns true as soon as the task thread is started; the outcome of the upload is not
     * reported back.
     */
    public static boolean uploadLogToServer(final LogType type) {
        LogUploadTask uploadTask = new LogUploadTask(type);
        uploadTask.start();

        return true;
    }

    /**
     * Runs on the calling thread and blocks on file reads and on one HTTP post per chunk.
     */
    public static void uploadLog(LogType type) {
        Log.i(TAG, "upload log start,type is " + type.toString());

        // 先获取日志目录
        String logDir = LogFileManager.getLogDir(type);
        // 获取上传日志地址
        String url = LogFileManager.getStatUrl(type);
        // Nothing is sent when the type has no directory, or when the directory is missing or
        // holds no files.
        if (!StringUtil.isEmpty(logDir)) {
            File dir = new File(logDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();

                if (files != null && files.length > 0) {
                    // 批量上传
                    for (File file : files) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new FileReader(file));
                            String line = null;
                            int lineCount = 0;
                            int logPartCount = 500;
                            StringBuffer logBuffer = new StringBuffer();
                            List<String> logParts = new ArrayList<String>();

                            // readLine drops the line endings, so the lines within a chunk are
                            // joined with no separator.
                            while ((line = reader.readLine()) != null) {
                                logBuffer.append(line);
                                lineCount++;

                                if (lineCount >= logPartCount) {
                                    logParts.add(logBuffer.toString());
                                    logBuffer.setLength(0);
                                    lineCount = 0;
                                }
                            }

                            // The remainder is added even when it is empty. For example, 1200
                            // lines give parts of 500, 500 and 200, while exactly 1000 lines give
                            // 500, 500 and an empty third part, which is still posted.
                            logParts.add(logBuffer.toString());

                            int size = logParts.size();
                            int partCount = 0;
                            String part = null;
                            Iterator<String> itPart = logParts.iterator();
                            while(itPart.hasNext()) {
                                part = itPart.next();

                                JSONObject params = new JSONObject();
                                // Only ERROR, CRASH and ACTION fill the body; other types such as
                                // UPDATE and STAT post an empty JSON object.
                                switch(type) {
                                    case ERROR:
                                    case CRASH:
                                        JsonUtil.putValue(params, "logType", 1);
                                        JsonUtil.putValue(params, "content", part);
                                        break;
                                    case ACTION:
                                        JsonUtil.putValue(params, "action", part);
                                        break;
                                }

                                try {
                                    Response2 resp = HttpWorker.post(url, params, AppContext.applicationContext);
                                    // A null response or state skips this chunk without counting
                                    // it, so the file is kept for a later upload.
                                    if (resp == null) {
                                        Log.e(TAG, "接口调用返回为空");
                                        continue;
                                    }

                                    JSONObject state = resp.getState();
                                    if (state == null) {
                                        continue;
                                    }

                                    // getString throws when "code" is absent, and the catch below
                                    // treats that like any other failed chunk.
                                    String responseCode = state.getString("code");
                                    Log.i(TAG, "responceCode: " + responseCode);

                                    if ("2000000".equals(responseCode)) {
                                        Log.i("log upload success: ", file.getName());

                                        // partCount counts accepted chunks, and the file is
                                        // deleted only when that count reaches the number of
                                        // parts. So one failed chunk keeps the whole file, and on
                                        // the next run all of its chunks are sent again, including
                                        // the ones already accepted.
                                        partCount++;

                                        // 日志上传成功后删除
                                        if (partCount >= size) {
                                            file.delete();
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, e == null ? "" : e.getMessage());
                                }
                            }
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, e == null ? "" : e.getMessage());
                        } catch (IOException e) {
                            Log.e(TAG, e == null ? "" : e.getMessage());
                        } finally {
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    Log.e(TAG, e == null ? "" : e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Upload an action log in a background thread
     * @param action Action content
     * @return False if the action is empty, true otherwise
     */
    public static boolean uploadRealtimeStat(final String action) {
        // An empty action is rejected before any thread is created.
        if (StringUtil.isEmpty(action)) {
            return false;
        }

        // result is never set to false, so a failure to start the thread is only logged and the
        // method still returns true.
        boolean result = true;
        try {
            ActionUploadThread task = new ActionUploadThread(action);
            task.start();
        } catch (Exception e) {
            SDKLogger.error(TAG, "uploadRealtimeStat", "excepiton", e.getMessage(), e, ErrorLogConst.ERROR_LEVEL_ERR);
        }

        return result;
    }

    /**
     * Upload module update statistic data in a background thread
     * @param module Module Name
     * @return False if the module is empty, true otherwise
     */
    public static boolean uploadUpdateStat(final String module, final int oldVersion, final int newVersion, final String extension) {
        // Follows the same rule as uploadRealtimeStat: an empty module returns false, and
        // otherwise the method returns true even if starting the task throws.
        if (StringUtil.isEmpty(module)) {
            return false;
        }

        boolean result = true;
        try {
            ModuleUpdateUploadTask task = new ModuleUpdateUploadTask(module, oldVersion, newVersion, extension);
            task.start();
        } catch (Exception e) {
            SDKLogger.error(TAG, "uploadUpdateStat", "excepiton", e.getMessage(), e, ErrorLogConst.ERROR_LEVEL_ERR);
        }

        return result;
    }
}
