/*
 * Produces the file the reader opens from a downloaded TXT. When the download already sits at the
 * reading path it is used in place; otherwise its bytes are copied to the reading path, decrypted
 * when possible, replacing any file there.
 */
package com.pelverix.util.old;

import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 下载的 TXT 放到阅读用的路径:明文 TXT 原样使用;加密的(阅读路径与下载路径不同)用书的密钥解密后写入阅读路径。
 *
 * @return 阅读用的文件路径
 */
public class CreatContent {

    public static String createContent(String txtPath, Book book) throws Exception {
        String target = PathUtil.getTxtBookPath(book);
        if (target.equals(txtPath)) {
            return txtPath;
        }
        byte[] bytes = readAll(new File(txtPath));
        String key = book.getBookKey2();
        // Only the first 16 characters of the key are used. A shorter or null key copies the bytes
        // unchanged.
        if (key != null && key.length() >= 16) {
            YLEncryption.decrypt(bytes, key.substring(0, 16));
        }
        FileUtils.writeFile(target, bytes);
        return target;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            // read can return fewer bytes than asked, so the loop repeats until the array is full
            // or the stream ends.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) != -1) {
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }
}
