package com.core.sdk.extra.task.filter;

import java.io.File;

/**
 * Told when a download task starts, ends with its file, or fails.
 */
public abstract class TaskFilter {

    public void onTaskStart() {
    }

    public void onTaskSuccess(File file) {
    }

    public void onTaskFailed(Exception e) {
    }
}
