/*
 * Text file helpers that pass straight through to IOUtil. Reading and writing use UTF-8, and
 * saving creates missing parent directories.
 */
package com.core.sdk.utils;

import java.io.IOException;

public final class FileUtil {

    private FileUtil() {
    }

    public static String getTextByFilePath(String path) throws IOException {
        return IOUtil.getFileForText(path);
    }

    public static void saveTextToFilePath(String path, String text) throws IOException {
        IOUtil.saveFileForText(path, text);
    }
}
