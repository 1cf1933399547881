package com.core.sdk.task;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service that long tasks run under. Running tasks are kept in its poll map by key (a download
 * by its url) until they end.
 */
public class TaskService extends Service {

    private static final Map<String, Object> pollTaskMap = new ConcurrentHashMap<String, Object>();

    public static boolean isExistsFromPollTaskMap(String key) {
        return key != null && pollTaskMap.containsKey(key);
    }

    public static void putToPollTaskMap(String key, Object task) {
        pollTaskMap.put(key, task);
    }

    public static void removeFromPollTaskMap(String key) {
        pollTaskMap.remove(key);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
