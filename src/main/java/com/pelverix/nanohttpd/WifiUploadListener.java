/*
 * Callbacks the HTTP server uses to store, delete, locate and list files.
 */
package com.pelverix.nanohttpd;

public interface WifiUploadListener {

    void onFileUploaded(String fileName,String filePath);

    void deleteFile(String fileName);

    String getFilePath(String fileName);

    String getFileList();
}
