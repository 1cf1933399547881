package com.pelverix.service;

/**
 * A DownloadManager download's state (DownloadManager.STATUS_*) and its bytes so far and in all.
 */
public class DownloadStatus {

    private int status;
    private int soFar;
    private int total;

    public DownloadStatus(int status, int soFar, int total) {
        this.status = status;
        this.soFar = soFar;
        this.total = total;
    }

    public int getStatus() {
        return status;
    }
}
