/*
 * Keeps a few reader settings in one private shared-preferences file, and looks up a hobby name in
 * a cached JSON list on disk. init must run before any getter or setter, because each of them uses
 * the static prefs that init sets; before that they throw NullPointerException. Every setter
 * writes with commit, so the value is on disk when the call returns. Unset values read as 0, false
 * or null.
 */
package com.pelverix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.BookHobby;

import java.util.List;

/**
 * Small settings kept in the app's shared preferences: the reading hobby, whether the built-in
 * books were added for a flavour, and the custom reader background.
 */
public class ShareRefrenceUtil {

    private static final String PREFS_NAME = "share_refrence";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getHobbyTagId() {
        return prefs.getInt("hobby_tag_id", 0);
    }

    public static void setHobbyTagId(int tagId) {
        prefs.edit().putInt("hobby_tag_id", tagId).commit();
    }

    public static int getHobbyLastSendTagId() {
        return prefs.getInt("hobby_last_send_tag_id", 0);
    }

    public static void setHobbyLastSendTagId(int tagId) {
        prefs.edit().putInt("hobby_last_send_tag_id", tagId).commit();
    }

    /**
     * The hobby's name from the cached hobby list; the id as text when the list lacks it.
     */
    public static String getHobbyName(int tagId) {
        try {
            // A missing file, unreadable JSON or any other exception falls through to the id as
            // text. For example, tag 7 absent from the list gives "7".
            String path = PathUtil.getBobbyTagsPath();
            if (IOUtil.fileExist(path)) {
                List<BookHobby> hobbies = GsonUtil.getGson().fromJson(IOUtil.getFileForText(path),
                        new TypeToken<List<BookHobby>>() {
                        }.getType());
                if (hobbies != null) {
                    for (BookHobby hobby : hobbies) {
                        if (hobby.getID() == tagId) {
                            return hobby.getName();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(tagId);
    }

    public static boolean getAppFlag(PathUtil.AppType appType) {
        // There is one flag per enum constant, keyed "app_flag_" plus the constant's name, so
        // renaming a constant loses its stored flag.
        return prefs.getBoolean("app_flag_" + appType.name(), false);
    }

    public static void setAppFlag(PathUtil.AppType appType, boolean flag) {
        prefs.edit().putBoolean("app_flag_" + appType.name(), flag).commit();
    }

    public static String getBgLocalPath() {
        return prefs.getString("bg_local_path", null);
    }

    public static void setBgLocalPath(String path) {
        prefs.edit().putString("bg_local_path", path).commit();
    }

    public static int getBgTextColor() {
        return prefs.getInt("bg_text_color", 0);
    }

    public static void setBgTextColor(int color) {
        prefs.edit().putInt("bg_text_color", color).commit();
    }
}
