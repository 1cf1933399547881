/*
 * Holds one default-configured Gson instance shared by the whole library.
 */
package com.core.sdk.utils;

import com.google.gson.Gson;

public final class GsonUtil {

    private static final Gson gson = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return gson;
    }
}
