package com.core.sdk.extra.task.filter;

import android.content.Context;

import com.core.sdk.extra.task.model.TaskInfo;
import com.core.sdk.utils.APKUtil;
import com.core.sdk.utils.ToastUtil;

import java.io.File;

/**
 * Tells the user, by the task's name, that a download started or failed; a downloaded APK is handed
 * to the installer.
 */
public class DownloadTaskFilter extends TaskFilter {

    private final Context context;
    private final TaskInfo taskInfo;

    public DownloadTaskFilter(Context context, TaskInfo taskInfo) {
        this.context = context;
        this.taskInfo = taskInfo;
    }

    @Override
    public void onTaskStart() {
        ToastUtil.show(context, "开始下载：" + taskInfo.getName());
    }

    @Override
    public void onTaskSuccess(File file) {
        if (file.getName().toLowerCase().endsWith(".apk")) {
            APKUtil.installApk(file, context);
        } else {
            ToastUtil.show(context, "下载完成：" + taskInfo.getName());
        }
    }

    @Override
    public void onTaskFailed(Exception e) {
        ToastUtil.show(context, "下载失败：" + taskInfo.getName());
    }
}
