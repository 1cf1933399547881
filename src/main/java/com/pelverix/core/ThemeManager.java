/*
 * Keeps the reading themes in two static collections shared by the whole process: an ordered list
 * for choosing a theme and an id map for lookups. The getters hand out the live collections, and
 * the loader fills them through those getters. getTheme falls back to the first entry in the list,
 * so it returns null only while the list is empty.
 */
package com.pelverix.core;

import com.pelverix.model.FontTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读主题表,由 FontThemeLoadTask.initThemes 填充。列表是可选主题,表中另有夜间"0"与自定义"1000"。
 */
public class ThemeManager {

    public static final String CUSTOM_THEME_ID = "1000";

    private static final List<FontTheme> themeList = new ArrayList<FontTheme>();
    private static final Map<String, FontTheme> themeMap = new HashMap<String, FontTheme>();

    public static List<FontTheme> getThemeList() {
        return themeList;
    }

    public static List<FontTheme> getFontThemes() {
        return themeList;
    }

    public static Map<String, FontTheme> getThemeMap() {
        return themeMap;
    }

    /**
     * 未知的 id 取第一个主题。
     */
    public static FontTheme getTheme(String id) {
        FontTheme theme = themeMap.get(id);
        if (theme == null && themeList.size() > 0) {
            theme = themeList.get(0);
        }
        return theme;
    }

    public static FontTheme getFontTheme(String id) {
        return getTheme(id);
    }

    /**
     * Unlike getTheme, there is no fallback here: it returns null when no theme with the custom id
     * is in the map.
     */
    public static FontTheme getCustomTheme() {
        return themeMap.get(CUSTOM_THEME_ID);
    }
}
