/*
 * Groups static helpers that share no state: Base64 text coding, in-place AES decryption of whole
 * 16-byte blocks, an MD5 key transform through Utilities.hashText, and a check that a book's file
 * exists.
 */
package com.pelverix.util.old;

import android.util.Base64;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 设备号文件的编码(c 编码,d 解码,Base64)与书籍文件的解密(AES-128/ECB,整块就地解密,末尾不足一块的字节不变)。
 */
public class YLEncryption {

    public static String c(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    public static String d(String text) {
        return text == null ? null : new String(Base64.decode(text.trim(), Base64.NO_WRAP));
    }

    /**
     * @param key16 16 个字符的密钥
     */
    public static void decrypt(byte[] data, String key16) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key16.getBytes("UTF-8"), "AES"));
        // Rounds the length down to whole blocks, because NoPadding accepts only exact multiples
        // of 16. For example, 37 bytes decrypt the first 32 and leave the last 5; fewer than 16
        // bytes stay unchanged.
        int blocks = data.length / 16 * 16;
        if (blocks > 0) {
            byte[] out = cipher.doFinal(data, 0, blocks);
            System.arraycopy(out, 0, data, 0, blocks);
        }
    }

    /**
     * 服务器给的原始密钥换成书籍文件用的密钥(其 MD5 十六进制)。
     */
    public static String transformKey(String key) {
        return key == null ? null : Utilities.hashText(key);
    }

    /**
     * 书籍文件(或解压目录)存在时的路径,否则为 null。
     */
    public static String getBookPath(Book book) {
        String path = PathUtil.getBookFilePath(book);
        // The path comes from PathUtil. A null path, or one with nothing on disk, gives null.
        return path != null && new File(path).exists() ? path : null;
    }
}
