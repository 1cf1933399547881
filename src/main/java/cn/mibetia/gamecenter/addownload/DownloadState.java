/*
 * The stages a download moves through, from start and progress to pause, stop, completion or
 * error.
 */
package cn.mibetia.gamecenter.addownload;

/**
 * 下载状态
 */
public enum DownloadState {
	START, DOWNLOADING, PAUSE, STOP, COMPLETE, ERROR
}
