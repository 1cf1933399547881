/*
 * Derives ids and file names by hashing text, stores and reads per-book keys as text files named
 * by the hash of the book's URL, and answers small path and character questions. Every id helper
 * goes through hashText, so the same input gives the same id whichever helper computed it.
 */
package com.pelverix.util.old;

import com.core.sdk.utils.IOUtil;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.security.MessageDigest;

/**
 * 旧版工具:由路径/文字生成编号(MD5 十六进制)、书籍密钥文件、封面路径、字符判断。
 */
public class Utilities {

    public static String hashText(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Computes the MD5 digest of the UTF-8 bytes as 32 lowercase hex digits. Masking with
            // 0xff keeps a negative byte to two digits, so -1 becomes "ff". A missing algorithm or
            // charset is rethrown unchecked.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toBookId(String path) {
        return hashText(path);
    }

    public static String getBookIdByPath(String path) {
        return hashText(path);
    }

    public static String hashPath(String path) {
        return hashText(path);
    }

    public static String encode(String text) {
        return hashText(text);
    }

    public static String encodeName(String name) {
        return hashText(name);
    }

    public static String toFileKey(String url) {
        return hashText(url);
    }

    public static String createFileNameFromUrl(String url) {
        return hashText(url);
    }

    /**
     * 地址最后一个 "/" 之后、"?" 之前的部分,没有则为 null。
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            url = url.substring(0, q);
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        return name.length() == 0 ? null : name;
    }

    private static String getBookKeyPath(String bookURL) {
        // The key file path is the key directory, then the hash of the URL, then ".key".
        return PathUtil.getKeyDir() + toFileKey(bookURL) + ".key";
    }

    /**
     * 书籍密钥按书的地址存放在 .keydir 下,没有时为 null。
     */
    public static String readBookKey(String bookURL) {
        if (bookURL == null) {
            return null;
        }
        try {
            String path = getBookKeyPath(bookURL);
            // A missing file or a read error both give null.
            if (!IOUtil.fileExist(path)) {
                return null;
            }
            return IOUtil.getFileForText(path);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String e(String bookURL) {
        return readBookKey(bookURL);
    }

    public static boolean saveBookKey(String key, String bookURL) {
        if (key == null || bookURL == null) {
            return false;
        }
        try {
            IOUtil.mkDir(PathUtil.getKeyDir());
            IOUtil.saveFileForText(getBookKeyPath(bookURL), key);
            // Success means the file read back equals the key written. A mismatch or an exception
            // gives false.
            return key.equals(readBookKey(bookURL));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 书籍文件旁的同名 jpg。
     */
    public static String getCoverSourcePath(String bookPath) {
        if (bookPath == null) {
            return null;
        }
        int dot = bookPath.lastIndexOf('.');
        int slash = bookPath.lastIndexOf(File.separatorChar);
        // A dot counts only when it comes after the last separator: "/sd/books/a.txt" gives
        // "/sd/books/a.jpg", and "/sd/v1.0/book" gives "/sd/v1.0/book.jpg".
        String base = dot > slash ? bookPath.substring(0, dot) : bookPath;
        return base + ".jpg";
    }

    public static String buildCoverPath(String bookPath) {
        // The path is lowercased before hashing, so paths that differ only in case share one cover
        // file.
        return bookPath == null ? null : PathUtil.coverDir + hashPath(bookPath.toLowerCase()) + ".pngx";
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * 拉丁字母与数字(含全角),排版时整词不拆行。
     */
    public static boolean isWordChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || (c >= 'ａ' && c <= 'ｚ') || (c >= 'Ａ' && c <= 'Ｚ') || (c >= '０' && c <= '９');
    }
}
