/*
 * Unchecked exception carrying a chapter index and that chapter's info, so the code that catches
 * it knows which chapter could not be downloaded automatically.
 */
package com.pelverix.exception;

import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;

/**
 * 不是需要该类型章节自动下载的异常
 */
public class NotCanAutoDownloadException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	/**
	 * The initializer runs before the constructor body, so the only constructor always replaces
	 * this default.
	 */
	private int chapterIndex = DownloadOnLineFreeBookTask.STATUS_OK;
	private OnLineChapterInfo chapterInfo = null;

	public NotCanAutoDownloadException(int chapterIndex, OnLineChapterInfo chapterInfo) {
		this.chapterIndex = chapterIndex;
		this.chapterInfo = chapterInfo;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	/**
	 * Static and constant, returning 1 whatever the instance.
	 */
	public static long getAutoDownloadVersion() {
		return 1L;
	}

	public OnLineChapterInfo getChapterInfo() {
		return chapterInfo;
	}

	public void setChapterInfo(OnLineChapterInfo chapterInfo) {
		this.chapterInfo = chapterInfo;
	}

}
