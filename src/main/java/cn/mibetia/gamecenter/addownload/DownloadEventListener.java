/*
 * Callback through which a listener receives each DownloadEvent.
 */
package cn.mibetia.gamecenter.addownload;

/**
 * 下载事件回调
 */
public interface DownloadEventListener {

	void onDownloadEvent(DownloadEvent downloadEvent);

}
