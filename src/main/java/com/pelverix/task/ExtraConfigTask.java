/*
 * Loads the extra config from a JSON file. In "w" mode it also merges given key-values into the
 * config and writes it back. A missing or empty file, or a read or parse failure, yields a fresh
 * ExtraConfig, so a config is always returned. The result is kept in a static cache that getConfig
 * returns on later calls. getConfig reads the file itself only when the cache is still empty.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.ExtraConfig;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 额外配置信息获取TASK
 *
 */
public class ExtraConfigTask extends BaseRoboAsyncTask {


    /**
     * "r" only reads and "w" also writes, both compared case-insensitively; null or any other
     * value behaves like "r".
     */
    String mode = "r";
    HashMap<String, String> keyValues = null;
    /**
     * Shared by all instances and getConfig; each loadOrSaveConfig call replaces it.
     */
    private static ExtraConfig cachedConfig = null;

    @Override
    protected Object doWork() throws Exception {
        return loadOrSaveConfig();
    }

    public ExtraConfigTask(Context context, String mode, HashMap<String, String> keyValues) {
        super(context);
        this.mode = mode;
        this.keyValues = keyValues;
    }

    protected ExtraConfig loadOrSaveConfig() throws Exception {
        ExtraConfig ec = null;
        String filePath = PathUtil.getExtraConfigPath();
        File file = new File(filePath);
        // A missing or zero-length file skips parsing and leads to a fresh ExtraConfig.
        if (file.exists() && file.length() > 0) {
            try {
                String json = IOUtil.getFileForText(filePath);
                if (json != null && json.trim().length() > 0) {
                    ec = GsonUtil.getGson().fromJson(json, ExtraConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ec == null) {
            ec = new ExtraConfig();
        }

        if (!"r".equalsIgnoreCase(mode)) {
            if ("w".equalsIgnoreCase(mode)) {
                // Example: mode "W" with {"a":"1"} sets key a to 1 and saves the file; a null or
                // empty map writes nothing.
                if (keyValues != null && keyValues.size() > 0) {
                    for (String key : keyValues.keySet()) {
                        ec.setKeyValue(key, keyValues.get(key));
                    }
                    IOUtil.saveFileForText(filePath, GsonUtil.getGson().toJson(ec));
                }
            }
        }

        // ec is never null at this point, so each call replaces the cache.
        if (ec != null) {
            cachedConfig = ec;
        }

        return ec;

    }

    public static ExtraConfig getConfig() {
        // Once the cache is set, later file contents are seen only through loadOrSaveConfig, which
        // refreshes the cache.
        if (cachedConfig != null) {
            return cachedConfig;
        }
        try {
            String filePath = PathUtil.getExtraConfigPath();
            File file = new File(filePath);
            ExtraConfig ec = null;
            if (file.exists() && file.length() > 0) {
                try {
                    String json = IOUtil.getFileForText(filePath);
                    if (json != null && json.trim().length() > 0) {
                        ec = GsonUtil.getGson().fromJson(json, ExtraConfig.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ec == null) {
                ec = new ExtraConfig();
            }
            cachedConfig = ec;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers an exception thrown before the cache was assigned, such as from
        // getExtraConfigPath.
        if (cachedConfig == null) {
            cachedConfig = new ExtraConfig();
        }
        return cachedConfig;
    }
}
