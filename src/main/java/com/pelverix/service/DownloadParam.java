/*
 * Holds one download request. The six request fields are fixed at construction. downloadId is the
 * only mutable field: it starts at Java's default 0 and changes only through setDownloadId.
 */
package com.pelverix.service;

/**
 * A file handed to the system DownloadManager by SettingService.startDownload, remembered by URL
 * until its download ends.
 */
public class DownloadParam {

    private String url;
    private String userAgent;
    private String fileName;
    private String title;
    private String description;
    private String mimeType;
    /**
     * Stays 0 until setDownloadId stores the id the download received.
     */
    private long downloadId;

    public DownloadParam(String url, String userAgent, String fileName, String title, String description, String mimeType) {
        this.url = url;
        this.userAgent = userAgent;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
}
