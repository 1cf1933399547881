/*
 * String helpers for null-aware comparison, blank checks, joining and list-to-array conversion.
 * getSortStr also flattens a map into key=value text ordered by key, recursing into nested maps.
 */
package cn.uc.un.sdk.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 字符串辅助类
 */
public class StringUtil {

    /**
     * 比较两个字符串，均为 null 时视为相等
     */
    public static boolean equals(String first, String second) {
        if (null == first) {
            if (null == second) {
                return true;
            } else {
                return false;
            }
        }
        return first.equals(second);
    }

    /**
     * 按 key 排序后拼接 map 中的内容，嵌套的 map 递归拼接
     *
     * @param map
     * @param useSeparator 为 true 时各项之间以 & 分隔
     * @return
     */
    public static String getSortStr(Map map, boolean useSeparator) {
        StringBuffer sb = new StringBuffer();
        // An empty map gives ""; a null map throws NullPointerException here, because size is
        // called on it.
        if (map.size() <= 0) {
            return "";
        }
        ArrayList keys = new ArrayList(map.keySet());
        // Sorting uses natural order, so all keys must be mutually comparable.
        Collections.sort(keys);
        int count = 0; // 已拼接的项数
        for (int i = 0; i < keys.size(); ++i) {
            String key;
            key = keys.get(i).toString();
            String value = null;
            Object valueObject = map.get(key);

            if (valueObject == null) {
                value = "null";
            } else if (valueObject instanceof String) {
                value = valueObject.toString();
            } else if (valueObject instanceof Number) {
                value = valueObject.toString();
            } else if (valueObject instanceof Boolean) {
                value = valueObject.toString();
            } else if (valueObject instanceof Map) {
                // A nested map is flattened with the same separator rule and appended as one
                // value. Example: {b={d=2,c=1}} gives "b=c=1&d=2" with separators.
                value = getSortStr((Map) valueObject, useSeparator);
            } else {
                // Values of other types are skipped without advancing count, so no stray "&" is
                // written for them.
                continue;
            }
            if (true == useSeparator) {
                // Example: {b=2, a=x, c=null} gives "a=x&b=2&c=null" with separators and
                // "a=xb=2c=null" without.
                sb.append((count == 0 ? "" : "&") + key + "=" + value);
            } else {
                sb.append(key + "=" + value);
            }
            count++;
        }
        return sb.toString();
    }

    /**
     * 字符串为 null、空串或只含空白字符时返回 true
     */
    public static boolean isEmpty(String string) {
        if (string == null || string.length() == 0) {
            return true;
        }
        // Blank is judged by Character.isWhitespace, while isNullOrEmpty below relies on trim,
        // which strips characters up to U+0020.
        for (int i = 0; i < string.length(); i++) {
            if (!Character.isWhitespace(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    public static boolean isNullOrEmpty(String string){

        return string == null || string.length() == 0 || string.trim().length() == 0;

    }

    public static String join(String[] items, String separator) {
        StringBuffer sb = new StringBuffer();
        // A null array throws; an empty one gives "", and null elements are appended as "null".
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }
    
    public static String[] list2StrArray(List<String> list) {
    	String[] array = null;
    	// A null list yields a null array, not an empty one.
    	if(null != list) {
    		array = new String[list.size()];
    		for(int i=0; i<list.size(); i++) {
    			array[i] = list.get(i);
    		}
    	}
    	
    	return array;
    }

}
