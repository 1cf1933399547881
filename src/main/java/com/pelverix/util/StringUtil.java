package com.pelverix.util;

import java.util.Locale;

/**
 * String helpers for names and paths. Each one gives null for null.
 */
public class StringUtil {

    public static String toLowerSafe(String str) {
        return str == null ? null : str.toLowerCase(Locale.US);
    }

    public static String toLowerCase(String str) {
        return toLowerSafe(str);
    }

    /** The part after the last '/', e.g. "a/b/c.txt" gives "c.txt". */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file name without its suffix, e.g. "a/b/c.txt" gives "c". */
    public static String getFileBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The file name of a URL's path, e.g. "http://h/p/c.txt?x=1" gives "c.txt". */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        return getFileName(stripQuery(url));
    }

    /** The last part of a request URI, decoded, e.g. "/files/a%20b.txt" gives "a b.txt". */
    public static String getFileNameFromUri(String uri) {
        String name = getFileNameFromUrl(uri);
        if (name == null) {
            return null;
        }
        try {
            return java.net.URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            return name;
        }
    }

    /** A suffix without a query or fragment after it, e.g. "txt?v=2" gives "txt". */
    public static String normalizeSuffix(String suffix) {
        if (suffix == null) {
            return null;
        }
        return stripQuery(suffix).trim();
    }

    private static String stripQuery(String s) {
        int end = s.length();
        int q = s.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        int h = s.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        return s.substring(0, end);
    }
}
