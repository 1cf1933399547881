package com.core.sdk.extra.task;

import android.content.Context;

import com.core.sdk.extra.task.filter.TaskFilter;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.IOUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import roboguice.util.RoboAsyncTask;

/**
 * Downloads a url to a file, through a temporary file beside it. The filter hears of the start
 * and the end; while it runs the task stands in {@link TaskService}'s poll map under its url.
 */
public class DownloadTask extends RoboAsyncTask<File> {

    private final String url;
    private final String path;
    private final TaskFilter filter;

    public DownloadTask(Context context, String url, String path, TaskFilter filter) {
        super(context);
        this.url = url;
        this.path = path;
        this.filter = filter;
    }

    public static boolean isExistsByUrl(String url) {
        return TaskService.isExistsFromPollTaskMap(url);
    }

    @Override
    protected void onPreExecute() throws Exception {
        TaskService.putToPollTaskMap(url, this);
        filter.onTaskStart();
    }

    @Override
    public File call() throws Exception {
        download(url, path);
        return new File(path);
    }

    /**
     * Saves the url's body at the path, replacing what is there once the whole body has arrived.
     */
    static void download(String url, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            String tmpPath = path + ".tmp";
            InputStream in = connection.getInputStream();
            try {
                IOUtil.saveFileForInputStream(tmpPath, in);
            } finally {
                in.close();
            }
            IOUtil.delete(path);
            if (!IOUtil.rename(tmpPath, path)) {
                throw new IOException("can not move " + tmpPath + " to " + path);
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onSuccess(File file) throws Exception {
        filter.onTaskSuccess(file);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        filter.onTaskFailed(e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        TaskService.removeFromPollTaskMap(url);
    }
}
